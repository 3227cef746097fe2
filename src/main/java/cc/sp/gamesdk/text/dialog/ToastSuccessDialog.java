/*
 * A centered dialog built on SuccessDialog with a scale of 1.0. It shows the cs_toast_success
 * layout. On a click it dismisses itself, then passes the clicked view to the OnDialogListener
 * given at construction. It can also flip the window's navigation, fullscreen and sticky-immersive
 * flags together.
 */
package cc.sp.gamesdk.text.dialog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.SuccessDialog;

public class ToastSuccessDialog extends SuccessDialog{
	/**
	 * The dialog calls onImageClick on this listener without a null check, so onClick needs a
	 * non-null listener.
	 */
	private OnDialogListener DialogListener;
	public ToastSuccessDialog(Context context, OnDialogListener customDialogListener) {
		super(context, 1.0f, Gravity.CENTER);
		DialogListener = customDialogListener;
	}

	@Override
	public void onClick(View v) {
		ToastSuccessDialog.this.dismiss();
		DialogListener.onImageClick(v);

	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void processLogic() {

	}

	public void toggleHideyBar() {
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		// A flag counts as set when OR-ing it in leaves the value unchanged. This result only
		// picks the log message and does not steer the XOR steps below.
		boolean isImmersiveModeEnabled =
				((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.e("TAG", "Turning immersive mode mode off. ");
		} else {
			Log.e("TAG", "Turning immersive mode mode on.");
		}

		// Navigation bar hiding:  Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= 14) {
			// XOR flips the flag rather than setting it, so calling the method twice restores the
			// original flags.
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Sticky immersive mode: only augments the behavior of HIDE_NAVIGATION and FULLSCREEN,
		// all three flags are toggled together.
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);


	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(this.getContext(),"cs_toast_success"));
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		super.onTouchEvent(event);
		// Returning false reports the touch as not consumed, whatever the superclass decided.
		return false;
	}


}
