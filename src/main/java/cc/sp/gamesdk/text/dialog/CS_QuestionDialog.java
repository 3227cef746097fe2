/*
 * Question-picker dialog built on CSDialog at scale 1.0. It loads the cs_findpwd_question layout,
 * looks up ten rows by id and sets itself as their click listener. A tap on any row closes the
 * dialog and then hands the tapped view to the OnDialogListener, which can tell the rows apart by
 * id.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.util.ResourceUtil;

public class CS_QuestionDialog extends CSDialog {
    private RelativeLayout rly_question,rly_question1,rly_question2,rly_question3,rly_question4,rly_question5,rly_question6,rly_question7,rly_question8,rly_question9;
    /**
     * Must be non-null, because onClick calls it on every click without a check.
     */
    private OnDialogListener DialogListener;


    public CS_QuestionDialog(Context context, OnDialogListener customDialogListener) {
        super(context, 1.0f);
        DialogListener = customDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Each of the ten branches only dismisses, so every click on a row registered in
        // setListener closes the dialog; the ids are resolved by name on each click.
        if (v.getId() == ResourceUtil.getId(getContext(),"lly_question")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question1")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question2")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question3")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question4")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question5")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question6")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question7")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question8")) {
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"lly_question9")) {
            dismiss();
        }
        // Runs after dismiss and for any view, matched or not, so the listener still sees the
        // click while the dialog is closing.
        DialogListener.onImageClick(v);
    }

    @Override
    protected void findViewById() {
        // Each id must name a RelativeLayout in the layout. Another view type fails the cast, and
        // a missing id leaves the field null, so setListener throws NullPointerException.
        rly_question = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question"));
        rly_question1 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question1"));
        rly_question2 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question2"));
        rly_question3 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question3"));
        rly_question4 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question4"));
        rly_question5 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question5"));
        rly_question6 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question6"));
        rly_question7 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question7"));
        rly_question8 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question8"));
        rly_question9 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "lly_question9"));
    }

    /**
     * Left empty: no view needs data after lookup.
     */
    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        // Relies on findViewById having run first, which CSDialog.initView ensures.
        rly_question.setOnClickListener(this);
        rly_question1.setOnClickListener(this);
        rly_question2.setOnClickListener(this);
        rly_question3.setOnClickListener(this);
        rly_question4.setOnClickListener(this);
        rly_question5.setOnClickListener(this);
        rly_question6.setOnClickListener(this);
        rly_question7.setOnClickListener(this);
        rly_question8.setOnClickListener(this);
        rly_question9.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        // Resolves the layout id by name and passes it to the int overload of setContentView.
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_findpwd_question"));
    }
}
