/*
 * Confirm dialog built by inflating select_confirm_dialog and using its dialog_view as content. It
 * holds a tip text, a cancel text and a confirm text that callers fill in and wire to their own
 * click listeners. All three constructors repeat the same inflate and lookup steps. The first two
 * use the edit_dialog style and block closing by back press or outside touch; the third leaves
 * cancel behaviour to the arguments it passes to Dialog. setCancelIsGone turns the dialog into a
 * single-button tip.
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

public class PayErrorDialog extends Dialog {
	private TextView mTipText, mCancelText, mConfimText;

	public PayErrorDialog(Context context) {
		super(context,ResourceUtil.getStyleId(context,"edit_dialog"));
		// Inflated with a null parent, so setContentView below supplies explicit MATCH_PARENT
		// params to fill the window.
		View mbackground = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"select_confirm_dialog"),null);
		LinearLayout dialogView = (LinearLayout) mbackground.findViewById(ResourceUtil.getId(context,"dialog_view"));
		
		// The tip and button views are looked up from the inflated root; they appear only if they
		// lie inside dialog_view, the part used as content.
		mTipText = (TextView) mbackground.findViewById(ResourceUtil.getId(context,"tip_text"));
		mCancelText =  (TextView) mbackground.findViewById(ResourceUtil.getId(context,"cancel"));
		mConfimText =  (TextView) mbackground.findViewById(ResourceUtil.getId(context,"sure"));
		
		// Neither back press nor a touch outside closes the dialog, so closing it is left to the
		// caller's code.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public PayErrorDialog(Context context, int theme) {
		super(context, ResourceUtil.getStyleId(context,"edit_dialog"));
		View mbackground = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getContext(),"select_confirm_dialog"),null);
		LinearLayout dialogView = (LinearLayout) mbackground.findViewById(ResourceUtil.getId(getContext(),"dialog_view"));
		
		mTipText = (TextView) mbackground.findViewById(ResourceUtil.getId(getContext(),"tip_text"));
		mCancelText =  (TextView) mbackground.findViewById(ResourceUtil.getId(getContext(),"cancel"));
		mConfimText =  (TextView) mbackground.findViewById(ResourceUtil.getId(getContext(),"sure"));
		
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public PayErrorDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Cancelability and the cancel listener come from the arguments; no style is applied and
		// setCancelable is not called here.
		super(context, cancelable, cancelListener);
		View mbackground = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"select_confirm_dialog"),null);
		LinearLayout dialogView = (LinearLayout) mbackground.findViewById(ResourceUtil.getId(context,"dialog_view"));
		
		mTipText = (TextView) mbackground.findViewById(ResourceUtil.getId(context,"tip_text"));
		mCancelText =  (TextView) mbackground.findViewById(ResourceUtil.getId(context,"cancel"));
		mConfimText =  (TextView) mbackground.findViewById(ResourceUtil.getId(context,"sure"));
		
		this.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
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
	
	/**
	 * Replaces any earlier listener on the confirm text; a click does not dismiss the dialog by
	 * itself.
	 */
	public void setOnConfirmListener(android.view.View.OnClickListener onConfirmListener) {
		mConfimText.setOnClickListener(onConfirmListener);
	};

	/**
	 * Shares its name with Dialog's setOnCancelListener but takes a View click listener, so it
	 * overloads rather than overrides it and fires on a tap of the cancel text, not when the
	 * dialog is cancelled.
	 */
	public void setOnCancelListener(android.view.View.OnClickListener onCancelListener) {
		mCancelText.setOnClickListener(onCancelListener);
	};
	/**
	 * true hides the cancel text, leaving only confirm; false shows it again.
	 */
	public void setCancelIsGone(boolean isTipDialog) {
		if(isTipDialog){
			mCancelText.setVisibility(View.GONE);
		}else{
			mCancelText.setVisibility(View.VISIBLE);
		}
	}
}
