/*
 * Base for the fixed-size SDK dialogs. onCreate removes the title and runs the four subclass hooks
 * in order: loadLayout, findViewById, processLogic, then setListener. It then sizes the
 * transparent window from the screen and mScale and places it with the chosen gravity. The class
 * is an abstract OnClickListener, so each subclass handles clicks on its own views, and styles,
 * layouts and view ids are looked up by name through ResourceUtil.
 */
package cc.sp.gamesdk.text.dialog;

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

public abstract class CSDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * 控件占据屏幕的比重
	 */
	private float mScale;
	/**
	 * When true, onCreate sizes the window to the full metrics width and height and ignores
	 * mScale.
	 */
	private boolean mMatchParent;
	/**
	 * Passed to the window as its gravity; only the (Context, float, int) constructor changes it
	 * from CENTER.
	 */
	private int gravity_direction=Gravity.CENTER;
	public CSDialog(Context context, float scale) {
		super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
		mScale = scale;
	}
	
	public CSDialog(Context context, float scale,int direction) {
		super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
		mScale = scale;
		gravity_direction=direction;
	}

	/**
	 * style must be the decimal text of a style resource id; Integer.parseInt throws
	 * NumberFormatException otherwise.
	 */
	public CSDialog(Context context, float scale, String style) {
		super(context, Integer.parseInt(style));
		mScale = scale;
	}

	/**
	 * Leaves mScale at 0f, which the match-parent branch of onCreate never reads.
	 */
	public CSDialog(Context context, boolean matchParent) {
		super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
		mMatchParent = matchParent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 设置为无标题
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature has to be requested before any content is set, which is why it
		// comes before super.onCreate and initView.
		super.onCreate(savedInstanceState);
		/**
		 * 初始化一些界面
		 */
		initView();
		
		Window window = getWindow();
		/**
		 * 设置窗口背景透明
		 */
		window.setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams params = window.getAttributes();
		if (mMatchParent) {
			params.width = CommonUtil.getWidthMetrics(getContext());
			params.height = CommonUtil.getHeightMetrics(getContext());
		} else {
			int orientation = CommonUtil.getScreenDirection(getContext());
			// In portrait, the width comes from a screen-width tier and the
			// height is derived from it. Otherwise the height comes from a tier and the width is
			// fixed.
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				int screenWidth = CommonUtil.getScreenWidth(getContext());
				if (screenWidth >= 720) {
					params.width = CommonUtil.dip2px(getContext(), 420 * mScale);
				} else if (screenWidth >= 480) {
					params.width = CommonUtil.dip2px(getContext(), 380 * mScale);
				} else {
					// Integer math: a metrics width of 400 gives 400 * 9 / 10 = 360.
					params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 10;
				}
				// mScale is applied a second time here: with mScale 0.5 on a 720+ screen, the
				// width is 210dp in pixels and the height is that width times 0.3.
				params.height = (int) (params.width * 0.60f * mScale);
			} else {
				int screenHeight = CommonUtil.getScreenHeight(getContext());
				if (screenHeight >= 720) {
					params.height = CommonUtil.dip2px(getContext(), 420 * mScale);
				} else if (screenHeight >= 480) {
					params.height = CommonUtil.dip2px(getContext(), 380 * mScale);
				} else {
					params.height = (int) (CommonUtil.getHeightMetrics(getContext()) * 0.88f * mScale);
				}
				// Half the metrics width, e.g. 1920 * 8 / 16 = 960, whatever mScale is.
				params.width = CommonUtil.getWidthMetrics(getContext()) * 8 / 16;
			}
		}
		params.gravity = gravity_direction;
		window.setAttributes(params);

		/**
		 * 对话框以外不可取消
		 */
		setCanceledOnTouchOutside(false);
	}

	// Private method
	private void initView() {
		// Order matters: views can only be found after loadLayout sets the content, and the
		// listeners need those views.
		loadLayout();
		findViewById();
		processLogic();
		setListener();
	}

	// Public method
	public void setContentView(String layoutResID) {
		int resId = ResourceUtil.getLayoutId(getContext(), layoutResID);
		super.setContentView(resId);
	}

	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * Dialog.findViewById returns null when the content has no view with the resolved id.
	 */
	public View findViewById(String resID) {
		return super.findViewById(ResourceUtil.getId(getContext(), resID));
	}

	// Protected method
	/**
	 * setContentView, Ensure the call of this method[setContentView]
	 */
	protected abstract void loadLayout();

	/**
	 * A hook that shares its name with Dialog.findViewById but takes no arguments; subclasses
	 * store their views in fields here.
	 */
	protected abstract void findViewById();

	protected abstract void processLogic();

	protected abstract void setListener();
}
