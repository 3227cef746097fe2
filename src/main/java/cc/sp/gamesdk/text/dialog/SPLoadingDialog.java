/*
 * Loading dialog that shows an animated image and a tip text and cannot be cancelled with back or
 * an outside touch. The image's background is driven as an AnimationDrawable: show starts it, and
 * hide and dismiss stop it. show does nothing when the dialog's context unwraps to a finishing
 * Activity.
 */
package cc.sp.gamesdk.text.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sp.gamesdk.util.ResourceUtil;

public class SPLoadingDialog extends Dialog {

    private ImageView mSpaceshipImage;
    private TextView mTipTextView;

    public SPLoadingDialog(Context context) {
        // Uses the loading_dialog style, looked up by name.
        this(context, ResourceUtil.getStyleId(context, "loading_dialog"));
    }

    public SPLoadingDialog(Context context, int theme) {
        super(context, theme);

        // Inflated without a parent; only the dialog_view layout from it becomes the content,
        // sized to match the window.
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getContext(), "loading_dialog"), null);

        LinearLayout layout = (LinearLayout) v.findViewById(ResourceUtil.getId(getContext(), "dialog_view"));
        mSpaceshipImage = (ImageView) v.findViewById(ResourceUtil.getId(getContext(), "img"));
        mTipTextView = (TextView) v.findViewById(ResourceUtil.getId(getContext(), "tipTextView"));

        // Neither the back key nor an outside touch can close it, so code must call dismiss or
        // hide.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public SPLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);

    }

    public void setDialogTipText(String msg){

        mTipTextView.setText(msg);
    }

    public void setDialogTipText(int msgRes){

        mTipTextView.setText(msgRes);

    }

    /**
     * res should be an animation drawable, because show, hide and dismiss cast the background to
     * AnimationDrawable.
     */
    public void setLoadBackground(int res) {

        mSpaceshipImage.setBackgroundResource(res);

    }

    @Override
    public void show() {
        Context context = getContext();
        // Walks the ContextWrapper chain until it reaches an Activity or a context that is not a
        // wrapper.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Showing a dialog for a finishing Activity can fail to add the window, so the call
            // returns quietly instead.
            if(activity.isFinishing()) {
                return;
            }
        }

        super.show();

        // Started after super.show so the animation runs only once the dialog is visible; a
        // background that is not an animation throws ClassCastException.
        AnimationDrawable ad = (AnimationDrawable) mSpaceshipImage.getBackground();
        ad.start();
    }

    @Override
    public void hide() {
        super.hide();
        AnimationDrawable ad = (AnimationDrawable) mSpaceshipImage.getBackground();
        ad.stop();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AnimationDrawable ad = (AnimationDrawable) mSpaceshipImage.getBackground();
        ad.stop();
    }

}
