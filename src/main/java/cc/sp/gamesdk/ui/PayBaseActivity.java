/*
 * Base for dialog-styled SDK activities that turns onCreate into a fixed sequence of hooks (read
 * extras, load layout, bind views, set listeners, run logic) and then sizes the transparent window
 * from the screen orientation. Subclasses load layouts and views by resource name through the
 * String overloads, which rely on mContext. Each instance is registered with SDKManagerUtils and
 * AppManager on create and removed from SDKManagerUtils on destroy.
 */
package cc.sp.gamesdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.sp.gamesdk.util.AppManager;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SDKManagerUtils;

public abstract class PayBaseActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Set to this before initView runs, because the String overloads of setContentView and
	 * findViewById resolve names through it.
	 */
	protected Activity mContext;
	// autoScreen 重力方向
	private int gravity_direction = Gravity.CENTER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before initView, since the window feature has to be requested before
		// loadViewLayout sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SDKManagerUtils.addActivity(this);
		mContext = this;
		initView();
		// autoScreen
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = window.getAttributes();

		int screen_orientation = CommonUtil.getScreenDirection(this);
		if (screen_orientation == Configuration.ORIENTATION_PORTRAIT) {
			int screenWidth = CommonUtil.getScreenWidth(this);
			if (screenWidth >= 720) {
				// Portrait tiers by CommonUtil.getScreenWidth: 720 and up gives 420 dp, 480 to 719
				// gives 380 dp, below that 90% of the width metric (e.g. 400 gives 360).
				params.width = CommonUtil.dip2px(this, 420);
			} else if (screenWidth >= 480) {
				params.width = CommonUtil.dip2px(this, 380);
			} else {
				params.width = 9 * (CommonUtil.getWidthMetrics(this)) / 10;
			}
			// Multiplying by 1.0f twice leaves the width unchanged, so the portrait window is
			// square.
			params.height = (int) (params.width * 1.0f * 1.0f);
		} else {
			int screenHeight = CommonUtil.getScreenHeight(this);
			if (screenHeight >= 720) {
				params.height = CommonUtil.dip2px(this, 420);
			} else if (screenHeight >= 480) {
				params.height = CommonUtil.dip2px(this, 380);
			} else {
				params.height = (int) (0.88f * (CommonUtil.getHeightMetrics(this)) * 1.0f);
			}
			// In landscape the width is 9/16 of the width metric, e.g. 1920 gives 1080,
			// independent of the height tier chosen above.
			params.width = 9 * (CommonUtil.getWidthMetrics(this)) / 16;
		}
		params.gravity = gravity_direction;
		window.setAttributes(params);

		AppManager.getInstance().add(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		getExtraParams();
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	@Override
	public void setContentView(int layout_id) {
		super.setContentView(layout_id);
	}

	/**
	 * Looks up the layout by name with ResourceUtil, so it only works once mContext is set.
	 */
	public void setContentView(String layout_name) {
		super.setContentView(ResourceUtil.getLayoutId(mContext, layout_name));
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

	/**
	 * 获取传过来的参数值
	 */
	protected abstract void getExtraParams();

	/**
	 * 加载布局
	 */
	protected abstract void loadViewLayout();

	/**
	 * 获取布局中的控件
	 */
	protected abstract void findViewById();

	/**
	 * 设置监听器
	 */
	protected abstract void setListener();

	/**
	 * 处理业务逻辑，状态的恢复等
	 */
	protected abstract void processLogic();

}
