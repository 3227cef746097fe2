/*
 * Shows the floating-button menu screen: a title chosen by the incoming menu index, the user's
 * name, avatar and bound phone, and a three-page pager kept in step with a radio group.
 * processLogic registers a receiver for phone-binding broadcasts, starts and binds the download
 * service, then requests user info. Only a reply with status "0" builds the fragments and sets the
 * adapter, opening the page given by the index. onDestroy unbinds the service and unregisters the
 * receiver.
 */
package cc.sp.gamesdk.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.sp.gamesdk.adapter.RestoreFragmentPagerAdapter;
import cc.sp.gamesdk.download.service.DownloadService;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.UserInfoResponse;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.imageloader.ImageLoader;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FloatButtonOptionsActivity extends BaseActivity {

	/**
	 * Page indices and the accepted values of the "float_menu_index" extra; they match the order
	 * in which initFragment adds the fragments, so 0 opens the account page.
	 */
	public static final int ACCOUNT_MANAGER = 0;
	public static final int GAME_SERVICE = 1;
	public static final int MORE_GAME = 2;

	private RadioGroup mGroup;
	private ViewPager mViewPager;
	private ImageView mImgHeadIcon;
	private TextView mTxtUserName;
	private TextView mTxtBindPhone;
	private ImageView mImgBack;
	private List<Fragment> mFragments;
	private int mFloatMenuIndex;
	private ImageLoader mLoader;
	private boolean mIsBindPhone;
	private TextView mTxtTitle;
	private DownloadService mService;
	private boolean mBound;
	private BindPhoneReceiver bindPhoneReceiver;

	/**
	 * True once a non-empty phone number has come from the user-info reply or from the binding
	 * broadcast; false until then.
	 */
	public boolean getIsBindPhone() {
		return this.mIsBindPhone;
	}

	// 绑定服务的时候创建一个类
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs asynchronously after bindService returns, so getService can return null until
			// the connection completes.
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
			if (binder != null) {
				mService = binder.getService();
			}
		}

	};

	/**
	 * When a broadcast with the binding action arrives, shows its phone number and marks the
	 * account bound; a broadcast without extras changes nothing.
	 */
	class BindPhoneReceiver extends BroadcastReceiver {
		public static final String TAG = "BindPhoneReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null && intent.getAction().equals("com.cs.csgamesdk.bindphonereceiver")){
				Bundle bundle = intent.getExtras();
				if(bundle!=null){
					String phoneNumber = bundle.getString("phoneNumber");
					mTxtBindPhone.setText(phoneNumber);
					mIsBindPhone = true;
				}
			}
		}

	}

	@Override
	protected void findViewById() {
		mTxtTitle = (TextView) findViewById("txt_floatoptions_title");
		mImgBack = (ImageView) findViewById("img_floatoptions_back");
		mImgHeadIcon = (ImageView) findViewById("img_floatoptions_head");
		mTxtUserName = (TextView) findViewById("txt_floatoptions_username");
		mTxtBindPhone = (TextView) findViewById("txt_floatoptions_bindphone");
		mGroup = (RadioGroup) findViewById("cs_floatoptions_rgroup");
		mViewPager = (ViewPager) findViewById("cs_floatoptions_vpager");
	}

	@Override
	public void onClick(View v) {
		if (v == mImgBack) {
			finish();
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil
				.getLayoutId(this, "cs_activity_floatoptions"));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

	}

	@Override
	protected void processLogic() {
		registerBindPhoneReceiver();
		startService();
		bindService();
		mLoader = new ImageLoader(mContext);
		// The title comes from mFloatMenuIndex, so getExtraParams must have run first; an index
		// outside 0 to 2 leaves the title unset.
		if (mFloatMenuIndex == ACCOUNT_MANAGER) {
			mTxtTitle.setText("账号管理");
		} else if (mFloatMenuIndex == GAME_SERVICE) {
			mTxtTitle.setText("游戏客服");
		} else if (mFloatMenuIndex == MORE_GAME) {
			mTxtTitle.setText("游戏群");
		}

		getUserInfo();
	}

	private void getUserInfo() {
		// For a QQ login the saved cookie is added as a request header before the user-info
		// request; a missing preference gives an empty string.
		Account account = CommonUtil.getLastLoginAccount();
		if (account != null
				&& account.getType().equals("qq_login")) {
			String qqCookie = (String) SharedPreferenceUtil.getPreference(
					mContext, "qqCookie", "");
			JHttpClient.addHeader("cookie", qqCookie);
		}
		JHttpClient.get(this, Constant.USER_INFO, null, UserInfoResponse.class,
				new ProgressDataCallback<UserInfoResponse>(
						new DefaultHttpProgress(mContext, "正在取得个人信息...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							UserInfoResponse data) {
						// Any status other than "0" leaves the header unfilled and the pager
						// without an adapter.
						if(data.getStatus().equals("0")){
							mTxtUserName.setText(data.getUsername());

							// Any value other than 1 counts as unbound. With 1 but an empty phone
							// number, the text is left as it was and mIsBindPhone becomes false.
							if (data.getBind_cellphone() != 1) {
								mTxtBindPhone.setText("未绑定手机号码");
							} else {
								String phoneNumber = data.getPhone();
								if (!TextUtils.isEmpty(phoneNumber)) {
									mTxtBindPhone.setText(phoneNumber);
									LogUtil.e("手机号码", phoneNumber);
								}
								mIsBindPhone = (TextUtils.isEmpty(phoneNumber) ? false: true);
							}
							mLoader.displayImage(data.getPhoto(), mImgHeadIcon);
	
							// mFragments must exist before the adapter is created, since getItem
							// and getCount read it.
							initFragment();
							FloatButtonPagerAdapter adapter = new FloatButtonPagerAdapter(
									getSupportFragmentManager());
							mViewPager.setAdapter(adapter);
							mViewPager.setCurrentItem(mFloatMenuIndex);
						}
					}
				});
	}

	private void initFragment() {
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new AccountManagerFragment());
		mFragments.add(new GameServiceFragment());
		mFragments.add(new MoreGameFragment());
	}

	@Override
	protected void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Assumes the radio group's children are in page order and at least as many as the
				// pages; page 2 checks the third child.
				mGroup.check(mGroup.getChildAt(position).getId());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button back to its child index, so a tap on the second button
				// shows page 1; together with onPageSelected this keeps both controls in step.
				mViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});

		mImgBack.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing bundle or key leaves the index at 0, the account page.
			mFloatMenuIndex = bundle.getInt("float_menu_index");
		}
	}

	private final class FloatButtonPagerAdapter extends
			RestoreFragmentPagerAdapter {

		public FloatButtonPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	/**
	 * The service is both started and bound, so unbinding in onDestroy does not stop it; only
	 * stopService ends it.
	 */
	public void startService() {
		Intent intent = new Intent(mContext, DownloadService.class);
		startService(intent);
	}

	public void stopService() {
		Intent intent = new Intent(mContext, DownloadService.class);
		stopService(intent);
	}

	/**
	 * Skips binding when a service is already connected. mBound keeps whether the system accepted
	 * the binding, so unBindService only unbinds what was bound.
	 */
	public void bindService() {
		if (mService == null) {
			Intent intent = new Intent(mContext, DownloadService.class);
			mBound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}

	public void unBindService() {
		// The flag is cleared first, so a second call does nothing.
		if (mBound) {
			mBound = false;
			mService = null;
			unbindService(conn);
		}
	}

	public DownloadService getService() {
		return mService;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unBindService();
		unRegisterBindPhoneReceiver();
	}

	private void registerBindPhoneReceiver() {
		if (bindPhoneReceiver == null) {
			bindPhoneReceiver = new BindPhoneReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cs.csgamesdk.bindphonereceiver");
			registerReceiver(bindPhoneReceiver, filter);
		}
	}

	private void unRegisterBindPhoneReceiver() {
		// The receiver is registered at most once per instance, because registerBindPhoneReceiver
		// creates it only while the field is null.
		if (bindPhoneReceiver != null) {
			unregisterReceiver(bindPhoneReceiver);
		}
	}
}
