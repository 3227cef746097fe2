/*
 * Wraps a DataCallback so that one DefaultHttpProgress is shown in onStart and dismissed in
 * onFinish. Failures are only logged, and subclasses supply onSuccess and any message the user
 * sees.
 */
package cc.sp.gamesdk.http.work;

import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.util.LogUtil;

import org.apache.http.Header;

/**
 * 请求开始时显示加载框，结束时关闭；成功的处理由子类实现
 */
public abstract class ProgressDataCallback<T> implements DataCallback<T> {

	private static final String TAG = "ProgressDataCallback";
	/**
	 * Used by onStart and onFinish without a null check, so the constructor argument must not be
	 * null.
	 */
	private DefaultHttpProgress mProgress;

	public ProgressDataCallback(DefaultHttpProgress progress) {
		mProgress = progress;
	}

	@Override
	public void onStart() {
		mProgress.show();
	}

	/**
	 * 只记录日志，提示由子类自己决定
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String error, Exception e) {
		LogUtil.e(TAG, "请求失败 statusCode=" + statusCode + " " + e + " " + error);
	}

	@Override
	public void onFinish() {
		mProgress.dismiss();
	}
}
