/*
 * Popup menu shown beside the floating SDK icon, using the left or right layout variant chosen by
 * the direction passed in. Every menu TextView sends its click to the single onClick handler. That
 * handler opens the personal account screen, shows a toast, or opens CommonWebView on a URL built
 * from cached session and game values, then always dismisses the popup. The layout hooks depend on
 * each other in order: the content view is set, views are looked up by resource name, listeners
 * are attached to those views, and the vouchers entry is shown or hidden from
 * SPGameSDK.vouchersStatus.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.sp.gamesdk.account.PersonalActivity;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.ToastUtils;

/**
 * 悬浮菜单弹出项
 */
public class NewFloatMenuItem extends BasePopupWindow {
	
	/**
	 * Direction values compared against mDirection in loadViewLayout; any other value sets no
	 * content view at all.
	 */
	public static final int RIGHT = 101;
	public static final int LEFT  = 102;
	
	/**
	 * Item codes; in onClick they serve as the case labels of the customer-service switch.
	 */
	public static final int ACCOUNT_MANAGER 	= 0;
	public static final int GAME_SERVICE		= 1;
	public static final int MORE_GAME		= 2;
	public static final int HIDE_ICON		= 3;
	public static final int FLOAT_MENU_LAYOUT = 4;

	private TextView mTxtAccount, mTxtService, mTxtGame, mTxtHide, mTxtVouchers;
	
	public NewFloatMenuItem(Context context,int direction,int width) {
		super(context,direction,width);
	}

	@Override
	public void onClick(final View v) {
		// Each branch compares the clicked view's id with an id resolved by name through
		// ResourceUtil, so these names must exist in both the left and the right layouts.
		if(v.getId() == ResourceUtil.getId(mContext, "txt_floatmenu_account")) {//账号管理点击事件
			Intent intent = new Intent(mContext, PersonalActivity.class);
			mContext.startActivity(intent);
		} else if(v.getId() == ResourceUtil.getId(mContext, "txt_floatmenu_service")) {//激活码点击事件
			// Session and game ids are read from the ACache store; a missing entry is concatenated
			// as the text "null" in the URL below.
			ACache ac = ACache.get(mContext);
			String sessionId = ac.getAsString("sessionId");
			String gameid = ac.getAsString("gameid");
			// Parameters begin with "&", so NO_LOGO_GAME_CARD_URL must already carry a query part,
			// e.g. ...&session_id=abc&gid=12&system=android.
			String noLogoCopyCard = Constant.NO_LOGO_GAME_CARD_URL+"&session_id="+sessionId+"&gid="+gameid+"&system=android";

			CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "title_package")),
					noLogoCopyCard, "copyCard");
		} else if(v.getId() == ResourceUtil.getId(mContext, "txt_floatmenu_game")) {//更多游戏点击事件
			ToastUtils.toastShort(mContext, "敬请期待...");
		} else if(v.getId() == ResourceUtil.getId(mContext, "txt_floatmenu_hide")) {//客服中心点击事件
			// item is fixed to HIDE_ICON, so the switch always takes the HIDE_ICON case and opens
			// SPECIAL_KEFU_URL under the txt_appeal title.
			int item = HIDE_ICON;
			switch (item) {
				case ACCOUNT_MANAGER:// 玩家申述内嵌
					CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.KEFU_URL, "SPApi");
					break;
					
				case GAME_SERVICE:// 特殊客服内嵌
					CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
					break;
					
				case MORE_GAME:
					CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
					break;
					
				case HIDE_ICON:
					CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
					break;
					
				default:
					break;
			}
		}else if(v.getId() == ResourceUtil.getId(mContext, "txt_vouchers")) {//代金券点击事件
			String serverid = SPGameSDK.defaultSDK().getGameParams().get_server();
			// TextUtils.isEmpty covers both null and "", so either is sent as server "0".
			if(TextUtils.isEmpty(serverid)) serverid = "0";
			// Unlike the service branch, the session id here comes from SharedPreferences and the
			// game id from the SDK game params; idfa carries the value from DeviceManager.getImei,
			// while idfv and uuid are sent empty.
			String url = Constant.VOUCHER_URL+"&session_id="+ SharedPreferenceUtil.getPreference(mContext,"sessionId","")+"&gid="+SPGameSDK.defaultSDK().getGameParams().getGameId()+
					"&_server="+serverid+"&idfa="+ DeviceManager.getInstance().getImei(mContext,"")+"&idfv=&uuid=";
			CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "title_vouchers")), url, "SPApi");
			
		}
		if(v.getId() != ResourceUtil.getId(mContext, "txt_floatmenu_hide")) {
		}
		// Runs after every click, including one on a view that matched no branch, so the menu
		// closes whichever entry was tapped.
		dismiss();
	}

	@Override
	public void loadViewLayout() {
		if(mDirection == RIGHT) {
			setContentView(ResourceUtil.getLayoutId(mContext,"cs_floatmenu_right_item"));
		}else if(mDirection == LEFT) {
			setContentView(ResourceUtil.getLayoutId(mContext,"cs_floatmenu_left_item"));
		}
	}

	@Override
	public void findViewById() {
		// Fills the fields that setListener and processLogic dereference, so it must run before
		// both.
		mTxtAccount = (TextView) findViewById(ResourceUtil.getId(mContext,"txt_floatmenu_account"));
		mTxtService = (TextView) findViewById(ResourceUtil.getId(mContext,"txt_floatmenu_service"));
		mTxtGame = (TextView) findViewById(ResourceUtil.getId(mContext,"txt_floatmenu_game"));
		mTxtHide = (TextView) findViewById(ResourceUtil.getId(mContext,"txt_floatmenu_hide"));
		mTxtVouchers = (TextView) findViewById(ResourceUtil.getId(mContext,"txt_vouchers"));
	}

	@Override
	public void setListener() {
		mTxtAccount.setOnClickListener(this);
		mTxtService.setOnClickListener(this);
		mTxtGame.setOnClickListener(this);
		mTxtHide.setOnClickListener(this);
		mTxtVouchers.setOnClickListener(this);
	}

	@Override
	public void processLogic() {
		// A vouchersStatus of 0 hides the vouchers entry; any other value shows it.
		if(SPGameSDK.vouchersStatus==0)
		mTxtVouchers.setVisibility(View.GONE);
		else
		mTxtVouchers.setVisibility(View.VISIBLE);
	}

	
}
