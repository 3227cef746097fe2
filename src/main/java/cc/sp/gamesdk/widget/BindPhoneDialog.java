/*
 * Full-screen dialog that binds a phone number in two steps. getValidateCode checks the number,
 * disables the code button and posts step 1; on success it starts a 60-second countdown. bindPhone
 * posts step 2 with the number, the code and unbind=0. On status "0" it broadcasts
 * BIND_PHONE_RECEIVER with the number, then closes and shows CSSafetyResult. During the countdown,
 * a Timer thread decrements remain and messages the handler, which updates the button on the
 * handler's thread. dismiss cancels any running timer.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.Response;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class BindPhoneDialog extends BaseDialog {
	private TextView mTxtUserName;
	private EditText mEtphoneNumber;
	private EditText mEtValidate;
	private Button mBtnBind;
	private Button mBtnValidateCode;
	private ImageView mImgBack;

	/**
	 * Kept for launching the service web view from the click handler.
	 */
	private Context mContext;

	public BindPhoneDialog(Context context) {
		super(context, true);
		mContext = context;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == ResourceUtil.getId(getContext(), "btn_bindphone_bind")) {
			bindPhone();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "btn_bindphone_validatecode")) {
			getValidateCode();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "img_bindphone_back")) {
			dismiss();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "cs_server")) {
			// The selector is the constant 3, so the SPECIAL_KEFU_URL branch runs.
			switch (3) {
			case 0:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.KEFU_URL, "SPApi");
				break;
			case 1:
			case 2:
			case 3:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			default:
				break;
			}
		}
	}
	private TextView cs_server;
	private Handler handler;
	private Timer timer;
	/**
	 * Seconds left in the countdown. The Timer thread writes it and the handler reads it.
	 */
	private int remain;

	private void getValidateCode() {
		String phoneNumber = mEtphoneNumber.getText().toString().trim();
		// The number is checked before anything is sent, so an invalid number leaves the button
		// enabled.
		if (!CommonUtil.isPhoneNumber(phoneNumber)) {
			CommonUtil.showMessage(getContext(), "手机号码格式不正确");
		} else {
			RequestParams params = new RequestParams();
			params.put("do", "bind_cellphone");
			params.put("step", "1");
			params.put("cellphone", phoneNumber);
			// The button is disabled before the request, so repeated taps can't send again.
			// onFailure enables it again; on success the countdown enables it.
			mBtnValidateCode.setEnabled(false);
			JHttpClient.post(getContext(), Constant.USER_SECURITY, params, Response.class,
					new ProgressDataCallback<Response>(new DefaultHttpProgress(getContext(), "正在下发验证码...")) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, Response data) {
							CommonUtil.showMessage(getContext(), data.getMsg());

							// The first task runs at once (delay 0), so the button shows 59S
							// first. After 60 runs, remain reaches 0 and the handler stops the
							// timer.
							remain = 60;

							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									remain--;
									// Timer runs on its own thread, so the button is updated
									// through the handler instead of directly.
									handler.sendEmptyMessage(0x123);
								}
							}, 0, 1000);
							
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Exception throwable) {
							mBtnValidateCode.setEnabled(true);
							// Re-enables the button, then passes on to the base callback's failure
							// handling.
							super.onFailure(statusCode, headers, responseString, throwable);
						}
					});
		}
	}
	private void bindPhone() {
		String validateCode = mEtValidate.getText().toString().trim();
		// The code is checked for emptiness before the phone number is validated.
		if (TextUtils.isEmpty(validateCode)) {
			CommonUtil.showMessage(getContext(), "请输入验证码");
		} else {
			// final so the anonymous callback can put the number into the broadcast.
			final String phoneNumber = mEtphoneNumber.getText().toString().trim();
			if (!CommonUtil.isPhoneNumber(phoneNumber)) {
				CommonUtil.showMessage(getContext(), "手机号码格式不正确");
			} else {
				RequestParams params = new RequestParams();
				params.put("do", "bind_cellphone");
				params.put("step", "2");
				params.put("cellphone", phoneNumber);
				params.put("captcha", validateCode);
				params.put("unbind", "0");
				JHttpClient.post(getContext(), Constant.USER_SECURITY, params, Response.class,
						new ProgressDataCallback<Response>(new DefaultHttpProgress(getContext(), "正在绑定...")) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, Response data) {

								if (data.getStatus().equals("0")) {
									// 通知悬浮窗设置页刷新绑定的手机号
									Intent intent = new Intent(Constant.BIND_PHONE_RECEIVER);
									intent.putExtra("phoneNumber", phoneNumber);
									getContext().sendBroadcast(intent);
									dismiss();
									CSSafetyResult result = new CSSafetyResult(getContext(), "恭喜绑定手机成功");
									result.show();
								}
								// The server's message is shown for any status. On success it
								// appears after the result screen opens.
								CommonUtil.showMessage(getContext(), data.getMsg());

							}
						});
			}
		}
	}

	@Override
	protected void findViewById() {

		mTxtUserName = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_bindphone_username"));
		cs_server = (TextView) findViewById(ResourceUtil.getId(getContext(), "cs_server"));
		mEtValidate = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_bindphone_validate"));
		mEtphoneNumber = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_bindphone_phonenumber"));
		mBtnBind = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_bindphone_bind"));
		mBtnValidateCode = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_bindphone_validatecode"));
		mImgBack = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_bindphone_back"));
		// The handler is created during onCreate, so it binds to that thread's Looper, and it
		// exists before any countdown starts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x123:
					mBtnValidateCode.setText(remain + "S");
					// At 0 the timer is cancelled and the label reset, overwriting the "0S" set
					// just above.
					if(remain <= 0){
						timer.cancel();
						mBtnValidateCode.setEnabled(true);
						mBtnValidateCode.setText("获取验证码");
					}
					break;
				// Enables the button and restores its label without touching the timer.
				case 0x124:
					mBtnValidateCode.setEnabled(true);
					mBtnValidateCode.setText("获取验证码");
				default:
					break;
				}
			}
		};

	}

	@Override
	protected void processLogic() {
		Account lastLoginAccount = CommonUtil.getLastLoginAccount();
		if (lastLoginAccount != null) {
			mTxtUserName.setText(lastLoginAccount.getUserName());
		}

	}

	@Override
	protected void setListener() {
		mBtnBind.setOnClickListener(this);
		mBtnValidateCode.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		cs_server.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_bind_mobile"));
	}

	@Override
	public void dismiss() {
		// timer stays null until step 1 has succeeded at least once.
		if(timer!=null){
			timer.cancel();
		}
		super.dismiss();
	}
}
