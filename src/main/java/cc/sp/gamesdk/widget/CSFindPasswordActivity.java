/*
 * A screen offering two recovery paths: the forgot-password image starts FindPasswordActivity with
 * the user name from the launch intent, and the forgot-name image opens AccountFindFragment; the
 * back image finishes the screen. mUserName is read from the intent in getExtraParams, and
 * whatever it holds at click time is what gets forwarded.
 */
package cc.sp.gamesdk.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.ui.AccountFindFragment;
import cc.sp.gamesdk.ui.BaseActivity;
import cc.sp.gamesdk.ui.FindPasswordActivity;
import cc.sp.gamesdk.util.AppManager;
import cc.sp.gamesdk.util.ResourceUtil;

public class CSFindPasswordActivity extends BaseActivity {

	private ImageView mImgBack, mfindacc, mfindpwd;
	private String mUserName;
	private TextView mTitleTextFindPw;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "im_forget_password")) {
			ForgetPassword();
		} else if (v.getId() == ResourceUtil.getId(this, "im_forget_name")) {
			ForgetAccess();
		} else if (v.getId() == ResourceUtil.getId(this, "img_findpwd_back")) {
			finish();
		}
	}

	private void ForgetAccess() {
		// Unlike the password path, this screen stays open underneath the new one.
		Intent forgetacc = new Intent(CSFindPasswordActivity.this, AccountFindFragment.class);
		startActivity(forgetacc);
	}

	private void ForgetPassword() {
		// This screen is finished through AppManager before the new one starts, so going back from
		// the password screen does not land here.
		AppManager.getInstance().finish(CSFindPasswordActivity.this);
		Intent forgetpwd = new Intent(CSFindPasswordActivity.this, FindPasswordActivity.class);
		// The extra is read under username and forwarded under userName; the two keys differ in
		// case.
		forgetpwd.putExtra("userName", mUserName);
		forgetpwd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(forgetpwd);
	}

	@Override
	protected void findViewById() {
		mfindpwd = (ImageView) findViewById(ResourceUtil.getId(this, "im_forget_password"));
		mfindacc = (ImageView) findViewById(ResourceUtil.getId(this, "im_forget_name"));
		mImgBack = (ImageView) findViewById(ResourceUtil.getId(this, "img_findpwd_back"));
		mTitleTextFindPw = (TextView) findViewById(ResourceUtil.getId(this, "title_text_find_pw"));

	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil.getLayoutId(this, "cs_forgetpassword"));
	}

	@Override
	protected void processLogic() {
		// The dialog type is fixed to 3
		switch (3) {
		case 1:
			mTitleTextFindPw.setText(ResourceUtil.getStringId(this, "qr_game"));
			break;
		case 2:
			mTitleTextFindPw.setText("");
			break;
		case 3:
			mTitleTextFindPw.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		mfindacc.setOnClickListener(this);
		mfindpwd.setOnClickListener(this);
		mImgBack.setOnClickListener(this);

	}

	@Override
	protected void getExtraParams() {
		// Null when the launching intent carries no such extra.
		mUserName = getIntent().getStringExtra("username");
	}

}
