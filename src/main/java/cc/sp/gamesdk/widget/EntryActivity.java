/*
 * Shows a dialog whose pay-success text view displays the string passed to the constructor, with a
 * back icon that closes it.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.util.ResourceUtil;

public class EntryActivity extends BaseDialog {

    private TextView paycode;
    private ImageView back;
    private String code;

    public EntryActivity(Context context, String code) {

        super(context, 1f);
        // Stored for processLogic, which writes it into the text view; a null code leaves the view
        // empty.
        this.code = code;
    }


    @Override
    public void onClick(View v) {
        // Only the tv_return view is registered in setListener, so this is the only click that has
        // an effect.
        if (v.getId() == ResourceUtil.getId(getContext(), "tv_return")) {
            dismiss();
        }
    }

    @Override
    protected void findViewById() {
        paycode = (TextView) findViewById(ResourceUtil.getId(
                getContext(), "tv_pay_success"));
        back = (ImageView) findViewById(ResourceUtil.getId(
                getContext(), "tv_return"));
    }

    @Override
    protected void processLogic() {
        paycode.setText(code);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_activity_pay_success"));
    }


}
