/*
 * Base class for the SDK's dialogs: it sizes the window from screen orientation and size, and it
 * drives subclass setup through four hooks. onCreate removes the title and then calls loadLayout,
 * findViewById, processLogic and setListener, in that order. Subclasses can therefore look up
 * views once the layout is set, and use those views in logic and listeners once they are bound.
 * After setup, it makes the window background transparent, computes width and height, applies
 * gravity, and turns off cancelling by an outside touch. Resource names are turned into ids
 * through ResourceUtil.
 */
package cc.sp.gamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.ResourceUtil;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	private float mScale;
	private int gravity_direction = Gravity.CENTER;
	/**
	 * Only the boolean constructor sets this. Such dialogs leave mScale at 0, which the
	 * full-screen branch never reads.
	 */
	private boolean mMatchParent;

	/**
	 * @param scale
	 *            dialog的宽度和长度的比例
	 * @param gravity_direction
	 *            dialog在手机屏幕中的位置
	 */
	public BaseDialog(Context context, float scale, int gravity_direction) {
		super(context, ResourceUtil.getStyleId(context, "sp_DialogStyle"));
		mScale = scale;
		this.gravity_direction = gravity_direction;
	}

	/**
	 * theme is the name of a style resource, as the other constructors' "sp_DialogStyle".
	 */
	public BaseDialog(Context context, float scale, String theme) {
		super(context, ResourceUtil.getStyleId(context, theme));
		mScale = scale;
	}

	public BaseDialog(Context context, float scale) {
		super(context, ResourceUtil.getStyleId(context, "sp_DialogStyle"));
		mScale = scale;
	}

	public BaseDialog(Context context, boolean matchParent) {
		super(context, ResourceUtil.getStyleId(context, "sp_DialogStyle"));
		mMatchParent = matchParent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, and initView sets the
		// content next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Subclass setup runs before sizing, so the layout exists before the window attributes are
		// applied.
		initView();

		Window win = getWindow();
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = win.getAttributes();
		if (this.mMatchParent) {
			params.width = CommonUtil.getWidthMetrics(getContext());
			params.height = CommonUtil.getHeightMetrics(getContext());
		} else {
			int direction = CommonUtil.getScreenDirection(getContext());
			if (direction == Configuration.ORIENTATION_PORTRAIT) {
				int screenWidth = CommonUtil.getScreenWidth(getContext());
				// Portrait example: screen width 720 or more, mScale 0.71428573, and dip2px
				// returning 450 px. Height is then (int)(450 × 1.0666667 × 0.71428573) = 342.
				if (screenWidth >= 720) {
					params.width = CommonUtil.dip2px(getContext(), 420 * mScale);
				} else if (screenWidth >= 480) {
					params.width = CommonUtil.dip2px(getContext(), 380 * mScale);
				} else {
					params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 10;
				}
				params.height = (int) (params.width * 1.0666667f * mScale);
			} else {
				// In landscape the height depends on screen height, and the width is always 9/16
				// of the width metric. For example, 1920 gives 1080.
				int screenHeight = CommonUtil.getScreenHeight(getContext());
				if (screenHeight >= 720) {
					params.height = CommonUtil.dip2px(getContext(), 420 * mScale);
				} else if (screenHeight >= 480) {
					params.height = CommonUtil.dip2px(getContext(), 380 * mScale);
				} else {
					params.height = (int) (CommonUtil.getHeightMetrics(getContext()) * 0.88f * mScale);
				}
				params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 16;
			}
		}
		// The three-argument constructor sets gravity_direction; every other constructor keeps
		// Gravity.CENTER.
		params.gravity = gravity_direction;
		win.setAttributes(params);
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		loadLayout();
		findViewById();
		processLogic();
		setListener();
	}

	/**
	 * Resolves a layout by resource name, for subclasses that keep layout names as strings.
	 */
	public void setContentView(String layoutResID) {
		int id = ResourceUtil.getLayoutId(getContext(), layoutResID);
		super.setContentView(id);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * Looks up a view by id name. It only finds views after loadLayout has set the content.
	 */
	public View findViewById(String resID) {
		return super.findViewById(ResourceUtil.getId(getContext(), resID));
	}

	/**
	 * The four hooks below are called once each per onCreate, in the order given by initView.
	 */
	protected abstract void findViewById();

	protected abstract void processLogic();

	protected abstract void loadLayout();

	protected abstract void setListener();

}
