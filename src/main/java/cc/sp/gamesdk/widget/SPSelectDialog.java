/*
 * Confirmation dialog with a tip message and cancel and confirm buttons whose text and click
 * handlers callers set through the setters. The one-argument constructor uses the sp_select_dialog
 * style and layout, adds a continue-play button and lets the back key cancel. The two-argument one
 * uses the edit_dialog style and select_confirm_dialog layout, has no continue-play view and
 * cannot be cancelled. The three-argument constructor binds no views, so the setters need one of
 * the other two.
 */
package cc.sp.gamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sp.gamesdk.util.ResourceUtil;

public class SPSelectDialog extends Dialog {

	private TextView mTipText;
	private TextView mCancelText;
	private TextView mConfimText;
	private TextView mContinuePlay;

	/**
	 * Only this constructor binds mContinuePlay, so setContinuePlayText and
	 * setOnContinuePlayListener work only on dialogs built here.
	 */
	public SPSelectDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "sp_select_dialog"));
		View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "sp_select_dialog"), null);
		LinearLayout layout = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "dialog_view"));

		mTipText = (TextView) view.findViewById(ResourceUtil.getId(context, "tip_text"));
		mCancelText = (TextView) view.findViewById(ResourceUtil.getId(context, "cancel"));
		mConfimText = (TextView) view.findViewById(ResourceUtil.getId(context, "sure"));
		mContinuePlay = (TextView) view.findViewById(ResourceUtil.getId(context, "continue_play"));

		// The back key dismisses the dialog, but touches outside the panel do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The theme argument is not read; the style is always edit_dialog.
	 */
	public SPSelectDialog(Context context, int theme) {
		super(context, ResourceUtil.getStyleId(context, "edit_dialog"));
		View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "select_confirm_dialog"), null);
		LinearLayout layout = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "dialog_view"));

		mTipText = (TextView) view.findViewById(ResourceUtil.getId(context, "tip_text"));
		mCancelText = (TextView) view.findViewById(ResourceUtil.getId(context, "cancel"));
		mConfimText = (TextView) view.findViewById(ResourceUtil.getId(context, "sure"));

		// Neither the back key nor outside touches close it, so a confirm or cancel handler has to
		// dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public SPSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setTipText(String txt) {
		mTipText.setText(txt);
	}

	public void setCancelText(String txt) {
		mCancelText.setText(txt);
	}

	public void setConfimText(String txt) {
		mConfimText.setText(txt);
	}

	public void setContinuePlayText(String txt) {
		mContinuePlay.setText(txt);
	}

	/**
	 * Replaces any earlier listener on the confirm view and does not dismiss the dialog by itself.
	 */
	public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
		mConfimText.setOnClickListener(onConfirmListener);
	}

	public void setOnCancelListener(View.OnClickListener onCancelListener) {
		mCancelText.setOnClickListener(onCancelListener);
	}

	public void setOnContinuePlayListener(View.OnClickListener onContinuePlayListener) {
		mContinuePlay.setOnClickListener(onContinuePlayListener);
	}
}
