/*
 * Payment-center dialog on BaseDialog over the cs_activity_pay_center layout. It makes the four
 * method checkboxes act as one choice: a tap clears all four, checks the tapped one and writes
 * that method's name into the mode label. Every click is passed to the OnDialogListener first, and
 * only the close icon dismisses the dialog.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.BaseDialog;

public class Pay_CenterDialog extends BaseDialog {
    private ImageView tv_return;
    private Button btn_return;
    private CheckBox im_wxpay,im_alipay,im_platform,im_yinglian;
    private TextView tx_pay_mode;
    private OnDialogListener DialogListener;
    public Pay_CenterDialog(Context context, OnDialogListener customDialogListener) {
        super(context, 1.0f);
        DialogListener = customDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Forwarded before any local handling, so the listener sees the tapped checkbox already
        // toggled by its own click, but before the four are reset.
        DialogListener.onImageClick(v);
        if (v.getId() == ResourceUtil.getId(getContext(),"cs_pay_close")) {
            dismiss();
        }
        // These are separate ifs rather than else-if; since the ids differ, at most one branch
        // matches a click.
        if (v.getId() == ResourceUtil.getId(getContext(),"cs_pay_wxpay")){
            initCheck();
            tx_pay_mode.setText("微信");
            // A CheckBox toggles itself before onClick, so tapping a checked box unchecks it;
            // setting it to true afterwards keeps it checked.
            im_wxpay.setChecked(true);
        }
        if (v.getId() == ResourceUtil.getId(getContext(),"cs_pay_alipay")){
            initCheck();
            tx_pay_mode.setText("支付宝");
            im_alipay.setChecked(true);
        }
        if (v.getId() == ResourceUtil.getId(getContext(),"cs_pay_platform")){
            initCheck();
            tx_pay_mode.setText("示例币");
            im_platform.setChecked(true);
        }
        if (v.getId() == ResourceUtil.getId(getContext(),"cs_pay_yinglian")){
            initCheck();
            tx_pay_mode.setText("银联");
            im_yinglian.setChecked(true);
        }
    }
    /**
     * Clears all four boxes; each branch calls this before checking its own box, so exactly one
     * ends up checked.
     */
    private void initCheck() {
        im_wxpay.setChecked(false);
        im_alipay.setChecked(false);
        im_platform.setChecked(false);
        im_yinglian.setChecked(false);
    }

    @Override
    protected void findViewById() {
        tv_return = (ImageView) findViewById(ResourceUtil.getId(getContext(), "cs_pay_close"));
        btn_return = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_return"));
        im_wxpay = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "cs_pay_wxpay"));
        im_alipay = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "cs_pay_alipay"));
        im_platform = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "cs_pay_platform"));
        im_yinglian = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "cs_pay_yinglian"));
        tx_pay_mode = (TextView) findViewById(ResourceUtil.getId(getContext(), "cs_pay_mode"));
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        tv_return.setOnClickListener(this);
        // btn_return has no branch in onClick, so its clicks only reach the listener.
        btn_return.setOnClickListener(this);
        im_wxpay.setOnClickListener(this);
        im_alipay.setOnClickListener(this);
        im_platform.setOnClickListener(this);
        im_yinglian.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_activity_pay_center"));
    }
}
