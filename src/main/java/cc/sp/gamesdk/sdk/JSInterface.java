/*
 * Exposes login, payment, session and game-data calls to a WebView page and forwards them to the
 * SPGameSDK singleton. Methods that show UI or start SDK work are entered on the JavaBridge thread
 * and reposted to the activity's UI thread. The simple getters answer directly from shared
 * preferences or from the last login account. The page must call login(methodName) first, since
 * the stored name is what onStartLogin reports back.
 */
package cc.sp.gamesdk.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.Entrydata;
import cc.sp.gamesdk.util.PermissionUtils;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.ToastUtils;

import com.tencent.smtt.sdk.WebView;

public class JSInterface {
	
	private Activity mActivity;
	private String timestamp,token;
	private JSCallback mJSCallback;
	private String username, sessionId;
	private WebView mWebView;
	private String mMethodName;
	
	public JSInterface(Activity activity,WebView webView,JSCallback jsCallback) {
		// Starting empty means getUserName returns "" rather than null when no account has logged
		// in.
		username = "";
		sessionId = "";
		this.mActivity = activity;
		this.mJSCallback = jsCallback;
	}
	
	/**
	 * 检查存储权限后开始登陆
	 */
	public void login() {
		// Without a method name from the page, login stops here with a toast and no callback.
		if(TextUtils.isEmpty(mMethodName)) {
			ToastUtils.toastShort(mActivity, "没有初始化回调函数");
		}else {
			Log.i("ResponseStr", "回调函数名:" + mMethodName);
			String[] permissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"};
			boolean havePermission = PermissionUtils.cheackMorePermissionAndRequest(mActivity, permissions, PermissionUtils.REQUEST_EXTERNAL_STORAGE);
			// If permission is still missing, the request is left pending and login returns;
			// nothing in this class retries it, so the page must call login again.
			if(!havePermission) {
				ToastUtils.toastShort(mActivity, "正在请求权限...");
				return;
			}
			
			if(mJSCallback != null) {
				mJSCallback.onStartLogin(SPSDKStatusCode.LOGINING,mMethodName);
			}
			SPGameSDK.defaultSDK().login(mActivity, false,mJSCallback);
		}
	}
	
	/**
	 * 登陆方法，会调用之前的登陆页面，并且会返回相关的信息
	 * 
	 * @param methodName js端的回调函数名
	 */
	@JavascriptInterface
	public void login(String methodName) {
		// Stored before the thread hop so that the posted login() sees it; a later call replaces
		// it for relogin and onStartLogin as well.
		mMethodName = methodName;
		// 页面在JavaBridge线程调用，提示和登录框要回到主线程
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
	}
	
	/**
	 * 获取用户默认的用户信息
	 * 
	 * @return 保存的登陆信息
	 */
	@JavascriptInterface
	public String getLoginInfo() {
		// Returns the raw stored string, or "" when nothing has been saved.
		return (String) SharedPreferenceUtil.getPreference(mActivity, "loginInfo", "");
	}
	
	/**
	 * 获取用户的用户名
	 * 
	 * @return 用户名
	 */
	@JavascriptInterface
	public String getUserName() {
		Account account = SPGameSDK.defaultSDK().getLastLoginAccount();
		if (account != null) {
			// Updated only when an account exists, so a null account returns the previous value or
			// the one given to setUsername.
			username = account.getUserName();
		}
		return username;
	}
	
	/**
	 * 获取用户的session
	 * 
	 * 
	 * @return session
	 */
	@JavascriptInterface
	public String getSessionID() {
		sessionId = (String) SharedPreferenceUtil.getPreference(mActivity, "sessionId", "");
		return sessionId;
	}
	
	/**
	 * 
	 * @return token
	 */
	@JavascriptInterface
	public String getToken() {
		token = (String) SharedPreferenceUtil.getPreference(mActivity, "token", "");
		return token;
	}
	
	/**
	 * 
	 * @return timestamp
	 */
	@JavascriptInterface
	public String getTimestamp() {
		timestamp =(String) SharedPreferenceUtil.getPreference(mActivity, "timestamp", "");
		return timestamp;	
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Overwritten on the next getSessionID call, which always reloads the stored preference.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * 设置区服信息（角色登录回调，开始游戏的时候使用）
	 */
	@JavascriptInterface
	public void setServerId(final String serverId) {
		// 统计请求的回调要在有Looper的主线程创建
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The server ID is set before enterdata, and getUserName runs here on the UI
				// thread to name the entry.
				SPGameSDK.defaultSDK().SdkSetServerID(mActivity, serverId);
				SPGameSDK.defaultSDK().enterdata(mActivity, new Entrydata(getUserName()));
			}
		});
	}
	
	/**
	 * 获取游戏id
	 */
	@JavascriptInterface
	public String getGameId() {
		return SPGameSDK.defaultSDK().getGameParams().getGameId();
	}
	
	/**
	 * 设置支付回调信息，和游戏方确定支付的课扩展信息
	 * 
	 * @param productID 产品的id
	 * @param productPrice 产品的价格
	 * @param extraInfo 额外信息（用于游戏的信息回传）
	 */
	@JavascriptInterface
	public void pay(String productID, final String productPrice, final String extraInfo) {
		// 未登录时要弹提示，回到主线程
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SPGameSDK.defaultSDK().pay(mActivity,productPrice, extraInfo);
			}
		});
	}
	
	/**
	 * 设置支付回调信息，和游戏方确定支付的课扩展信息
	 * 
	 * @param productID 产品的id
	 * @param productPrice 产品的价格
	 * @param extraInfo 额外信息（用于游戏的信息回传）
	 */
	@JavascriptInterface
	public void SiPuPay(String productID, final String productPrice, final String extraInfo) {
		// 未登录时要弹提示，回到主线程
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Identical to pay; both names reach the same SDK call.
				SPGameSDK.defaultSDK().pay(mActivity,productPrice, extraInfo);
			}
		});
	}
	
	/**
	 * 为mJSCallback从新赋值
	 * 
	 * @param mJSCallback 回调方法的具体实现
	 */
	public void setJSCallback(JSCallback mJSCallback) {
		// Replaces the callback used by later login and relogin calls.
		this.mJSCallback = mJSCallback;
	}
	
	@JavascriptInterface
	public void setGameData(final String updateType, final String serviceid,
			final String serviceName, final String roleId, final String roleName, final String level,
			final String partyName, final String gameName, final String roleType, final String vip,
			final String gamemoney, final String roleCTime1) {
		// 统计请求的回调要在有Looper的主线程创建
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All twelve values are passed on unchanged, as strings, in the same order.
				SPGameSDK.defaultSDK().setGameData(updateType,serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, roleCTime1);
			}
		});
	}
	/**
	 * 重新login
	 */
	public void relogin() {
		// Unlike login(), this skips the method-name and storage-permission checks and runs on the
		// caller's thread.
		if(mJSCallback != null) {
			mJSCallback.onStartLogin(SPSDKStatusCode.LOGINING,mMethodName);
		}
		SPGameSDK.defaultSDK().login(mActivity, false, mJSCallback);
	}
}
