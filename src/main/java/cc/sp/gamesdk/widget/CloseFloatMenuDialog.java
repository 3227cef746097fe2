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
        setContentView(ResourceUtil.getLayoutId(getContext(), "cs_activity_findpwd"));
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
