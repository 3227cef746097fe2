/*
 * Runs password recovery by bound email. The user enters a username; the fragment asks the server
 * for the address bound to it, has a code sent there, checks the code the user types, and then
 * sets the new password. Every request posts to the same endpoint with do=email and a step value
 * (2, 3, 4, 6) marking the stage, and a reply status of "0" means success. After a successful
 * change the fragment stores the new credentials, broadcasts them inside the app, opens an
 * auto-login dialog and finishes the host activity.
 */
package cc.sp.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.sp.gamesdk.account.OnDialogListener;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.BindEmailNumberResponse;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.response.Response;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.text.dialog.LoginSuccessDialog;
import cc.sp.gamesdk.text.dialog.ToastSuccessDialog;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.AutoLoginDialog;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.gamesdk.widget.FloatMenuManager;

import org.apache.http.Header;

public class EmailFragment extends BaseFragment {
	private EditText mEtUserName; // 用户名
	private EditText mEtValidateCode; // 验证码
	private Button mBtnValidateCode; // 获取验证码按钮
	private Button mBtnSubmit; // 验证并修改密码按钮
	private EditText mEtNewPassword; // 新密码
	/**
	 * Username the recovery is for: first taken from the "userName" argument, then replaced by the
	 * field's trimmed text when a code is requested. modifyPassword and login use it afterwards.
	 */
	private String mUserName;
	/**
	 * Passed to initAccount by processLogic; when it is null, initAccount falls back to the last
	 * stored login.
	 */
	private Account mLastLoginAccount;
	/**
	 * Set by initAccount; stays null when no account is given and the last stored one is missing
	 * or has an empty password.
	 */
	private String userName;
	private String password;
	/**
	 * Mailbox login page chosen by email domain in getValidateCode; the same value is cached under
	 * the "email" key that the account link opens.
	 */
	private String memail;
	/**
	 * Handed to the auto-login dialog as its result callback.
	 */
	private SPCallback<LoginResponse> mCallback;

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked id with an id resolved from its resource name at click
		// time.
		if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_emailfindpwd_validatecode")) {
			getValidateCode();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_emailfindpwd_submit")) {
			submit();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "cs_service"))  {			
				// Opens the fixed support page in a web view, titled with the txt_appeal string.
				CommonWebView.startCommonWebView(getActivity(), 
						getString(ResourceUtil.getStringId(getContext(), "txt_appeal")),
						Constant.KEFU_URL,"SPApi");	
		}else if (v.getId() == ResourceUtil.getId(getContext(), "cs_account"))  {
			// Opens the page cached under "email" by an earlier bound-email lookup;
			// getValidateCode hides this link when the domain has no known page.
			ACache in = ACache.get(getActivity());			
				CommonWebView.startCommonWebView(getActivity(), 
						getString(ResourceUtil.getStringId(getContext(), "txt_email")),
						in.getAsString("email"));	
		}
	}

	private RelativeLayout mllyemailfind;
	private RelativeLayout mllyemailfind1;
	private TextView mTxtprompt;
	private TextView mTxtaccount;
	private TextView mService;
	private TextView mTxtchoice;
	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		// Kept in the field rather than a local, so the later password change and auto-login act
		// on the username used here.
		mUserName = mEtUserName.getText().toString().trim();
		boolean isUserNameCorrect = CommonUtil.isUserNameCorrect(mUserName);
		// Invalid names stop here and no request is sent; the message states the rule of 4-20
		// letters, digits or underscores.
		if (!isUserNameCorrect) {
			CommonUtil.showMessage(getActivity(), "用户名4-20位字母 数字 下划线");
			return;
		}

		RequestParams params = new RequestParams();
		// Step 2 asks for the email bound to this username; steps 3, 4 and 6 follow in
		// sendValidateCodeToEmail, submit and modifyPassword.
		params.put("do", "email");
		params.put("step", "2");
		params.put("username", mUserName);
		JHttpClient.post(getActivity(), Constant.FIND_EMAIL_PASSWORD, params,
				BindEmailNumberResponse.class,
				new ProgressDataCallback<BindEmailNumberResponse>(
						new DefaultHttpProgress(getActivity(), "正在获取绑定的手机号码..")) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BindEmailNumberResponse data) {
						String code = data.getStatus();
						LogUtil.e("code", code);
						// "0" means an email is bound; any other status shows the alternate panel
						// instead.
						if (data.getStatus().equals("0")) {
							// 获取绑定邮箱成功，按邮箱域名缓存对应的邮箱登录地址
							String email = data.getEmail();
							ACache in = ACache.get(getActivity());
							String domain = email.split("\\@")[1];
							LogUtil.e("domain", domain);
							// The link is shown here and hidden again in the final else, so it
							// stays visible only for the domains listed below, each of which
							// caches its login page under "email".
							mTxtaccount.setVisibility(View.VISIBLE);
								if (domain.equals("qq.com")) {
									memail = "https://mail.qq.com/" ;
									in.put("email", memail);
								}else if (domain.equals("163.com")){
									memail = "http://mail.163.com/" ;
									in.put("email", memail);
								}else if (domain.equals("sina.com")){
									memail = "https://mail.sina.com.cn/" ;
									in.put("email", memail);		
								}else if (domain.equals("139.com")){
									memail = "https://mail.10086.cn/" ;
									in.put("email", memail);		
								}else if (domain.equals("sohu.com")){
									memail = "http://mail.sohu.com/" ;
									in.put("email", memail);
								}else if (domain.equals("189.cn")){
									memail = "https://webmail30.189.cn/w2/" ;
									in.put("email", memail);
								}else if (domain.equals("126.com")){
									memail = "http://mail.126.com/" ;
									in.put("email", memail);
								}else if (domain.equals("tom.com")){
									memail = "http://web.mail.tom.com/" ;
									in.put("email", memail);
								}else if (domain.equals("aliyun.com")){
									memail = "https://mail.aliyun.com/" ;
									in.put("email", memail);
								}else if (domain.equals("foxmail.com")){
									memail = "http://www.foxmail.com/" ;
									in.put("email", memail);
								}else if (domain.equals("yeah.net")){
									memail = "http://www.yeah.net/" ;
									in.put("email", memail);
								}else if (domain.equals("21cn.com")){
									memail = "http://mail.21cn.com/w2/" ;
									in.put("email", memail);
								}else if (domain.equals("2980.com")){
									memail = "https://www.2980.com/login.aspx" ;
									in.put("email", memail);
								}else if (domain.equals("wo.cn")){
									memail = "https://mail.wo.cn/mail/login.action" ;
									in.put("email", memail);
								}else if (domain.equals("188.com")){
									memail = "http://www.188.com/" ;
									in.put("email", memail);
								}else {
									// Unlisted domain: memail and the cached "email" value keep
									// whatever an earlier lookup stored.
									mTxtaccount.setVisibility(View.GONE);									
								}
							
							// Step 3 starts only after step 2 succeeds; the prompt below is set
							// before step 3 replies, so it does not confirm delivery.
							sendValidateCodeToEmail();
							mllyemailfind.setVisibility(View.VISIBLE);
							mTxtprompt.setText("验证码已发送至您的邮箱" + email);
						} else {							
							// No bound email: shows the panel that points the user to other
							// recovery methods.
							mllyemailfind1.setVisibility(View.VISIBLE);						
							mTxtchoice.setText("您的账号没有进行邮箱绑定，请使用其他方式找回！");
							CommonUtil.showMessage(getActivity(), "没有绑定邮箱");
						}
					}

				});
		// Logs the encoded parameters right after the request is queued, before any reply arrives.
		LogUtil.e("修改密码验证码", "https://sdk.example/getpass.php?"
				+ params.getParamString());
	}

	/**
	 * 给绑定的邮箱发送验证码
	 */
	private void sendValidateCodeToEmail() {
		RequestParams params = new RequestParams();
		params.put("do", "email");
		// Sends only do and step; unlike step 2, no username goes with it.
		params.put("step", "3");
		JHttpClient.post(getActivity(), Constant.FIND_EMAIL_PASSWORD, params,
				Response.class,
				new ProgressDataCallback<Response>(new DefaultHttpProgress(
						getActivity(), "正在下发验证码...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							Response data) {
						// Shows the server's message whatever the status.
						CommonUtil.showMessage(getActivity(), data.getMsg());
					}
				});
	}

	/**
	 * 修改密码（第二步：修改密码）
	 */
	private void modifyPassword() {
		// Reached only from submit's success path, so the password is checked after the code was
		// accepted; an invalid one means submitting again, which repeats step 4.
		final String newPassword = mEtNewPassword.getText().toString().trim();
		boolean isPasswordCorrect = CommonUtil.isPasswordCorrect(newPassword);
		if (!isPasswordCorrect) {
			CommonUtil.showMessage(getActivity(), "密码6-20位字母 数字 下划线");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("do", "email");
		params.put("step", "6");
		// The form has one password field, so the same value goes as both password and
		// confirmation.
		params.put("password", newPassword);
		params.put("password2", newPassword);
		JHttpClient.post(getActivity(), Constant.FIND_EMAIL_PASSWORD, params,
				Response.class,
				new ProgressDataCallback<Response>(new DefaultHttpProgress(
						getActivity(), "正在修改密码...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							Response data) {
						if (data.getStatus().equals("0")) { // 修改成功
							// Stores the new password locally under the "cslogin" tag before
							// notifying others.
							CommonUtil.updateLoginAccount(mUserName,
									newPassword, "cslogin");
							Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
							// 通知刷新登录帐号
							Intent intent = new Intent(
									"com.cs.csgamesdk.modifypasswordreceiver");
							// Limiting the broadcast to this package keeps the new password from
							// reaching receivers in other apps.
							intent.setPackage(getActivity().getPackageName());
							intent.putExtra("userName", mUserName);
							intent.putExtra("password", newPassword);
							getActivity().sendBroadcast(intent);
							// 用新密码自动登录
							login(newPassword);
							getActivity().finish();
						} else {
							CommonUtil.showMessage(getActivity(), data.getMsg());
						}
					}
				});
		LogUtil.e("修改密码", "https://sdk.example/getpass.php");
	}

	/**
	 * 登录方法
	 */
	private void login(String password) {
		// Pairs mUserName with the new password; AutoLoginDialog signs in with it and reports to
		// mCallback.
		Account account = new Account(mUserName, password);

		AutoLoginDialog dialog = new AutoLoginDialog(getActivity());
		dialog.setLastLoginAccount(account);
		dialog.setCallback(mCallback);
		dialog.show();
	}

	private void floatMenuManager() {
		FloatMenuManager floatMenuManager = FloatMenuManager.getInstance();
		floatMenuManager.showFloatMenu(getActivity(), 0, 0);
	}

	// 显示登录成功界面
	private void login_success() {
		final String user = mEtUserName.getText().toString().trim();

		final LoginSuccessDialog login_success = new LoginSuccessDialog(
				getActivity(), new OnDialogListener() {

					@Override
					public void onImageClick(View view) {

					}
				}, user);
		login_success.show();

		CountDownTimer timer = new CountDownTimer(3000, 3000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (login_success.isShowing()) {
					login_success.dismiss();
					floatMenuManager();// 显示悬浮窗
				}
			}
		};
		timer.start();
	}

	private void toast_success() {

		// Same pattern with a 1000 ms timer; a dialog the user already closed is left alone.
		final ToastSuccessDialog toast_success = new ToastSuccessDialog(
				getActivity(), new OnDialogListener() {

					@Override
					public void onImageClick(View view) {

					}
				});
		toast_success.show();

		CountDownTimer timer = new CountDownTimer(1000, 1000) {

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
		timer.start();
	}

	/**
	 * 提交（第一步：校验验证码）
	 */
	private void submit() {
		final String validateCode = mEtValidateCode.getText().toString().trim();
		// An empty code is rejected locally without a request.
		if (TextUtils.isEmpty(validateCode)) {
			CommonUtil.showMessage(getActivity(), "请输入验证码");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("do", "email");
		params.put("step", "4");
		// Step 4 checks the typed code; the client does not verify that a code was requested
		// first.
		params.put("captcha", validateCode);
		JHttpClient.post(getActivity(), Constant.FIND_EMAIL_PASSWORD, params,
				Response.class,
				new ProgressDataCallback<Response>(new DefaultHttpProgress(
						getActivity(), "正在校验验证码...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							Response data) {
						// 校验成功
						if (data.getStatus().equals("0")) {
							// 校验通过后修改密码
							modifyPassword();
							// Returns so that the server message is shown only on failure.
							return;
						}
						CommonUtil.showMessage(getActivity(), data.getMsg());
					}
				});
	}

	@Override
	protected void findViewById() {
		// Views are found by resource name, so each id string must match the layout's names
		// exactly.
		mEtUserName = (EditText) findViewById(ResourceUtil.getId(getContext(),
				"et_emailfindpwd_username"));
		mEtValidateCode = (EditText) findViewById(ResourceUtil.getId(
				getContext(), "et_emailfindpwd_validatacode"));
		mBtnValidateCode = (Button) findViewById(ResourceUtil.getId(
				getContext(), "btn_emailfindpwd_validatecode"));
		mBtnSubmit = (Button) findViewById(ResourceUtil.getId(getContext(),
				"btn_emailfindpwd_submit"));
		mEtNewPassword = (EditText) findViewById(ResourceUtil.getId(
				getContext(), "et_emailfindpwd_newpwd"));
		mService = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"cs_service"));
		mTxtprompt = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"cs_emailfind_prompt"));
		mTxtaccount = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"cs_account"));
		mTxtchoice = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"cs_choice"));
		mllyemailfind = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(),
				"cs_ly_emailfind"));
		mllyemailfind1 = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(),
				"cs_ly_emailfind1"));
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(),
				"cs_fm_emailfind"));
	}

	@Override
	protected void processLogic() {
		// Prefills the username from the arguments; a null value leaves the field empty.
		mEtUserName.setText(mUserName);
		initAccount(mLastLoginAccount);

	}

	/**
	 * Recurses at most once: the stored account is passed back only when it has a non-empty
	 * password, and that call takes the non-null branch.
	 */
	private void initAccount(Account account) {
		if (account != null) {
			userName = account.getUserName();
			password = account.getPassword();
		} else {
			account = CommonUtil.getLastLoginAccount();
			if (account == null || TextUtils.isEmpty(account.getPassword())) {
			} else {
				initAccount(account);
			}
		}
	}

	@Override
	protected void setListener() {
		// All four clickable views go to onClick, which tells them apart by id.
		mBtnSubmit.setOnClickListener(this);
		mBtnValidateCode.setOnClickListener(this);
		mService.setOnClickListener(this);
		mTxtaccount.setOnClickListener(this); 
	}

	@Override
	protected void getExtraParams() {
		// getArguments is null when the fragment was created without a Bundle; mUserName then
		// stays null.
		Bundle extras = getArguments();
		if (extras != null) {
			mUserName = extras.getString("userName");
		}
	}
}
