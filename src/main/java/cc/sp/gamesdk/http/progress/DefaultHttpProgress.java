/*
 * Wraps one SPLoadingDialog whose tip text is set once in the constructor; show and dismiss pass
 * straight through to it.
 */
package cc.sp.gamesdk.http.progress;

import android.content.Context;

import cc.sp.gamesdk.text.dialog.SPLoadingDialog;

/**
 * 请求过程中显示的加载框，带提示文字(如"正在登录...")
 */
public class DefaultHttpProgress {

	private SPLoadingDialog mLoadingDialog;

	public DefaultHttpProgress(Context context, String message) {
		mLoadingDialog = new SPLoadingDialog(context);
		mLoadingDialog.setDialogTipText(message);
	}

	public void show() {
		mLoadingDialog.show();
	}

	public void dismiss() {
		mLoadingDialog.dismiss();
	}
}
