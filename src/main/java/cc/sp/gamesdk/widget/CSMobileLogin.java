/*
 * Runs a phone-number login dialog where the user asks for an SMS verification code, then submits
 * it with the phone number to log in. When auto-login is set, showing the dialog instead posts a
 * password login using the username and password of the last saved account. Both requests count
 * only status "0" as success. On success they store the session id, token, timestamp and
 * serialized response, notify the callback, close this dialog, and show timed welcome and toast
 * dialogs. The code path also fetches server time to build and save an encrypted credential that a
 * later auto-login sends as its password.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.http.httplibrary.PersistentCookieStore;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.httplibrary.TextHttpResponseHandler;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.response.Response;
import cc.sp.gamesdk.http.utils.AppUtil;
import cc.sp.gamesdk.http.utils.NetWorkUtil;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.sdk.SPSDKStatusCode;
import cc.sp.gamesdk.sdk.StatisticsManager;
import cc.sp.gamesdk.text.dialog.LoginSuccessDialog;
import cc.sp.gamesdk.text.dialog.ToastSuccessDialog;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.Security;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.Util;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import com.google.gson.Gson;

public class CSMobileLogin extends BaseDialog {
	private EditText mEtphoneNumber, mEtValidate;
	private Button mBtnLogin;
	private Button mBtnValidateCode;
	private TextView mAgreement;
	/**
	 * Account used to prefill the phone field; when it is null, initAccount falls back to
	 * CommonUtil.getLastLoginAccount.
	 */
	private Account mLastLoginAccount;
	private String device_imei;
	/**
	 * savedPassword comes from the prefilled account and is sent by login(); password holds the
	 * encrypted credential built in saveAutoLoginAccount.
	 */
	private String etcode,password,savedPassword;
	private TextView mLogin;
	private GameParams mGameParams;
	/**
	 * Read only in the show listener, so it must be set before the dialog is shown to have any
	 * effect.
	 */
	private boolean mIsAutoLogin ;
	/**
	 * Field initializers run after the super constructor, so getContext() is already usable here;
	 * the cache receives sessionId, sign and cookie.
	 */
	private ACache cache = ACache.get(getContext());
	/**
	 * May be null; a successful login then still sets the sign flag and closes the dialog, but
	 * skips saving session data to preferences.
	 */
	private SPCallback<LoginResponse> mCallback;

	public CSMobileLogin(Context context) {
		super(context,1.0f);
	}

	public void setCallback(SPCallback<LoginResponse> callback) {
		this.mCallback = callback;
	}
	
	public void setIsAutoLogin(boolean isAutoLogin){
		
		this.mIsAutoLogin = isAutoLogin;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are dispatched by comparing view ids that ResourceUtil resolves from layout names
		// at runtime.
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_login_phone")) {
			mobileLogin();
		} 
		else if (v.getId() == ResourceUtil.getId(getContext(), "txt_login_forget_code")) {
			getValidateCode();
		} 
		else if(v.getId() == ResourceUtil.getId(getContext(), "txt_login")){
			acLogin();
		}
		else if(v.getId() == ResourceUtil.getId(getContext(), "txt_login_register")){
			CommonWebView.startCommonWebView(getContext(),
                    getContext().getString(ResourceUtil.getStringId(getContext(), "txt_agreement")),
                    "http://m.provider.example/html/usersProtocol.html");
		}
	}
	
	/**
	 * Dismisses first and hands the same callback to CSLogin, so whichever dialog finishes the
	 * login reports to one listener.
	 */
	private void acLogin(){
		this.dismiss();
		CSLogin login = new CSLogin(getContext()); 
		login.setCallback(mCallback);
		login.show();
	}

	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		// The number is sent as typed, even when empty. The request shares the login endpoint and
		// differs by send_captcha instead of captcha.
		String phoneNumber = mEtphoneNumber.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("cellphone", "1");
		params.put("return_json", "1");
		params.put("send_captcha", "1");
		params.put("username", phoneNumber);
		params.put("client", "android");
		JHttpClient.post(getContext(), Constant.PHONE_LOGIN, params, Response.class,
				new ProgressDataCallback<Response>(new DefaultHttpProgress(getContext(), "正在下发验证码...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, Response data) {
						// The server message is shown for any parsed response, whether or not the
						// code was sent.
						CommonUtil.showMessage(getContext(), data.getMsg());
					}
				});
		LogUtil.e("获取验证码", "http://s.provider.example/api/register.php?" + params);

	}

	/**
	 * 提交手机号注册
	 * 
	 */
	private void mobileLogin() {
		String validateCode = mEtValidate.getText().toString().trim();
		final String deviceModel = Build.MODEL; // 手机型号
		final String os = "Android " + Build.VERSION.RELEASE;  // 系统版本
		final String netWorkType = NetWorkUtil.getNetworkType(getContext());  // 网络状态
		final String referer_ex = StatisticsManager.getReferer(getContext()); 
		final String ad_param = StatisticsManager.getAdParam(getContext());
		String appId = AppUtil.getMetaValue(getContext(), "app_id");
		// Only the code is checked locally; an empty phone number still reaches the server.
		if (TextUtils.isEmpty(validateCode)) {
			CommonUtil.showMessage(getContext(), "请输入验证码");
		} else {
			final String phoneNumber = mEtphoneNumber.getText().toString()
					.trim();
			device_imei = CommonUtil.getMobileIMIE(getContext());
			RequestParams params = new RequestParams();
			params.put("cellphone", "1");
			params.put("return_json", "1");
			params.put("device_imei", device_imei);
			params.put("username", phoneNumber);
			params.put("captcha", validateCode);
			params.put("client", "android");
			params.put("platform", 3);
			params.put("device_model", deviceModel);
			params.put("device_os", os);
			params.put("device_network", netWorkType);
			params.put("referer_ex", referer_ex);
			params.put("ad_param", ad_param);
			params.put("app_id", appId);
			params.put("client", "android");
			// A persistent cookie store is installed before posting, so cookies from the login
			// response are kept for later requests.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getContext());
			JHttpClient.setCookieStore(myCookieStore);
			JHttpClient.post(getContext(), Constant.PHONE_LOGIN, params, LoginResponse.class,
					new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(getContext(), "正在登录...")) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
							// Any status other than "0" reports onFailure to the callback and
							// shows the server's message.
							if(data.getStatus().equals("0")){
								if (mCallback != null) {
									// The username in the response is replaced with the typed
									// number before it is serialized and passed on.
									data.setUsername(phoneNumber);
									String sessionId = data.getSession_id();
									data.setSessionId(sessionId);
									cache.put("sessionId", sessionId);
									SharedPreferenceUtil.savePreference(getContext(), "sessionId", sessionId);
									SharedPreferenceUtil.savePreference(getContext(), "token", data.getToken());
									SharedPreferenceUtil.savePreference(getContext(), "timestamp", "" + data.getTimestamp());
									SharedPreferenceUtil.savePreference(getContext(), "loginInfo", new Gson().toJson(data));
									mCallback.onSuccess(SPSDKStatusCode.SUCCESS, data);
								}
								// Set even when no callback is registered.
								ACache.get(getContext()).put("sign", "1");
								// Reads the phone field synchronously before the dialog is
								// dismissed; the encrypted save completes later in its own
								// callback.
								saveAutoLoginAccount();
								// Dismissed before the success dialogs are created, so they appear
								// on their own.
								dismiss();
								login_success();
								toast_success();
							}
							else{
								// 登录失败
								if (mCallback != null) {
									mCallback.onFailure();
								}
								CommonUtil.showMessage(getContext(), data.getMsg());
							}
						}
					});
			LogUtil.e("手机号注册","http://s.provider.example/api/register.php?" + params);
		}
	}
	
	/**
	 * Called only after the welcome dialog closes on its timer.
	 */
	private void showFloatMenu(){
		FloatMenuManager floatMenuManager = FloatMenuManager.getInstance();
		floatMenuManager.showFloatMenu(getContext(), 0, 0);	
	}
	
	private void login_success(){
	    final String username = mEtphoneNumber.getText().toString().trim();
		final LoginSuccessDialog login_success = new LoginSuccessDialog(this.getContext(), new OnDialogListener() {
			@Override
			public void onImageClick(View view) {

			}
		}, username);
		login_success.show();
		// The interval equals the duration, so onFinish fires after 3000 ms. If the user already
		// closed the dialog, isShowing is false and the float menu is not shown.
		CountDownTimer countDownTimer = new CountDownTimer(3000, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (login_success.isShowing()) {
					login_success.dismiss();
					showFloatMenu();
				}
			}
		};
		countDownTimer.start();
	}
	
	private void toast_success(){
		final ToastSuccessDialog toast_success = new ToastSuccessDialog(this.getContext(), new OnDialogListener() {
			@Override
			public void onImageClick(View view) {

			}
		});
		toast_success.show();
		// Same pattern as the welcome dialog, closing the toast after 1000 ms without any
		// follow-up.
		CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (toast_success.isShowing()) {

					toast_success.dismiss();
				}
			}
		};
		countDownTimer.start();
	}
	

	@Override
	protected void findViewById() {
		// Views are resolved by layout name; the code-request control is a Button even though its
		// id starts with txt_.
		mEtValidate = (EditText) findViewById(ResourceUtil.getId(getContext(),
				"et_login_code"));
		mEtphoneNumber = (EditText) findViewById(ResourceUtil.getId(getContext(),
				"et_login_phone"));
		mBtnLogin = (Button) findViewById(ResourceUtil.getId(getContext(),
				"btn_login_phone"));
		mBtnValidateCode = (Button) findViewById(ResourceUtil.getId(getContext(),
				"txt_login_forget_code"));
		mLogin = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_login"));
		mAgreement = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_login_register"));
	}

	@Override
	protected void processLogic() {
		// Prefills the form before the show listener can call login(), which reads savedPassword
		// and the phone field.
		initAccount(mLastLoginAccount);
	}

	/**
	 * Recursion goes at most one level, because the fallback call always passes a non-null
	 * account.
	 */
	private void initAccount (Account lastLoginAccount) {
		if (lastLoginAccount != null) {
			String username = lastLoginAccount.getUserName();
			// Only the username is shown; the password is kept for the auto-login request.
			savedPassword = lastLoginAccount.getPassword();
			mEtphoneNumber.setText(username);
		} else {
			Account account = CommonUtil.getLastLoginAccount();
			if (account != null) {
				initAccount(account);
			}
		}
	}

	@Override
	protected void setListener() {
		mBtnLogin.setOnClickListener(this);
		mBtnValidateCode.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mEtValidate.setOnClickListener(this);
        mEtValidate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps etcode equal to the current code text after every edit.
				etcode = s.toString();
			    }
		});
        
        // Auto-login runs when the dialog becomes visible, so the prefilled username and
        // savedPassword are already set.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (mIsAutoLogin) {
					login();
				}
			}
		});
	}
	
	private void saveAutoLoginAccount() {
		final String phoneNumber = mEtphoneNumber.getText().toString().trim();
		// Fetches server time first; on failure nothing is saved, and any credential stored
		// earlier stays unchanged.
		JHttpClient.get(Constant.TIME, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String device_imei = CommonUtil.getMobileIMIE(getContext());
				String key = "YOUR_AES_KEY_16B";
				// The plaintext joins the IMEI and the raw time response with a pipe; for example,
				// IMEI 123 and response T give "123|T".
				String res = device_imei + "|" + responseString;
				password = Security.encrypt(res, key);
				// The same number and credential are saved under three labels, so lookups by any
				// of them find this account.
				CommonUtil.saveLoginAccount(getContext(), phoneNumber, password, "cslogin");
				CommonUtil.saveLoginAccount(getContext(), phoneNumber, password, "mobilelogin");
				CommonUtil.saveLoginAccount(getContext(), phoneNumber, password, "csloginhistory");
			}
		});

	}
	/**
	 * Posts to the account login endpoint with do=login, sending savedPassword, which stays null
	 * if no account was prefilled.
	 */
	private void login() {
		final String phoneNumber = mEtphoneNumber.getText().toString().trim();
		mEtValidate.getText().toString().trim();
		String device_imei = CommonUtil.getMobileIMIE(getContext());
		RequestParams params = new RequestParams();
		params.put("do", "login");
		params.put("return_json", "1");
		params.put("device_imei", device_imei);
		params.put("username", phoneNumber);
		params.put("client", "android");
		params.put("password", savedPassword);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getContext());
		JHttpClient.setCookieStore(myCookieStore);
		
		JHttpClient.post(getContext(), Constant.AO_LOGIN, params, LoginResponse.class,
				new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(getContext(), "正在登录...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
						LogUtil.e("返回码",data.getStatus());
						// Unlike mobileLogin, a failure here only shows the message and never
						// calls onFailure.
						if(data.getStatus().equals("0")){
							if (mCallback != null) {
								data.setUsername(phoneNumber);
								String sessionId = data.getSession_id();
								data.setSessionId(sessionId);
								cache.put("sessionId", sessionId);
								SharedPreferenceUtil.savePreference(getContext(), "sessionId", sessionId);
								SharedPreferenceUtil.savePreference(getContext(), "token", data.getToken());
								SharedPreferenceUtil.savePreference(getContext(), "timestamp", "" + data.getTimestamp());
								SharedPreferenceUtil.savePreference(getContext(), "loginInfo", new Gson().toJson(data));
								mCallback.onSuccess(SPSDKStatusCode.SUCCESS, data);
							}
							cache.put("sign", "1");
							// Captures cookies the response left in the persistent store, as a
							// header-style string for later use.
							cache.put("cookie",getCookieText());
						    dismiss();
						    login_success();
						    toast_success();
					    }
						else{
							CommonUtil.showMessage(getContext(), data.getMsg());
						}
					}
				});
		// The request parameters carry the stored password, so only the endpoint is logged
		LogUtil.e("手机号自动登录","http://s.provider.example/login.php");
	}
	
	/**
	 * Builds "name=value;" pairs, skipping cookies with an empty name or value. For example, a=1
	 * and b="" give "a=1;". It also hands the full list to Util.setCookies.
	 */
	private String getCookieText(){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getContext());
		List<Cookie> cookies = myCookieStore.getCookies();

		LogUtil.d("","cookies.size() = " + cookies.size());

		Util.setCookies(cookies);

		for (Cookie cookie : cookies) {
			Log.d("", cookie.getName());
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}

		return sb.toString();
	}

	@Override
	protected void loadLayout() {
		// The layout is looked up by name, as the view ids are.
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_login_phone"));
	}

	/**
	 * Must be called before processLogic runs for the account to prefill the form.
	 */
	public void setLastLoginAccount(Account lastLoginAccount){
		mLastLoginAccount = lastLoginAccount;
	}
	
}
