/*
 * Registration dialog on BaseDialog over the cs_register layout. Only img_login_more gets a click
 * listener, and its clicks go straight to the OnDialogListener.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.BaseDialog;

public class Register_Dialog extends BaseDialog {
    ImageView img_login_more;
    private OnDialogListener DialogListener;
    public Register_Dialog(Context context, OnDialogListener customDialogListener){
        super(context, 1.0f);
        DialogListener = customDialogListener;
    }
    @Override
    public void onClick(View v) {
        // There is no dismiss here, unlike the login dialogs: the dialog stays open, and closing
        // it is left to the listener.
        DialogListener.onImageClick(v);
    }

    @Override
    protected void findViewById() {
        img_login_more = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_login_more"));
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        img_login_more.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_register"));
    }
}
