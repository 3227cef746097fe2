/*
 * Pager adapter that keeps Fragments in the FragmentManager when pages leave: destroyItem only
 * detaches them, and instantiateItem finds them again by a tag built from container id and
 * position, re-attaching a found one and calling getItem only for new ones. All changes made
 * during one pager update share a single transaction, opened on demand and committed in
 * finishUpdate. setPrimaryItem tracks the page on screen and turns menu visibility and the
 * user-visible hint on only for that page.
 */
package cc.sp.gamesdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment页面适配器：页面移出时只detach，回来时按tag找回已有的Fragment重新attach
 */
public abstract class RestoreFragmentPagerAdapter extends PagerAdapter
{
	private final FragmentManager mFragmentManager;
	/**
	 * Opened lazily by instantiateItem or destroyItem, shared by both until finishUpdate commits
	 * it and resets it to null.
	 */
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;

	public RestoreFragmentPagerAdapter(FragmentManager fm)
	{
		mFragmentManager = fm;
	}

	/**
	 * 指定位置的Fragment
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		if (mCurTransaction == null)
		{
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		String name = makeFragmentName(container.getId(), position);
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null)
		{
			mCurTransaction.attach(fragment);
		} else
		{
			fragment = getItem(position);
			mCurTransaction.add(container.getId(), fragment, name);
		}
		// A page built while another is primary starts hidden; setPrimaryItem turns it on later.
		if (fragment != mCurrentPrimaryItem)
		{
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if (mCurTransaction == null)
		{
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		mCurTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem)
		{
			if (mCurrentPrimaryItem != null)
			{
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null)
			{
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		if (mCurTransaction != null)
		{
			// Commits at once instead of posting, and does not fail if the state was already
			// saved.
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return ((Fragment) object).getView() == view;
	}

	private static String makeFragmentName(int viewId, int position)
	{
		// Container id 100 and position 2 give "android:switcher:100:2", so a position in the same
		// container always maps back to the same fragment.
		return "android:switcher:" + viewId + ":" + position;
	}
}
