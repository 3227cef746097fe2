/*
 * Base activity that runs a fixed setup sequence for subclasses and registers each instance with
 * SDKManagerUtils and AppManager. onCreate drops the title bar, stores the context, then calls
 * getExtraParams, loadViewLayout, findViewById, setListener and processLogic in that order. The
 * String overloads resolve resource names through ResourceUtil.
 */
package cc.sp.gamesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import cc.sp.gamesdk.util.AppManager;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SDKManagerUtils;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected Activity mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content is set, so this call precedes
		// super.onCreate and initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SDKManagerUtils.addActivity(this);
		// mContext is set before initView because the String overloads of setContentView and
		// findViewById resolve names with it.
		mContext = this;
		initView();
		AppManager.getInstance().add(this);
	}

	private void initView() {
		getExtraParams();
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	protected abstract void getExtraParams();

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	
	public void setContentView(String layoutResID) {
		super.setContentView(ResourceUtil.getLayoutId(mContext, layoutResID));
	}
	
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
	
	public View findViewById(String id) {
		return super.findViewById(ResourceUtil.getId(mContext, id));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKManagerUtils.removeActivity(this);
	}
}
