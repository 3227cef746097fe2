/*
 * Presents the account-and-password login dialog and sends the login request with device and game
 * parameters, then stores the session and reports the result through an SPCallback. The `password`
 * field, not the password box's text, is the value that gets sent: stored accounts put their real
 * password there and show the placeholder "*******" in the box, and the text watchers keep the two
 * in step. On success it saves the account, dismisses the dialog, shows a brief success toast and
 * fetches scrolling messages. Other flows (register, quick register, mobile login) are reached by
 * dismissing this dialog and handing the same callback to a new dialog. A broadcast receiver,
 * registered in onStart, passes password changes from elsewhere to a Handler that updates the box.
 */
package cc.sp.gamesdk.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.http.httplibrary.AsyncHttpResponseHandler;
import cc.sp.gamesdk.http.httplibrary.PersistentCookieStore;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.utils.AppUtil;
import cc.sp.gamesdk.http.utils.NetWorkUtil;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.sdk.SPSDKStatusCode;
import cc.sp.gamesdk.sdk.StatisticsManager;
import cc.sp.gamesdk.text.dialog.ToastSuccessDialog;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.DevicesUtil;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.ToastUtils;
import cc.sp.gamesdk.util.Util;
import cc.sp.gamesdk.util.WindowUtils;

import com.google.gson.Gson;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:自定义登录界面dialog
 */
public class CSLogin extends BaseDialog {

	/**
	 * Loaded from SPGameSDK in processLogic; login() only posts its request when this is non-null,
	 * and login_success reads the game id from it.
	 */
	private GameParams mGameParams;
	/**
	 * 自定义登录界面dialog
	 * @param context
	 */
	public CSLogin(Context context) {
		// Passes 1.0f to BaseDialog; its meaning is defined there.
		super(context, 1.0f);
	}

	private EditText mEtUserName;
	private EditText mEtPassword;
	private TextView mBtnLogin;
	private TextView mBtnQuickLogin;
	private TextView mTxtForgetPwd;
	private TextView mTxtRegister;
	private TextView mMobileLogin;
	private ImageView mImgLoginMore;
	private ImageView mBackMain;
	private TextView mCnLogoName;
	private TextView mEnLogoName;
	private RelativeLayout mRlayoutUserName;
	private ImageView mIVCleanText;
	/**
	 * Password that login() sends; it holds a stored account's real password while the box shows
	 * "*******", and otherwise mirrors the box through the password watcher.
	 */
	private String password;
	/**
	 * Receives the login outcome and is passed on unchanged to any register or mobile-login dialog
	 * opened from here.
	 */
	private SPCallback<LoginResponse> mCallback;
	/**
	 * When true, the show listener submits or opens quick registration as soon as the dialog
	 * appears.
	 */
	private boolean mIsAutoLogin;
	private Account mLastLoginAccount;
	private ModifyPasswordReceiver modifyPasswordReceiver;
	private Handler mHandler;
	private String username;
	private String url;
	private String title;
	private String bulletinext;
	private String bulletintitle;
	private String bulletinurl;
	/**
	 * Keeps "sessionId" and "sign" after a successful login.
	 */
	private ACache cache = ACache.get(getContext());

	public void setCallback(SPCallback<LoginResponse> callback) {
		mCallback = callback;
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		mIsAutoLogin = isAutoLogin;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by IDs resolved from resource names at runtime, so each branch calls
		// ResourceUtil.getId instead of using R constants.
		if(v.getId() == ResourceUtil.getId(getContext(),"btn_login_login")){
			// If `password` still holds the placeholder and not a real value, there is nothing to
			// submit, so quick registration opens instead.
			if("*******".equals(password)){
				quickRegister();
			}else{
				login();
			}
		}else if(v.getId() == ResourceUtil.getId(getContext(),"txt_register")){
			accessRegister();
		}else if(v.getId() == ResourceUtil.getId(getContext(),"img_login_more")){
			multiAccountShow();
		}else if (v.getId() == ResourceUtil.getId(getContext(),"txt_login_forget_password")){
			accessForgetPassword();
		}else if(v.getId() == ResourceUtil.getId(getContext(), "txt_login_phone")){
			mobileLogin();
		}else if (v.getId() == ResourceUtil.getId(getContext(), "quick_register")){
			// Empty username, empty password or the bare placeholder all mean there are no usable
			// credentials, so quick registration opens; otherwise this button logs in like the
			// login button.
			String username = mEtUserName.getText().toString().trim();
			if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) ||
					"*******".equals(password)){
				quickRegister();
			}else{
				login();
			}
		}else if (v.getId() == ResourceUtil.getId(getContext(), "clean_text")){
			mEtUserName.setText("");
		}else if (v.getId() == ResourceUtil.getId(getContext(), "back_main")){
			onBackPressed();
		}
	}

	private void mobileLogin() {
		dismiss();
		CSMobileLogin login = new CSMobileLogin(getContext());
		login.setCallback(mCallback);
		login.show();
	}

	private void multiAccountShow(){
		// Flips the arrow icon while the list is open; the dismiss listener below flips it back.
		mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moreup"));
		MultiAccountPopupWindow pop = new MultiAccountPopupWindow(getContext(), mRlayoutUserName.getWidth());
		pop.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(Account account) {
				if(account != null){
					// An account with status 0 clears both boxes instead of filling them.
					if(account.getStatus() == 0){
						mEtUserName.setText("");
						mEtPassword.setText("");

					}else{
						// Setting the username fires the username watcher, which empties the
						// password box and so `password`; the placeholder is then set, again
						// overwriting `password` through its watcher. That is why the real
						// password is assigned last.
						mEtUserName.setText(account.getUserName());
						if(!TextUtils.isEmpty(account.getUserName())){
							mEtUserName.setSelection(account.getUserName().length());
						}
						mEtPassword.setText("*******");
						password = account.getPassword();
					}
				}
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(),"cs_login_moredown"));
			}
		});
		pop.showAsDropDown(mRlayoutUserName);
	}

	public void setLastLoginAccount(Account lastLoginAccount){
		mLastLoginAccount = lastLoginAccount;
	}

	/**
	 * 忘记密码
	 */
	private void accessForgetPassword() {
		String username = mEtUserName.getText().toString().trim();
		Intent intent = new Intent();
		// Passes the typed username (possibly empty) to the password-recovery activity so it can
		// prefill it.
		intent.setClass(getContext(), CSFindPasswordActivity.class);
		intent.putExtra("username",username);
		getContext().startActivity(intent);
	}

	/**
	 * 打开注册界面
	 */
	private void accessRegister() {
		dismiss();
		CSRegister register = new CSRegister(getContext());
		register.setCallback(mCallback);
		register.show();
	}

	private void quickRegister(){
		dismiss();
		// The extra argument 1 selects CSRegister's quick-register mode, in contrast to
		// accessRegister.
		CSRegister register = new CSRegister(getContext(), 1);
		register.setCallback(mCallback);
		register.show();
	}

	/**
	 * 登录方法
	 */
	private void login() {
		final Context context = getContext();
		final String username = mEtUserName.getText().toString().trim();
		// Validation only shows a toast and returns; no request is sent for an empty username or
		// password.
		if(TextUtils.isEmpty(username)){
			ToastUtils.toastShort(context, "请输入您的账号");
		}else if(TextUtils.isEmpty(password)){
			ToastUtils.toastShort(context, "您还没输入密码");
		}else{
			String imei = DeviceManager.getInstance().getImei(context);
			String deviceModel = Build.MODEL;
			String os = "Android " + Build.VERSION.RELEASE;
			String netWorkType = NetWorkUtil.getNetworkType(context);
			String referer_ex = StatisticsManager.getReferer(context);
			String ad_param = StatisticsManager.getAdParam(context);
			String appId = AppUtil.getMetaValue(context, "app_id");
			RequestParams params = new RequestParams();
			params.put("do", "login");
			params.put("username", username);
			params.put("password", password);
			// Asks the server for a JSON reply that the client parses as LoginResponse.
			params.put("return_json", "1");
			params.put("platform", 3);
			params.put("device_imei", imei);				// 设备号
			params.put("device_model", deviceModel);		// 设备型号
			params.put("device_os", os);					// 设备操作系统
			params.put("device_network", netWorkType);		// 设备联网方式
			params.put("device_resolution", DevicesUtil.getScreenResolution(context));	// 设备屏幕分辨率
			params.put("device_carrier", DevicesUtil.getCarrierType(context));			// 设备运营商
			params.put("referer_ex", referer_ex);			// 平台注册渠道
			// Default server value; overridden below when the game parameters carry a JQ server.
			params.put("server", "1");
			params.put("ad_param", ad_param);				// 广告参数
			params.put("app_id", appId);					// 游戏标识
			params.put("client", "android");				// 客户端平台
			if(mGameParams != null){
				String union = mGameParams.getUnion();
				params.put("union", union);
				// With a JQ server it replaces "server"; without one, the developer server goes
				// under the separate key "_server" and "server" stays "1".
				if(!TextUtils.isEmpty(mGameParams.getJQServer())){
					params.put("server", mGameParams.getJQServer());
				}else{
					params.put("_server",mGameParams.getDeveloperServer() == null ? "" : mGameParams.getDeveloperServer());
				}
				params.put("referer",mGameParams.getReferer() == null ? "" : mGameParams.getReferer());
				params.put("gid", mGameParams.getGameId() == null ? "" : mGameParams.getGameId());
				// The progress callback shows a "logging in" indicator for the duration of the
				// request.
				JHttpClient.post(context, Constant.LOGIN, params, LoginResponse.class, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(context, "正在登录...")){
					@Override
					public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
						// Status "0" means success. Any other value, including an empty one, takes
						// the failure branch below.
						if(data.getStatus().equals("0")){
							// 成功回调
							if(mCallback != null){
								// The session id, token and timestamp are saved only when a
								// callback is set, before the callback is notified, so code
								// reading the preferences from inside onSuccess already sees them.
								data.setUsername(username);
								String sessionId = data.getSession_id();
								String token = data.getToken();
								long timestamp = data.getTimestamp();
								cache.put("sessionId",sessionId);
								data.setSessionId(sessionId);
								SharedPreferenceUtil.savePreference(context,"sessionId",sessionId);
								SharedPreferenceUtil.savePreference(context, "token", token);
								SharedPreferenceUtil.savePreference(context, "timestamp", "" + timestamp);
								// The whole response, with the username and session id just set,
								// is stored as JSON under "loginInfo".
								SharedPreferenceUtil.savePreference(context,"loginInfo",new Gson().toJson(data));
								mCallback.onSuccess(SPSDKStatusCode.SUCCESS, data);
							}
							// 保存账号
							CommonUtil.saveLoginAccount(context, username, password, "cslogin");
							cache.put("sign","2");
							CSLogin.this.dismiss();
							// Dismissing first lets the success toast appear on its own;
							// login_success still reads mEtUserName, whose view outlives the
							// dismissal.
							login_success(context);
							SPGameSDK.defaultSDK().startScrollText();
						}
						if(!data.getStatus().equals("0")){
							if(mCallback != null){
								// The server's message is shown to the user after the caller is
								// told of the failure.
								mCallback.onFailure();
							}
							CommonUtil.showMessage(context, data.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Exception throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// Network or HTTP failures only show a toast; mCallback is not notified
						// here.
						ToastUtils.toastLong(CSLogin.this.getContext(), "无法登录服务器,请检查网络是否连接");
					}
				});
				LogUtil.e("登录", "http://login.example/login.php");
			}
		}
	}

	/**
	 * Description: 获取Cookies
	 * @return  cookie字符串
	 */
	@SuppressWarnings("unused")
	private String getCookieText() {
		// Builds a "name=value;" string from the persisted cookies, skipping any cookie whose name
		// or value is empty. For example, cookies a=1 and b="" give "a=1;".
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getContext());
		// 获取Cookie
		List<Cookie> cookies = myCookieStore.getCookies();
		LogUtil.d("", "cookies.size() = " + cookies.size());
		// Also hands the full cookie list to Util before filtering.
		Util.setCookies(cookies);
		// 遍历Cookie
		for(Cookie cookie: cookies){
			Log.d("", cookie.getName() + " = " + cookie.getValue());
		}

		StringBuffer sb = new StringBuffer();

		for (int i=0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		Log.e("cookie", sb.toString());

		return sb.toString();

	}

	private void login_success(Context context){

		// Captured into the field because the asynchronous message callback below reads it later.
		username = mEtUserName.getText().toString().trim();

		final ToastSuccessDialog toast_success = new ToastSuccessDialog(this.getContext(), new OnDialogListener() {
			@Override
			public void onImageClick(View paramView) {
			}
		});
		toast_success.show();

		// One-second timer whose single tick is ignored; on finish it dismisses the toast if it is
		// still showing.
		new CountDownTimer(1000,1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				if (toast_success.isShowing()){
					toast_success.dismiss();
				}
			}
		}.start();

		//获取广播消息
		RequestParams params = new RequestParams();
		params.put("do","get_message");
		params.put("name", "sdk跑马灯信息");
		params.put("page","game");
		// Messages are per game: a game id of 12 gives the postfix "msg_12". mGameParams is
		// non-null here because this runs only from login()'s request branch.
		params.put("postfix","msg_"+mGameParams.getGameId());
		JHttpClient.post(Constant.BROADCAST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				if (bytes != null){
					String information=  new String(bytes);

					try {
						// Expects a top-level JSON array; any other body throws JSONException,
						// which is caught and printed, and no popup is shown.
						JSONArray array = new JSONArray(information);
						if (array != null){
							for (int index=0; index<array.length(); index++){
								JSONObject object = array.optJSONObject(index);

								title = object.optString("title");
								url = object.optString("url");

								// One popup per array element, each with the saved username and
								// that element's title and url; fields missing from an element
								// yield empty strings from optString.
								WindowUtils.showPopupWindow(getContext(),username,title,url);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else {
					LogUtil.e("title",null);
				}


			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});


	}

	@Override
	protected void findViewById() {
		mEtUserName = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_login_username"));
		mEtPassword = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_login_password"));
		mBtnLogin = (TextView) findViewById(ResourceUtil.getId(getContext(), "btn_login_login"));
		mBtnQuickLogin = (TextView) findViewById(ResourceUtil.getId(getContext(), "quick_register"));
		mTxtForgetPwd = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_login_forget_password"));
		mTxtRegister = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_register"));
		mImgLoginMore = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_login_more"));
		mBackMain = (ImageView) findViewById(ResourceUtil.getId(getContext(), "back_main"));
		mMobileLogin = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_login_phone"));
		mCnLogoName = (TextView) findViewById(ResourceUtil.getId(getContext(), "cn_logo_name"));
		mEnLogoName = (TextView) findViewById(ResourceUtil.getId(getContext(), "en_logo_name"));
		mRlayoutUserName = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "login_rlayout_username"));
		mIVCleanText = (ImageView) findViewById(ResourceUtil.getId(getContext(), "clean_text"));
	}

	@Override
	protected void processLogic() {
		// Game parameters are read before initAccount so they are ready for any login submitted
		// later.
		mGameParams = SPGameSDK.defaultSDK().getGameParams();
		initAccount(mLastLoginAccount);
		// The constant always selects case 3, which blanks both logo texts.
		switch (3) {
		case 1:
			mCnLogoName.setText(ResourceUtil.getStringId(getContext(), "qr_game"));
			mEnLogoName.setText("Example Games");
			break;
		case 2:
			mCnLogoName.setText("");
			mEnLogoName.setText("");
			break;
		case 3:
			mCnLogoName.setText("");
			mEnLogoName.setText("");
			break;
		default:
			break;
		}
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 200 comes from ModifyPasswordReceiver with the broadcast's extras as its
				// Bundle.
				switch (msg.what) {
				case 200:
					Bundle bundle = (Bundle) msg.obj;
					String modifyUserName = bundle.getString("userName");
					String modifyPassword = bundle.getString("password");
					String curUserName = mEtUserName.getText().toString().trim();
					// The new password is applied only when it belongs to the username currently
					// typed, so a change for another account leaves the box untouched; setting the
					// text also updates `password` through the watcher.
					if(curUserName.equals(modifyUserName)){
						mEtPassword.setText(modifyPassword);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Fills the boxes from the given account, or from CommonUtil's last saved account when none
	 * was given. The fallback recurses at most once because it passes a non-null account, and it
	 * skips saved accounts with an empty password.
	 */
	private void initAccount(Account lastLoginAccount) {
		if(lastLoginAccount != null){
			String userName = lastLoginAccount.getUserName();
			password = lastLoginAccount.getPassword();
			mEtUserName.setText(userName);
			if(!TextUtils.isEmpty(userName)){
				mEtUserName.setSelection(userName.length());
			}
			mEtPassword.setText("*******");
		}else{
			Account account = CommonUtil.getLastLoginAccount();
			if(account != null && !TextUtils.isEmpty(account.getPassword())){
				initAccount(account);
			}
		}
	}

	@Override
	protected void setListener() {
		mBtnLogin.setOnClickListener(this);
		mBtnQuickLogin.setOnClickListener(this);
		mTxtRegister.setOnClickListener(this);
		mImgLoginMore.setOnClickListener(this);
		mBackMain.setOnClickListener(this);
		mTxtForgetPwd.setOnClickListener(this);
		mMobileLogin.setOnClickListener(this);
		mEtPassword.setOnClickListener(this);
		mIVCleanText.setOnClickListener(this);
		mEtUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the username empties a non-empty password box, so one account's
				// password is not sent under another name.
				String password = mEtPassword.getText().toString();
				if(s.length() > 0){
					mIVCleanText.setVisibility(View.VISIBLE);
				}else{
					mIVCleanText.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(password)){
					mEtPassword.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Shows the clear icon before the change if the new text will be non-empty;
				// onTextChanged sets it again from the resulting length.
				if(after > 0){
					mIVCleanText.setVisibility(View.VISIBLE);
				}else{
					mIVCleanText.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps `password` equal to whatever the box holds, including the placeholder and
				// empty text.
				password = s.toString();
			}
		});
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Auto-login uses the same rule as the quick-register button: usable credentials
				// log in, otherwise quick registration opens.
				if(mIsAutoLogin){
					String username = mEtUserName.getText().toString().trim();
					if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) ||
							"*******".equals(password)){
						quickRegister();
					}else{
						login();
					}
				}
			}
		});
		mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Send, Done or a hardware Enter key-down all submit. Returning true consumes
				// every editor action, including ones that do not match.
				if(actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
						|| ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
								&& (KeyEvent.ACTION_DOWN == event.getAction()))){
					String username = mEtUserName.getText().toString().trim();
					if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) ||
							"*******".equals(password)){
						quickRegister();
					}else{
						login();
					}
				}
				return  true;
			}
		});
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_login"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with onStop, so the receiver listens only while the dialog is started.
		registerModifyPasswordReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unRegisterModifyPasswordReceiver();
	}

	private void registerModifyPasswordReceiver(){
		// The null check prevents a second registration if onStart runs again before onStop.
		if(modifyPasswordReceiver == null){
			modifyPasswordReceiver = new ModifyPasswordReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cs.csgamesdk.modifypasswordreceiver");
			// From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED limits delivery to
			// broadcasts from within the app.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				getContext().registerReceiver(modifyPasswordReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}else{
				getContext().registerReceiver(modifyPasswordReceiver, filter);
			}
		}
	}

	private void unRegisterModifyPasswordReceiver(){
		if(modifyPasswordReceiver != null){
			getContext().unregisterReceiver(modifyPasswordReceiver);
			// Cleared so the next onStart registers a fresh receiver and a repeated onStop does
			// not unregister twice.
			modifyPasswordReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Backing out counts as a failed login for the caller before the dialog closes.
		if(mCallback != null){
			mCallback.onFailure();
		}
		super.onBackPressed();
	}

	class ModifyPasswordReceiver extends BroadcastReceiver{

		public static final String TAG = "BindPhoneReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the extras to mHandler as message 200 instead of touching views here;
			// broadcasts without extras are dropped.
			if(intent != null && intent.getAction().equals("com.cs.csgamesdk.modifypasswordreceiver")){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					Message msg = new Message();
					msg.obj = bundle;
					msg.what = 200;
					mHandler.sendMessage(msg);
				}
			}
		}

	}


}
