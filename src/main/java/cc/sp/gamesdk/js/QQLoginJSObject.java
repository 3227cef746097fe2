/*
 * Receives the login result that a page in a QQ login dialog posts through the JavaScript bridge.
 * When the result is accepted, it reports it to the SDK callback and closes the dialog. qqCallback
 * only moves the work to the main thread; callback does the host check, the parsing and the side
 * effects.
 */
package cc.sp.gamesdk.js;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.sdk.SPSDKStatusCode;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.gamesdk.widget.QQLoginDialog;

import com.alibaba.fastjson.JSON;

public class QQLoginJSObject {
	
	private SPCallback<LoginResponse> mCallback;
	private QQLoginDialog mQqLoginDialog;
	private String mUrl;
	
	public QQLoginJSObject(QQLoginDialog qqLoginDialog,SPCallback<LoginResponse> callback,String url) {
		mCallback= callback;
		mQqLoginDialog = qqLoginDialog;
		mUrl = url;
	}
	
	@JavascriptInterface
	public void qqCallback(final String msg) {
		// 页面在JavaBridge线程回调，悬浮窗和对话框要回到主线程
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback(msg);
			}
		});
	}

	private void callback(String msg) {
		// 只接受平台登录页的回调, 跳到别的站点的页面不能登录
		if (!TextUtils.equals(Uri.parse(mUrl).getHost(), Uri.parse(String.valueOf(mQqLoginDialog.getPageUrl())).getHost())) {
			return;
		}
		try {
			LoginResponse loginInfo = JSON.parseObject(msg, LoginResponse.class);
			// Success needs status "0"; a null status or malformed JSON throws and is handled
			// below as a failure.
			if (loginInfo != null &&loginInfo.getStatus().equals("0")) {
				// With no callback set, an accepted login does nothing: no account or cookie is
				// saved and the dialog stays open.
				if (mCallback != null) {
					mCallback.onSuccess(SPSDKStatusCode.SUCCESS, loginInfo);
					FloatMenuManager floatMenuManager = FloatMenuManager.getInstance();
					floatMenuManager.hideFloatMenu();
					floatMenuManager.showFloatMenu(mQqLoginDialog.getContext(), 0, 0);
					CommonUtil.saveQQLoginAccount(mQqLoginDialog.getContext(),
							loginInfo.getUsername(), "", "cslogin");
					//取出cookie
					CookieManager cookieManager = CookieManager.getInstance();
					String cookie = cookieManager.getCookie(mUrl);
					SharedPreferenceUtil.savePreference(mQqLoginDialog.getContext(), "qqCookie", cookie);
					// Dismissal comes last, after the dialog's context has been used to save the
					// account and the cookie.
					mQqLoginDialog.dismiss();
				}
			} else {
				// Failures, including any status other than "0", leave the dialog open.
				if (mCallback != null) {
					mCallback.onFailure();
				}
			}
		} catch (Exception e) {
			if (mCallback != null) {
				mCallback.onFailure();
			}
		}
	}
}
