/*
 * Shows a small dialog with a fixed message and closes it when the back image is tapped. The
 * constructor only stores the text, and processLogic later copies it into the cs_bind_text view
 * bound in findViewById, so the message cannot change once the dialog is built. setListener sends
 * the back image's clicks to onClick, which dismisses only for that id.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.util.ResourceUtil;

public class CSSafetyResult extends BaseDialog {

    private TextView tv_result;
    private ImageView back;
    private String message;

    public CSSafetyResult(Context context, String message) {
        super(context, true);
        this.message = message;
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(), "cs_safety_result"));

    }

    @Override
    protected void findViewById() {
        tv_result = (TextView) findViewById(ResourceUtil.getId(getContext(), "cs_bind_text"));
        back = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_result_back"));
    }

    @Override
    protected void processLogic() {
        tv_result.setText(message);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ResourceUtil.getId(getContext(), "img_result_back")){
            dismiss();
        }
    }
}
