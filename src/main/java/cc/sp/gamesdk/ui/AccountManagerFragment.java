/*
 * Fragment for the account menu that binds three rows from cs_fragment_account_manager and routes
 * their clicks through onClick. Password change and phone binding open dialogs. Logout clears the
 * SDK's visible state and ends the host activity.
 */
package cc.sp.gamesdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.BindPhoneDialog;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.gamesdk.widget.ModifyPasswordDialog;

public class AccountManagerFragment extends BaseFragment{
	private RelativeLayout mRlayoutModifyPassword;
	private RelativeLayout mRlayoutBindPhone;
	private Button mBtnLoginOut;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getActivity(), "rlayout_accountmanager_modifypassword")) {
			ModifyPasswordDialog modifypwd = new ModifyPasswordDialog(getActivity());
			modifypwd.show();
		} else if (v.getId() == ResourceUtil.getId(getActivity(), "rlayout_accountmanager_bindphone")) {
			// The host must be a FloatButtonOptionsActivity, or the cast fails. If the host
			// reports a bound phone, a message shows instead of the dialog.
			if (!((FloatButtonOptionsActivity)getActivity()).getIsBindPhone()) {
				BindPhoneDialog bindphone = new BindPhoneDialog(getActivity());
				bindphone.show();
			} else {
				CommonUtil.showMessage(getActivity(),"已绑定手机");
			}
		} else if(v.getId() == ResourceUtil.getId(getActivity(),"btn_accountmanager_loginout")) {
			// Logout runs in this order: the game's listener is told first when one is registered,
			// then the float menu is hidden, the com.cs.csgamesdk.logout broadcast is sent, the
			// popup window is hidden, and the host activity finishes.
			if (SPGameSDK.listener != null) {
				SPGameSDK.listener.onLogout();
			}
			FloatMenuManager.getInstance().hideFloatMenu();
			Intent logout = new Intent("com.cs.csgamesdk.logout");
			getActivity().sendBroadcast(logout);
			WindowUtils.hidePopupWindow();
			getActivity().finish();
		}
	}

	@Override
	protected void findViewById() {
		mRlayoutModifyPassword = (RelativeLayout)findViewById("rlayout_accountmanager_modifypassword");
		mRlayoutBindPhone = (RelativeLayout)findViewById("rlayout_accountmanager_bindphone");
		mBtnLoginOut = (Button)findViewById("btn_accountmanager_loginout");
	}

	@Override
	protected void loadViewLayout() {
		setContentView("cs_fragment_account_manager");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		mRlayoutModifyPassword.setOnClickListener(this);
		mRlayoutBindPhone.setOnClickListener(this);
		mBtnLoginOut.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {

	}

}
