/*
 * Asks whether to close the floating menu. The positive button hides the menu through the
 * FloatMenuManager singleton, and either button then closes the dialog.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cc.sp.gamesdk.util.ResourceUtil;

public class CloseFloatMenuDialog extends BaseDialog {

    private Button mBtnPositive, mBtnCancel;

    public CloseFloatMenuDialog(Context context) {
        super(context, 0.5714286f);
    }

    @Override
    protected void findViewById() {
        mBtnPositive = (Button) findViewById("btn_closefloat_positive");
        mBtnCancel = (Button) findViewById("btn_closefloat_cancel");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        mBtnPositive.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_close_floatmenu"));
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the fields set in findViewById. Any other
        // clicked view only dismisses the dialog.
        if (v == mBtnPositive) {
            FloatMenuManager.getInstance().hideFloatMenu();
        }
        dismiss();
    }
}
