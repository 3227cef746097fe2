/*
 * Shows a splash dialog with the last account's user name and four progress dots, then hands over
 * to CSLogin. BaseDialog.onCreate calls processLogic, which starts a worker thread. That thread
 * sends a numbered message every 250 ms to the handler, which moves the checked dot and, at tick
 * PROGRESS_COUNT, opens CSLogin in auto mode. The cancel button opens CSLogin in manual mode
 * instead. Both paths go through dismiss, which sets the shared mCancel flag so the thread and the
 * handler both stop. setLastLoginAccount must be called before show, because processLogic reads
 * the account during onCreate.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.util.ResourceUtil;

public class AutoLoginDialog extends BaseDialog {

	private TextView mTxtTitle;
	private TextView mTxtUserName;
	private RadioGroup mRgpProgress;
	private Button mBtnCancel;
	private Account mLastLoginAccount;
	/**
	 * The UI thread writes this in dismiss and the worker loop reads it; volatile makes that write
	 * visible so the loop ends.
	 */
	private volatile boolean mCancel;
	private int[] mRbtnId;
	private SPCallback<LoginResponse> mCallback;
	/**
	 * This Handler binds to the thread that constructs the dialog, so the dialog must be built on
	 * a thread with a Looper. Each tick (arg1) checks the next progress dot; the tick numbered
	 * PROGRESS_COUNT closes this dialog and opens auto login, unless the dialog was already closed
	 * (cancel, or an earlier message).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mCancel) {
				return;
			}
			if (msg.arg1 < PROGRESS_COUNT) {
				// Twelve ticks cycle through the four dot ids. Tick 5, for example, gives 5 % 4 =
				// 1 and checks radio1.
				mRgpProgress.check(mRbtnId[msg.arg1 % mRbtnId.length]);
				return;
			}
			// dismiss sets mCancel, so later queued ticks return early and the handover runs only
			// once.
			dismiss();
			accessLoginDialog(true);
		}
	};

	public void setCallback(SPCallback<LoginResponse> mCallback) {
		this.mCallback = mCallback;
	}
	
	public AutoLoginDialog(Context context) {
		// This scale goes into BaseDialog's window sizing. With a screen 720 or more wide, the
		// base width is 420 × 0.71428573 = 300 dip.
		super(context, 0.71428573f);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_autologin_cancel")) {
			dismiss();
			// false opens CSLogin for manual login rather than auto login.
			accessLoginDialog(false);
		}
	}

	// 在外部调用后才会显示正确的提示
	public void setLastLoginAccount(Account lastLoginAccount) {
		this.mLastLoginAccount = lastLoginAccount;
	}

	@Override
	public void dismiss() {
		stopProgress();
		super.dismiss();
	}

	/**
	 * Builds a new CSLogin and passes on the mode flag, the callback from setCallback and the
	 * account from setLastLoginAccount. Either of the last two is null if its setter was never
	 * called.
	 */
	private void accessLoginDialog(boolean isAutoLogin) {
		CSLogin login = new CSLogin(getContext());
		login.setIsAutoLogin(isAutoLogin);
		login.setCallback(mCallback);
		login.setLastLoginAccount(mLastLoginAccount);
		login.show();
	}

	@Override
	protected void findViewById() {
		mTxtTitle = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_autologin_title"));
		mTxtUserName = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_autologin_username"));
		mRgpProgress = (RadioGroup) findViewById(ResourceUtil.getId(getContext(), "rgp_autologin_progress"));
		mBtnCancel = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_autologin_cancel"));
	}

	@Override
	protected void processLogic() {
		// The ids must be filled in before startProgress runs, because the handler indexes this
		// array on the first tick.
		mRbtnId = new int[] { ResourceUtil.getId(getContext(), "radio0"),
							  ResourceUtil.getId(getContext(), "radio1"),
							  ResourceUtil.getId(getContext(), "radio2"),
							  ResourceUtil.getId(getContext(), "radio3") };

		// With no account, the user-name view keeps whatever text the layout gives it.
		if (mLastLoginAccount != null) {
			mTxtUserName.setText(mLastLoginAccount.getUserName());
		}
		// Runs during onCreate, after findViewById has bound mRgpProgress, which the handler uses.
		startProgress();
	}

	private void startProgress() {
		// Each call starts a new thread, and each thread counts from 0 on its own.
		new Thread(new ProgressRunnable()).start();
	}

	private void stopProgress() {
		mCancel = true;
	}

	private class ProgressRunnable implements Runnable {
		int number = 0;

		@Override
		public void run() {
			// The flag is checked only between sends. A tick already queued when dismiss runs is
			// dropped by the handler's own check.
			while (!mCancel) {
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = number;
				handler.sendMessage(msg);
				try {
					// At 250 ms per tick, the message with arg1 = 12 is sent about 3000 ms after
					// the start.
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
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_login_autologin"));
	}

	/**
	 * This is the tick number that ends the splash. Ticks 0 to 11 only move the dots.
	 */
	public static final int PROGRESS_COUNT = 12;

}
