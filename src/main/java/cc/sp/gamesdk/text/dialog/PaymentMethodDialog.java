/*
 * Payment-method picker on BaseDialog over the cs_payment_method layout. Tapping one of four
 * checkboxes checks it, clears the other three and closes the dialog. The tapped view then goes to
 * the OnDialogListener, which can read the choice from its id.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.BaseDialog;

public class PaymentMethodDialog extends BaseDialog {
    private CheckBox ck_zfb,ck_ems,ck_phone,ck_bank;
    private OnDialogListener DialogListener;

    public PaymentMethodDialog(Context context, OnDialogListener customDialogListener) {
        super(context, 1.0f);
        DialogListener = customDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Setting all four states in each branch leaves exactly one box checked, even though the
        // tapped CheckBox has already toggled itself; the ids are resolved by name on each click.
        if (v.getId() == ResourceUtil.getId(getContext(),"ck_zfb")) {
            ck_zfb.setChecked(true);
            ck_ems.setChecked(false);
            ck_phone.setChecked(false);
            ck_bank.setChecked(false);
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(),"ck_ems")) {
            ck_zfb.setChecked(false);
            ck_ems.setChecked(true);
            ck_phone.setChecked(false);
            ck_bank.setChecked(false);
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"ck_phone")) {
            ck_zfb.setChecked(false);
            ck_ems.setChecked(false);
            ck_phone.setChecked(true);
            ck_bank.setChecked(false);
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"ck_bank")) {
            ck_zfb.setChecked(false);
            ck_ems.setChecked(false);
            ck_phone.setChecked(false);
            ck_bank.setChecked(true);
            dismiss();
        }
        // Called after dismiss and for any view; the listener must be non-null.
        DialogListener.onImageClick(v);
    }

    @Override
    protected void findViewById() {
        // These ids must be CheckBoxes in the layout, or the casts fail; a missing one leaves a
        // null field that setListener dereferences.
        ck_zfb = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ck_zfb"));
        ck_ems = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ck_ems"));
        ck_phone = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ck_phone"));
        ck_bank = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ck_bank"));
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        ck_zfb.setOnClickListener(this);
        ck_ems.setOnClickListener(this);
        ck_phone.setOnClickListener(this);
        ck_bank.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_payment_method"));
    }
}
