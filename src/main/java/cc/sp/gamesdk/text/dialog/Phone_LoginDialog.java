/*
 * Phone-login dialog on BaseDialog that shows the cs_login_phone layout and registers no views
 * itself. A click sent to onClick closes the dialog, then passes the view to the OnDialogListener.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.view.View;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.BaseDialog;

public class Phone_LoginDialog extends BaseDialog {
    private OnDialogListener DialogListener;

    public Phone_LoginDialog(Context context, OnDialogListener customDialogListener) {
        super(context, 1.0f);
        DialogListener = customDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener runs while the dialog is already closing.
        dismiss();
        DialogListener.onImageClick(v);
    }

    @Override
    protected void findViewById() {}

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_login_phone"));
    }
}
