/*
 * Base class for popups that inflate their own content view and run setup hooks while being
 * constructed. init makes the popup focusable and touchable, with outside touches on and a
 * ColorDrawable background. It then calls loadViewLayout, sets the given width with a
 * content-wrapping height, and calls findViewById, processLogic and setListener. These hooks run
 * inside the base constructor, before the subclass constructor body and field initializers run.
 * View lookups search mContentView, so loadViewLayout has to set content first.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cc.sp.gamesdk.util.ResourceUtil;

public abstract class BasePopupWindow extends PopupWindow implements OnClickListener {

	protected View mContentView;
	protected Context mContext;
	/**
	 * Only the three-argument constructor sets this; otherwise it stays 0.
	 */
	protected int mDirection;

	public BasePopupWindow(Context context, int direction, int width) {
		super(context);
		this.mDirection = direction;
		init(context, width);
	}

	public BasePopupWindow(Context context, int width) {
		super(context);
		init(context, width);
	}

	private void init(Context context, int width) {
		mContext = context;
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		setTouchable(true);
		loadViewLayout();
		setWidth(width);
		setHeight(LayoutParams.WRAP_CONTENT);
		findViewById();
		processLogic();
		setListener();
	}

	public abstract void loadViewLayout();

	public void setContentView(int layoutResID) {
		// Inflating with a null root means the layout's root layout_ attributes are not applied.
		mContentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
		super.setContentView(mContentView);
	}

	public void setContentView(String layoutID) {
		mContentView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, layoutID), null);
		super.setContentView(mContentView);
	}

	@Override
	public void setContentView(View contentView) {
		mContentView = contentView;
		super.setContentView(mContentView);
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * Searches only mContentView, which stays null until one of the setContentView overloads runs.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	public View findViewById(String ID) {
		return mContentView.findViewById(ResourceUtil.getId(mContext, ID));
	}

	/**
	 * Calls PopupWindow.dismiss directly, which skips any dismiss override in a subclass.
	 */
	public void dismissAnimation() {
		super.dismiss();
	}

	public abstract void findViewById();

	public abstract void processLogic();

	public abstract void setListener();

}
