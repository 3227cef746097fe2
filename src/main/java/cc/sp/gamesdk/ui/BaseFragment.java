/*
 * Base fragment that builds its view from a layout id stored by setContentView during
 * loadViewLayout. When an id is set, onCreateView inflates it without attaching it to the
 * container. It then calls findViewById, processLogic and setListener in that order, so
 * processLogic runs before listeners exist.
 */
package cc.sp.gamesdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.sp.gamesdk.util.ResourceUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	public View mContentView;
	private int resId = 0;
	public LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		getExtraParams();
		loadViewLayout();
		// A zero id means no layout was chosen, so the superclass view is returned and
		// mContentView stays null. The findViewById overloads therefore need a layout to be set
		// first.
		if (resId != 0) {
			mContentView = inflater.inflate(resId, container, false);
			findViewById();
			processLogic();
			setListener();
			return mContentView;
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	protected abstract void getExtraParams();

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	public void setContentView(int layoutId) {
		resId = layoutId;
	}

	public void setContentView(String layoutId) {
		resId = ResourceUtil.getLayoutId(getActivity(), layoutId);
	}

	public View findViewById(String id) {
		return mContentView.findViewById(ResourceUtil.getId(getActivity(), id));
	}

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
