/*
 * Full-screen dialog that binds an email address to the account. It shows the last login account's
 * user name and posts the typed email to USER_SECURITY with do=userinfo_up. A status of "0" closes
 * the dialog and opens a CSSafetyResult screen; any other status shows the server's message.
 * Clicks on the email field itself lead to no action.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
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
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;

import org.apache.http.Header;

public class BindEmailDialog extends BaseDialog {

	private TextView mTxtUserName;
	private EditText mEtemailNumber;
	private Button mBtnBind;
	private ImageView mImgBack;

	public BindEmailDialog(Context context) {
		// true makes BaseDialog size the window to the full screen metrics.
		super(context, true);
	}

	@Override
	public void onClick(View v) {

		// The email field has this listener too, but its clicks skip both branches.
		if (v.getId() != ResourceUtil.getId(getContext(), "et_bind_email")) {
			if (v.getId() == ResourceUtil.getId(getContext(), "btn_bindemail_bind")) {
				getValidateCode();
			} else if (v.getId() == ResourceUtil.getId(getContext(), "img_bindemail_back")) {
				dismiss();
			}
		}
	
	}

	private void getValidateCode() {
		// The trimmed text is sent as it is, with no format check in this method.
		String email = mEtemailNumber.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.put("do", "userinfo_up");
			params.put("email", email);
			// The response is parsed into Response. The progress view shows the binding message
			// while the request is in flight.
			JHttpClient.post(getContext(), Constant.USER_SECURITY, params, Response.class,
					new ProgressDataCallback<Response>(new DefaultHttpProgress(getContext(), "正在绑定中...")) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, Response data) {
							// Status "0" closes this dialog and shows the success screen; any
							// other status shows the server's message and keeps the dialog open.
							if (data.getStatus().equals("0")) {
								dismiss();
								CSSafetyResult result = new CSSafetyResult(getContext(),"恭喜绑定邮箱成功");
								result.show();
							} else {
								CommonUtil.showMessage(getContext(), data.getMsg());
							}
						}
					});
			// Logs the request parameters at error level after the post call returns. It has no
			// effect on the request.
			LogUtil.e("绑定邮箱", "http://api.sdk.example/users/users_do.php?" + params);
	}

	@Override
	protected void findViewById() {
		mTxtUserName = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_bindemail_username"));
		mEtemailNumber = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_bind_email"));
		mBtnBind = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_bindemail_bind"));
		mImgBack = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_bindemail_back"));

	}

	@Override
	protected void processLogic() {
		// A null account leaves the user-name view blank.
		Account lastLoginAccount = CommonUtil.getLastLoginAccount();
		if (lastLoginAccount != null) {
			mTxtUserName.setText(lastLoginAccount.getUserName());
		}
	}

	@Override
	protected void setListener() {
		mBtnBind.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		mEtemailNumber.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_bind_email"));
	}

}
