package cc.sp.gamesdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.util.ResourceUtil;

/**
 * Same splash flow as AutoLoginDialog, but it hands over to CSMobileLogin. It binds no views and
 * handles no clicks, so only the tick numbered PROGRESS_COUNT closes it.
 */
public class AutoMobileLogin extends BaseDialog {

	private Account mLastLoginAccount;
	private volatile boolean mCancel;
	private int[] mRbtnId;
	private SPCallback<LoginResponse> mCallback;
	/**
	 * The tick numbered PROGRESS_COUNT closes this dialog and opens mobile login in auto mode,
	 * unless it was already closed. It needs a Looper on the constructing thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mCancel || msg.arg1 < PROGRESS_COUNT) {
				return;
			}
			dismiss();
			accessLoginDialog(true);
		}
	};

	public void setCallback(SPCallback<LoginResponse> mCallback) {
		this.mCallback = mCallback;
	}

	public AutoMobileLogin(Context context) {
		super(context, 0.71428573f);
	}

	@Override
	public void onClick(View v) {
	
	}

	public void setLastLoginAccount(Account lastLoginAccount) {
		this.mLastLoginAccount = lastLoginAccount;
	}

	/**
	 * The stop flag is set before closing, so the tick loop ends.
	 */
	@Override
	public void dismiss() {
		stopProgress();
		super.dismiss();
	}

	private void accessLoginDialog(boolean isAutoLogin) {
		CSMobileLogin login = new CSMobileLogin(getContext());
		login.setIsAutoLogin(isAutoLogin);
		login.setCallback(mCallback);
		login.setLastLoginAccount(mLastLoginAccount);
		login.show();
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void processLogic() {
		startProgress();
	}

	private void startProgress() {
		new Thread(new ProgressRunnable()).start();
	}

	private void stopProgress() {
		mCancel = true;
	}

	private class ProgressRunnable implements Runnable {
		int number = 0;

		@Override
		public void run() {
			// Posts a message every 250 ms, starting immediately, until dismissed.
			while (!mCancel) {
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = number;
				handler.sendMessage(msg);
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				number++;
			}
		};
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_login_autologin"));
	}

	public static final int PROGRESS_COUNT = 12;

}
