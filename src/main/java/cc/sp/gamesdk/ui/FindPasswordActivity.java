/*
 * Hosts password recovery as two swipeable pages, built from MobileFindFragment and
 * QuestionFindFragment, with a radio group as the tab bar. Page changes and radio checks drive
 * each other both ways, using ids resolved by resource name. The username from the launching
 * intent is given to each page as its "userName" argument.
 */
package cc.sp.gamesdk.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cc.sp.gamesdk.util.ResourceUtil;

/**
 * 功能：找回密码
 */
public class FindPasswordActivity extends BaseActivity {
	
	/**
	 * Read from the launching intent's extras; null if absent, and forwarded as-is to each page.
	 */
	private String mUserName;
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private ImageView mImgBack; // 返回（退出）

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "img_findpwd_back")) {
			finish();
		}
	}
	
	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) findViewById(ResourceUtil.getId(this, "cs_vpager"));
		mRadioGroup = (RadioGroup) findViewById(ResourceUtil.getId(this, "cs_findpwd_rgroup"));
		mImgBack = (ImageView) findViewById(ResourceUtil.getId(this, "img_findpwd_back"));
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil.getLayoutId(this, "cs_activity_findpwd"));
	}

	@Override
	protected void processLogic() {
		// Orientation is set after the adapter, letting the screen follow the sensor in both
		// portrait and landscape.
		mViewPager.setAdapter(new FindPasswordPagerAdapter(getSupportFragmentManager()));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);// 支持横竖屏
	}

	@Override
	protected void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the matching button fires onCheckedChanged, which selects the page
				// already shown, so the round trip stops there.
				switch (position) {
				case 0:
					mRadioGroup.check(ResourceUtil.getId(FindPasswordActivity.this, "cs_findpwd_mobilefindpwd"));
					break;
				case 1:
					mRadioGroup.check(ResourceUtil.getId(FindPasswordActivity.this, "cs_findpwd_questionfindpwd"));
					break;

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == ResourceUtil.getId(FindPasswordActivity.this, "cs_findpwd_mobilefindpwd")) {
					mViewPager.setCurrentItem(0);	
				} else if (checkedId == ResourceUtil.getId(FindPasswordActivity.this, "cs_findpwd_questionfindpwd")) {
					mViewPager.setCurrentItem(1);
				}
			}
		});

		mImgBack.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			mUserName = extras.getString("userName");			
		}		
	}
	
	private final class FindPasswordPagerAdapter extends FragmentPagerAdapter {

		public FindPasswordPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Only positions 0 and 1 occur, because getCount returns 2.
			switch (position) {
			case 0:
				fragment = new MobileFindFragment();						
				break;
			case 1:
				fragment = new QuestionFindFragment();				
				break;
			}	
			// Each page built by the adapter gets its own Bundle carrying the same username.
			Bundle b = new Bundle();
			b.putString("userName", mUserName);
			fragment.setArguments(b);			
			return fragment;
		}

		@Override
		public int getCount() {
			// Must stay in step with the cases in getItem and onPageSelected.
			return 2;
		}
	}

	
}
