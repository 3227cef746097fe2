/*
 * Payment-success dialog on BaseDialog over the cs_activity_pay_success layout, with a return icon
 * and a return button. Either one closes the dialog and then passes the tapped view to the
 * OnDialogListener.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.BaseDialog;

public class Success_PayDialog extends BaseDialog {
    private ImageView tv_return;
    private Button btn_return;
    private OnDialogListener DialogListener;
    public Success_PayDialog(Context context, OnDialogListener customDialogListener) {
        super(context, 1.0f);
        DialogListener = customDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Both registered views take the same path, so the listener tells them apart by id.
        dismiss();
        DialogListener.onImageClick(v);
    }

    @Override
    protected void findViewById() {
        // tv_return must be an ImageView and btn_return a Button in the layout, or the casts fail.
        tv_return = (ImageView) findViewById(ResourceUtil.getId(getContext(), "tv_return"));
        btn_return = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_return"));
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        tv_return.setOnClickListener(this);
        btn_return.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_activity_pay_success"));
    }
}
