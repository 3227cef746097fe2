/*
 * Abstract dialog base whose onCreate runs the subclass steps loadLayout, findViewById,
 * processLogic and setListener in that order, then turns off cancelling by outside touch.
 * Constructors pick the window style by resource name, "sp_DialogStyle" unless another name is
 * given, and store a scale, gravity and match-parent flag. The string overloads of setContentView
 * and findViewById resolve layout and view names through ResourceUtil.
 */
package cc.sp.gamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import cc.sp.gamesdk.util.ResourceUtil;

/**
 * 重写的dialog
 */
public abstract class SuccessDialog extends Dialog implements View.OnClickListener {
	private float mScale;
	private Context mContext;
	private boolean mMatchParent;
	/**
	 * Defaults to centered; only the constructor taking an int gravity changes it.
	 */
	private int gravity_direction = Gravity.CENTER;

	public SuccessDialog(Context context, float scale) {
		super(context, ResourceUtil.getStyleId(context, "sp_DialogStyle"));
		this.mContext = context;
		this.mScale = scale;
	}

	public SuccessDialog(Context context, float scale, int gravity_direction) {
		super(context, ResourceUtil.getStyleId(context, "sp_DialogStyle"));
		this.mScale = scale;
		this.mContext = context;
		this.gravity_direction = gravity_direction;
	}

	public SuccessDialog(Context context, float scale, String dialogStyle) {
		super(context, ResourceUtil.getStyleId(context, dialogStyle));
		this.mContext = context;
		this.mScale = scale;
	}

	/**
	 * mScale is not set by this constructor and stays 0.
	 */
	public SuccessDialog(Context context, boolean matchParent) {
		super(context, ResourceUtil.getStyleId(context, "sp_DialogStyle"));
		this.mContext = context;
		this.mMatchParent = matchParent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		// Runs after the subclass steps, so it overrides any outside-touch setting a subclass made
		// in them.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The layout must be set before views are looked up, and views must exist before logic and
	 * listeners use them; any other order leaves the subclass fields null.
	 */
	private void initView() {
		loadLayout();
		findViewById();
		processLogic();
		setListener();
	}

	/**
	 * 通过布局名称设置布局
	 */
	public void setContentView(String resID) {
		// Resolves a layout name such as "cs_register" to its id before the normal setContentView
		// call.
		int contentView = ResourceUtil.getLayoutId(getContext(), resID);
		super.setContentView(contentView);
	}

	/**
	 * 在此方法中setContentView<br>
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * 通过view名称查找View <br>
	 */
	public View findViewById(String resID) {
		// Looks up a view by its resource name and returns whatever the id-based findViewById
		// returns for the resolved id.
		int id = ResourceUtil.getId(getContext(), resID);
		return super.findViewById(id);
	}

	/**
	 * 子类实现该方法,setContentView<br>
	 */
	protected abstract void loadLayout();

	/**
	 * 子类实现该方法,通过findViewById获取对应的控件<br>
	 */
	protected abstract void findViewById();

	/**
	 * 子类实现该方法，处理view的业务逻辑<br>
	 */
	protected abstract void processLogic();

	/**
	 * 子类实现该方，设置view的条转，点击等事件
	 */
	protected abstract void setListener();

}
