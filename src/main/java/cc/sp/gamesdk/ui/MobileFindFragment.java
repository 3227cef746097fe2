/*
 * Recovers a password through the account's bound phone in four server steps posted to the same
 * address. Step 2 checks that the username has a bound phone, step 3 sends a code, step 4 checks
 * the entered code, and step 6 sets the new password. Each step is sent only after the previous
 * reply has status "0". After a code is sent, a Timer counts down 60 seconds, posting to a Handler
 * that updates the code button and finally re-enables it.
 */
package cc.sp.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.BindPhoneNumberResponse;
import cc.sp.gamesdk.http.response.Response;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.CommonWebView;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class MobileFindFragment extends BaseFragment {

	private Button mBtnSubmit;
	private Button mBtnValidateCode;
	private EditText mEtUserName;
	private EditText mEtValidateCode;
	private EditText mEtNewPassword;
	private String mUserName;
	private TextView mService;
	/**
	 * Created in findViewById, so it exists before any countdown tick posts to it.
	 */
	private Handler handler;
	/**
	 * Seconds left in the countdown; decremented on the Timer thread and read by the handler.
	 */
	private int remain;
	private Timer timer;

	@Override
	protected void findViewById() {
		mEtUserName = (EditText) findViewById(ResourceUtil
				.getId(getContext(), "et_mobilefindpwd_username"));
		mEtValidateCode = (EditText) findViewById(ResourceUtil
				.getId(getContext(), "et_mobilefindpwd_validatacode"));
		mBtnValidateCode = (Button) findViewById(ResourceUtil.getId(
				getContext(), "btn_mobilefindpwd_validatecode"));
		mBtnSubmit = (Button) findViewById(ResourceUtil.getId(getContext(),
				"btn_mobilefindpwd_submit"));
		mEtNewPassword = (EditText) findViewById(ResourceUtil.getId(
				getContext(), "et_mobilefindpwd_newpwd"));
		mService = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"cs_service"));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Tick message: shows the remaining seconds and, when they reach 0, stops the
				// Timer and restores the button.
				case 291:
					mBtnValidateCode.setText(remain + "S");
					if (remain == 0) {
						timer.cancel();
						mBtnValidateCode.setEnabled(true);
						mBtnValidateCode.setText("获取验证码");
					}
					break;
				// Restores the button without touching the Timer.
				case 292:
					mBtnValidateCode.setEnabled(true);
					mBtnValidateCode.setText("获取验证码");
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name on each click and compared with the clicked view's id.
		if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_mobilefindpwd_validatecode")) {
			getValidateCode();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_mobilefindpwd_submit")) {
			submit();
		}

		else if (v.getId() == ResourceUtil.getId(getContext(), "cs_service")) {
			// group is fixed at 3, so the case 3 branch runs and opens the special service URL in
			// a CommonWebView.
			int group = 3;
			switch (group) {
			case 0:
				CommonWebView.startCommonWebView(getActivity(),
						getString(ResourceUtil.getStringId(getContext(),
								"txt_appeal")), Constant.KEFU_URL, "SPApi");
				break;
			case 1:
				CommonWebView.startCommonWebView(getActivity(),
						getString(ResourceUtil.getStringId(getContext(),
								"txt_appeal")), Constant.SPECIAL_KEFU_URL,
						"SPApi");
				break;
			case 2:
				CommonWebView.startCommonWebView(getActivity(), getString(ResourceUtil.getStringId(getContext(), "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			case 3:
				CommonWebView.startCommonWebView(getActivity(), getString(ResourceUtil.getStringId(getContext(), "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			}
		}

	}

	private void getValidateCode() {
		// The trimmed text is kept in mUserName, which the final password step later uses, so
		// edits to the field after this point are not applied.
		mUserName = mEtUserName.getText().toString().trim();
		if (CommonUtil.isUserNameCorrect(mUserName)) {
			RequestParams params = new RequestParams();
			params.put("do", "cellphone");
			params.put("step", "2");
			params.put("username", mUserName);
			params.put("return_json", "1");
			params.put("no_code", "1");
			// Disabled before the request so repeated taps cannot send it twice. The button is
			// re-enabled on failure or when no phone is bound; otherwise it stays off until the
			// countdown ends.
			mBtnValidateCode.setEnabled(false);
			JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params,
					BindPhoneNumberResponse.class,
					new ProgressDataCallback<BindPhoneNumberResponse>(
							new DefaultHttpProgress(getActivity(), "正在获取绑定的手机号码..")) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								BindPhoneNumberResponse data) {
							String code = data.getStatus();
							LogUtil.e("code", code);
							if (data.getStatus().equals("0")) {
								sendValidateCodeToPhone();
								// With a period of 1000 ms and no initial delay, the first tick
								// runs at once and shows 59S; the 60th tick, about 59 seconds
								// later, brings remain to 0.
								remain = 60;
								timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										remain--;
										handler.sendEmptyMessage(291);
									}
								}, 0, 1000);
							} else {
								CommonUtil
										.showMessage(getActivity(), "没有绑定手机号");
								mBtnValidateCode.setEnabled(true);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Exception throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							mBtnValidateCode.setEnabled(true);
						}

					});
			// Logs a fixed address followed by the request parameters, including the username.
			LogUtil.e("修改密码验证码", "https://s.gamesdk.example/getpass.php" + params.getParamString());
		} else {
			CommonUtil.showMessage(getActivity(), "用户名4-20位字母 数字 下划线");
		}
	}

	private void sendValidateCodeToPhone() {
		RequestParams params = new RequestParams();
		params.put("do", "cellphone");
		params.put("step", "3");
		params.put("return_json", "1");
		JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params,
				Response.class, new ProgressDataCallback<Response>(
						new DefaultHttpProgress(getActivity(), "正在下发验证码...")) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							Response data) {
						CommonUtil.showMessage(getActivity(), "发送成功");
					}
				});
	}

	private void modifyPassword() {
		final String newPassword = mEtNewPassword.getText().toString().trim();
		// The new password is checked only after submit has had the code accepted; the same value
		// is sent as both password fields.
		boolean isPasswordCorrect = CommonUtil
				.isPasswordCorrect(newPassword);
		if (!isPasswordCorrect) {
			CommonUtil.showMessage(getActivity(), "密码6-20位字母 数字 下划线");
		} else {
			RequestParams params = new RequestParams();
			params.put("do", "cellphone");
			params.put("step", "6");
			params.put("password", newPassword);
			params.put("password2", newPassword);
			params.put("return_json", "1");
			JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params,
					Response.class, new ProgressDataCallback<Response>(
							new DefaultHttpProgress(getActivity(), "正在验证...")) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								Response data) {
							// On success the stored login account is updated, and a broadcast
							// limited to this app's package carries the username and new password
							// before the activity closes.
							if (data.getStatus().equals("0")) {
								CommonUtil.updateLoginAccount(mUserName,
										newPassword, "cslogin");

								Intent intent = new Intent(
										"com.cs.csgamesdk.modifypasswordreceiver");
								intent.setPackage(getActivity().getPackageName());
								intent.putExtra("userName", mUserName);
								intent.putExtra("password", newPassword);
								getActivity().sendBroadcast(intent);
								getActivity().finish();
							}
							// The server message is shown whether or not the change succeeded.
							CommonUtil.showMessage(getActivity(), " "
									+ data.getMsg() + " ");
						}
					});
			// The request parameters carry the new password, so only the address is logged
			LogUtil.e("修改密码", "https://s.gamesdk.example/getpass.php");
		}
	}

	private void submit() {
		String validateCode = mEtValidateCode.getText().toString().trim();
		// An empty code is rejected locally without a request.
		if (TextUtils.isEmpty(validateCode)) {
			CommonUtil.showMessage(getActivity(), "请输入验证码");
		} else {
			RequestParams params = new RequestParams();
			params.put("do", "cellphone");
			params.put("step", "4");
			params.put("captcha", validateCode);
			params.put("return_json", "1");
			JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params,
					Response.class, new ProgressDataCallback<Response>(
							new DefaultHttpProgress(getActivity(), "正在校验验证码...")) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								Response data) {
							if (data.getStatus().equals("0")) {
								modifyPassword();
							} else {
								CommonUtil.showMessage(getActivity(),
										data.getMsg());
							}
						}
					});
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(),
				"cs_fm_mobilefind"));
	}

	@Override
	protected void processLogic() {
		// Prefills the field with the username passed in the arguments, or leaves it empty when
		// none was given.
		mEtUserName.setText(mUserName);
	}

	@Override
	protected void setListener() {
		mBtnSubmit.setOnClickListener(this);
		mBtnValidateCode.setOnClickListener(this);
		mService.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			mUserName = arguments.getString("userName");
		}
	}
}
