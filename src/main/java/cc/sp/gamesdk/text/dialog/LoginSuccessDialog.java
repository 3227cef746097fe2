/*
 * Post-login dialog on BaseDialog, built with scale 1.0 and Gravity.TOP, that shows the given text
 * in the name view and offers a return-to-accounts control. That control logs out: it tells the
 * SDK's static listener, hides the floating menu, broadcasts a logout intent and closes the
 * dialog. toggleHideyBar is separate and flips the window's immersive system UI flags.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.MarqueeTextView;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.BaseDialog;
import cc.sp.gamesdk.widget.FloatMenuManager;

public class LoginSuccessDialog extends BaseDialog {
    private TextView tv_return_accounts,tv_success_name;
    private OnDialogListener DialogListener;
    private MarqueeTextView mText;
    /**
     * The text that processLogic shows in tv_success_name.
     */
    private String text;
    private LinearLayout layout;
    public LoginSuccessDialog(Context context, OnDialogListener customDialogListener, String text) {
        super(context, 1.0f,Gravity.TOP);
        DialogListener = customDialogListener;
        this.text=text;
    }

    @Override
    public void onClick(View v) {
        // Every click reaches the listener first, before the logout handling below.
        DialogListener.onImageClick(v);
        if (v.getId() == ResourceUtil.getId(getContext(),"tv_return_accounts")) {//返回账号
            // The SDK listener is static and may be unset, so it is checked for null.
            if (SPGameSDK.listener != null) {
                SPGameSDK.listener.onLogout();
            }
            FloatMenuManager.getInstance().hideFloatMenu();
            // Receivers registered for this action learn of the logout; the intent carries no
            // extras.
            Intent intent = new Intent("com.cs.csgamesdk.logout");
            getContext().sendBroadcast(intent);
            dismiss();
        }
    }

    @Override
    protected void findViewById() {
        tv_return_accounts = (TextView) findViewById(ResourceUtil.getId(getContext(), "tv_return_accounts"));
        tv_success_name = (TextView) findViewById(ResourceUtil.getId(getContext(), "login_success_name"));
        mText = (MarqueeTextView) findViewById(ResourceUtil.getId(getContext(), "test"));
        layout = (LinearLayout) findViewById(ResourceUtil.getId(getContext(), "my_layout"));
    }

    @Override
    protected void processLogic() {
        // Needs tv_success_name to be looked up already, which findViewById does.
        tv_success_name.setText(text);
    }
    // It lets the user toggle whether the navigation bar and status bar are visible.
    public void toggleHideyBar() {

		/*
		 * The UI flags are a set of bits which are added together
		 * to represent the current user interface state.
		 */
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // Only the sticky immersive bit decides the log message; it plays no part in the new
        // flags.
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.e("TAG", "Turning immersive mode mode off. ");
        } else {
            Log.e("TAG", "Turning immersive mode mode on.");
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // Each step XORs one bit, so a call flips the three flags. On API 18+, starting from 0
            // the result has HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY set, and a second
            // call clears them again. On older APIs only the flags available there flip.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
    @Override
    protected void setListener() {
        // Only the return-accounts view gets this listener, so onClick handles just that view.
        tv_return_accounts.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_login_success"));
    }
}
