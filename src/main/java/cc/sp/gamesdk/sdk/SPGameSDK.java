/*
 * Single entry point that the game calls. init reads manifest meta-data into a GameParams and
 * fixes the server URLs. login chooses between the auto-login views and the login dialog, and
 * logout and account clear the stored session. pay starts NewPayActivity through an Intent, and
 * the other methods send statistics or fetch data over JHttpClient. One lazily built instance
 * holds the game parameters, the current Activity and the last login callback. init must run
 * before pay, the statistics methods and startScrollText, because they read mGameParams without a
 * null check.
 */
package cc.sp.gamesdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.Entrydata;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.entity.PayInfo;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.httplibrary.TextHttpResponseHandler;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.utils.AppUtil;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.SDKManagerUtils;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.ToastUtils;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.AutoLoginDialog;
import cc.sp.gamesdk.widget.AutoMobileLogin;
import cc.sp.gamesdk.widget.CSLogin;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.gamesdk.widget.NewPayActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化、登录、登出、切换账号、支付、数据统计
 */
public class SPGameSDK {

	private static final String TAG = "SPGameSDK";
	/**
	 * 平台服务器地址的meta-data名
	 */
	private static final String META_BASE_URL = "sp_base_url";

	/**
	 * 登出回调，由游戏设置
	 */
	public static LogoutListener listener;
	/**
	 * 游戏屏幕方向，Configuration.ORIENTATION_PORTRAIT(1)或ORIENTATION_LANDSCAPE(2)
	 */
	public static int SCREEN_ORIENTATION;
	/**
	 * 代金券入口状态，0为不显示
	 */
	public static int vouchersStatus;

	/**
	 * Created on the first defaultSDK call. The constructor is private, so this is the only
	 * instance.
	 */
	private static SPGameSDK sdk = null;

	private GameParams mGameParams;
	private Activity mActivity;
	/**
	 * Kept from the last login call so that account() can reopen the login dialog with the same
	 * callback. It is null if login was never called.
	 */
	private JSCallback<LoginResponse> mLoginCallback;

	private SPGameSDK() {
	}

	public static SPGameSDK defaultSDK() {
		if (sdk == null) {
			synchronized (SPGameSDK.class) {
				if (sdk == null) {
					sdk = new SPGameSDK();
				}
			}
		}
		return sdk;
	}

	public interface LogoutListener {
		void onLogout();
	}

	/**
	 * Stores into the static field, so the listener is shared by the whole process and replaced by
	 * each call.
	 */
	public void setOnLogoutListener(LogoutListener logoutListener) {
		listener = logoutListener;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param activity 游戏界面
	 * @param server 平台区服
	 * @param isLandscape 游戏是否横屏
	 */
	public void init(Activity activity, String server, boolean isLandscape) {
		mActivity = activity;
		// Does nothing once Constant.isInit is true, so only the first call in a process can
		// change the URLs.
		initUrl(activity);
		SCREEN_ORIENTATION = isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

		mGameParams = new GameParams();
		mGameParams.setGameId(AppUtil.getMetaValue(activity, Constant.META_GAME_ID));
		mGameParams.setGame_alias(AppUtil.getMetaValue(activity, Constant.META_GAME_ALIAS));
		mGameParams.setDeveloperServer(AppUtil.getMetaValue(activity, Constant.META_DEVELOPER_SERVER));
		mGameParams.setUnion(AppUtil.getMetaValue(activity, Constant.META_UNION));
		mGameParams.setPlatform(AppUtil.getMetaValue(activity, Constant.META_PLATFORM));
		mGameParams.setAd_param(StatisticsManager.getAdParam(activity));
		// The referer from StatisticsManager wins. The channel meta-data is only a fallback when
		// that referer is null or empty.
		String referer = StatisticsManager.getReferer(activity);
		if (TextUtils.isEmpty(referer)) {
			referer = AppUtil.getMetaValue(activity, Constant.META_CHANNELS);
		}
		mGameParams.setReferer(referer);
		mGameParams.setDevice_imei(DeviceManager.getInstance().getImei(activity));
		mGameParams.setJQServer(server);

		// 礼包、QQ群等页面从缓存读取游戏id和游戏标识
		ACache cache = ACache.get(activity);
		// Stored under the keys gameid and game, so readers must use exactly these keys.
		cache.put("gameid", mGameParams.getGameId());
		cache.put("game", mGameParams.getGame_alias());
		LogUtil.e(TAG, "init gameId:" + mGameParams.getGameId() + " url:" + Constant.BASE_URL);
	}

	/**
	 * 从meta-data读取平台服务器地址，并拼接所有接口地址(只做一次)
	 */
	private void initUrl(Context context) {
		if (!Constant.isInit) {
			String baseUrl = AppUtil.getMetaValue(context, META_BASE_URL);
			// Without this meta-data the current Constant.BASE_URL is kept, and only the derived
			// URLs are rebuilt from it.
			if (!TextUtils.isEmpty(baseUrl)) {
				Constant.BASE_URL = baseUrl;
			}
			Constant.updataUrl();
		}
	}

	public GameParams getGameParams() {
		return mGameParams;
	}

	public Account getLastLoginAccount() {
		return CommonUtil.getLastLoginAccount();
	}

	/**
	 * 登录：有保存的账号且允许自动登录时先显示自动登录界面，否则显示登录框
	 * 
	 * @param isAutoLogin 是否自动登录
	 */
	public void login(Activity activity, boolean isAutoLogin, JSCallback<LoginResponse> callback) {
		mActivity = activity;
		mLoginCallback = callback;
		Account account = getLastLoginAccount();
		// Auto-login needs both a stored user name and a stored password. Otherwise, or when
		// isAutoLogin is false, the plain login dialog is shown.
		if (isAutoLogin && account != null && !TextUtils.isEmpty(account.getUserName())
				&& !TextUtils.isEmpty(account.getPassword())) {
			// 上次为手机号登录
			if ("1".equals(ACache.get(activity).getAsString("sign"))) {
				// Reached only when the cached sign is "1". Any other value, or no entry, uses
				// AutoLoginDialog instead.
				AutoMobileLogin autoMobileLogin = new AutoMobileLogin(activity);
				autoMobileLogin.setCallback(callback);
				autoMobileLogin.setLastLoginAccount(account);
				autoMobileLogin.show();
			} else {
				AutoLoginDialog autoLoginDialog = new AutoLoginDialog(activity);
				autoLoginDialog.setCallback(callback);
				autoLoginDialog.setLastLoginAccount(account);
				autoLoginDialog.show();
			}
		} else {
			showLogin(activity, callback);
		}
	}

	private void showLogin(Activity activity, JSCallback<LoginResponse> callback) {
		CSLogin login = new CSLogin(activity);
		// Auto-login is switched off on the dialog for both callers of this method: the manual
		// login path and account().
		login.setIsAutoLogin(false);
		login.setCallback(callback);
		login.show();
	}

	/**
	 * 登出：清除会话，隐藏悬浮菜单，通知游戏
	 */
	public void logout(Activity activity) {
		// Session data is cleared before the listener runs, so the game already sees a logged-out
		// state in onLogout.
		endSession(activity);
		if (listener != null) {
			listener.onLogout();
		}
		FloatMenuManager.getInstance().hideFloatMenu();
		// 注销登录发送广播
		Intent logout = new Intent(Constant.LOGOUT_RECEIVER);
		activity.sendBroadcast(logout);
		WindowUtils.hidePopupWindow();
	}

	/**
	 * 切换账号：登出后重新显示登录框
	 */
	public void account(Activity activity) {
		// logout runs first, so the listener and the broadcast fire before the login dialog
		// reappears. mLoginCallback is reused, and it is null if login() never ran.
		logout(activity);
		mActivity = activity;
		showLogin(activity, mLoginCallback);
	}

	/**
	 * 清除登录时保存的会话信息
	 */
	private void endSession(Context context) {
		// Writes empty strings rather than removing the entries. ACache.put deletes a file only
		// for null, so the sessionId file stays as an empty file.
		ACache.get(context).put("sessionId", "");
		SharedPreferenceUtil.savePreference(context, "sessionId", "");
		SharedPreferenceUtil.savePreference(context, "token", "");
		SharedPreferenceUtil.savePreference(context, "timestamp", "");
		SharedPreferenceUtil.savePreference(context, "loginInfo", "");
	}

	/**
	 * 支付
	 */
	public void pay(Activity activity, PayInfo payInfo) {
		Intent intent = new Intent(activity, NewPayActivity.class);
		intent.putExtra("total_fee", payInfo.getPrice());
		intent.putExtra("userName", payInfo.getUserName());
		// server and _server come from GameParams, so init and SdkSetServerID must have run first.
		// Everything else comes from payInfo.
		intent.putExtra("server", mGameParams.getJQServer());
		intent.putExtra("_server", mGameParams.get_server());
		intent.putExtra("game", payInfo.getGameAlias());
		intent.putExtra("extra_info", payInfo.getExtendInfo());
		intent.putExtra("gameID", mGameParams.getGameId());
		intent.putExtra("app_name", payInfo.getAppName());
		activity.startActivity(intent);
	}

	/**
	 * 支付，使用最后登录的账号
	 * 
	 * @param price 金额
	 * @param extraInfo 额外信息（用于游戏的信息回传）
	 */
	public void pay(Activity activity, String price, String extraInfo) {
		Account account = getLastLoginAccount();
		// Stops with a toast when no account is stored or it has no user name, so no pay screen
		// opens.
		if (account == null || TextUtils.isEmpty(account.getUserName())) {
			ToastUtils.toastShort(activity, "您还没登陆,请登陆后支付");
			return;
		}
		// Combines the game alias from init, the price and extraInfo as given, and the app name
		// from SDKManagerUtils.
		PayInfo payInfo = new PayInfo(mGameParams.getGame_alias(), account.getUserName(), price,
				extraInfo, SDKManagerUtils.getAppName(activity));
		pay(activity, payInfo);
	}

	/**
	 * 校验session，成功返回用户id
	 */
	public void loginCheck(Activity activity, String sessionId, final JSCallback<String> callback) {
		RequestParams params = new RequestParams();
		params.put("session_id", sessionId);
		JHttpClient.get(Constant.LOGIN_CHECK, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.e(TAG, "loginCheck:" + responseString);
				try {
					JSONObject object = new JSONObject(responseString);
					// Success only when status equals Constant.SUCCESS. Any other status, or
					// malformed JSON, calls onFailure, so the callback gets exactly one result per
					// response.
					if (Constant.SUCCESS.equals(object.optString("status"))) {
						callback.onSuccess(SPSDKStatusCode.SUCCESS, object.optString("user_id"));
					} else {
						callback.onFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callback.onFailure();
			}
		});
	}

	/**
	 * 设置区服id
	 */
	public void SdkSetServerID(Context context, String serverId) {
		// Stored first so that later enterdata and pay calls send this server id.
		mGameParams.set_server(serverId);
		RequestParams params = new RequestParams();
		params.put("do", "server");
		params.put("game_id", mGameParams.getGameId());
		params.put("_server", serverId);
		report(Constant.ENTER_DATA, params);
	}

	/**
	 * 进入游戏
	 */
	public void enterdata(Context context, Entrydata entrydata) {
		RequestParams params = new RequestParams();
		params.put("do", "enter");
		params.put("game_id", mGameParams.getGameId());
		// Sends whatever SdkSetServerID last stored in GameParams.
		params.put("_server", mGameParams.get_server());
		params.put("username", entrydata.getUserName());
		report(Constant.ENTER_DATA, params);
	}

	/**
	 * 角色数据
	 */
	public void setGameData(String updateType, String serviceid, String serviceName, String roleId,
			String roleName, String level, String partyName, String gameName, String roleType,
			String vip, String gamemoney, String roleCTime) {
		RequestParams params = new RequestParams();
		params.put("do", "role");
		params.put("game_id", mGameParams.getGameId());
		params.put("updateType", updateType);
		params.put("serviceid", serviceid);
		params.put("serviceName", serviceName);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("level", level);
		params.put("partyName", partyName);
		params.put("gameName", gameName);
		params.put("roleType", roleType);
		params.put("vip", vip);
		params.put("gamemoney", gamemoney);
		params.put("roleCTime", roleCTime);
		// All values are forwarded as given. This report goes to DATA_ACTIVE, while the server and
		// enter reports go to ENTER_DATA.
		report(Constant.DATA_ACTIVE, params);
	}

	/**
	 * 发送统计数据，不处理返回
	 */
	private void report(String url, final RequestParams params) {
		// The result is only logged. Failures are neither retried nor reported to the caller.
		JHttpClient.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.e(TAG, "统计:" + params.getParamString() + " " + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "统计失败:" + params.getParamString() + " " + statusCode);
			}
		});
	}

	/**
	 * 获取H5游戏地址，返回内容为json，game_url为游戏地址
	 */
	public void requestH5dynamicUrl(Activity activity, final SPCallback<String> callback) {
		// Runs initUrl and reads game_id from meta-data rather than mGameParams, so this request
		// works even before init.
		initUrl(activity);
		RequestParams params = new RequestParams();
		params.put("do", "h5_url");
		params.put("game_id", AppUtil.getMetaValue(activity, Constant.META_GAME_ID));
		JHttpClient.get(Constant.BROADCAST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.e(TAG, "h5_url:" + responseString);
				// The raw response is passed through, and reading game_url from it is left to the
				// callback.
				callback.onSuccess(SPSDKStatusCode.SUCCESS, responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callback.onFailure();
			}
		});
	}

	/**
	 * 登录成功后显示滚动公告：取平台的跑马灯信息，在顶部横幅的MarqueeTextView里滚动
	 */
	public void startScrollText() {
		// The account is read before the request, so the name shown is the one at call time, or
		// empty when none is stored.
		final Account account = getLastLoginAccount();
		RequestParams params = new RequestParams();
		params.put("do", "get_message");
		params.put("name", "sdk跑马灯信息");
		params.put("page", "game");
		params.put("postfix", "msg_" + mGameParams.getGameId());
		JHttpClient.post(Constant.BROADCAST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONArray array = new JSONArray(responseString);
					// Each array item opens a popup with its title and url. The popups use
					// mActivity, the Activity from the last init, login or account call.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						WindowUtils.showPopupWindow(mActivity, account == null ? "" : account.getUserName(),
								object.optString("title"), object.optString("url"));
					}
				} catch (JSONException e) {
					// A response that is not a JSON array is only logged, and nothing is shown.
					LogUtil.e(TAG, "跑马灯:" + responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "跑马灯失败:" + statusCode);
			}
		});
	}
}
