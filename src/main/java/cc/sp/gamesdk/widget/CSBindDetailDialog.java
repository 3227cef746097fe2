/*
 * Shows the details of a binding: the last logged-in account's name, plus a code, a text and a
 * server string passed to the constructor. Tapping the text view or the underlined server view
 * opens the customer-service web page; the back image and the back button close the dialog.
 * processLogic fills the views, so it relies on findViewById having assigned them first.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;

public class CSBindDetailDialog extends BaseDialog {

	private Context mContext;
	private String code;
	private String server;
	private String text;
	private TextView mTvname;
	private TextView mTvnumber;
	private TextView mServer;
	private TextView mText;
	private Button mBtback;
	private ImageView back;

	/**
	 * The three strings are stored here and only written to the views when processLogic runs.
	 */
	public CSBindDetailDialog(Context context, String code, String text, String server) {
		super(context, true);
		this.mContext = context;
		this.code = code;
		this.text = text;
		this.server = server;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "bind_textview")) {
			// The dialog type is fixed to 3
			switch (3) {
			case 0:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.KEFU_URL, "SPApi");
				break;
			case 1:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			case 2:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			case 3:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			default:
				break;
			}
		} else if (v.getId() == ResourceUtil.getId(getContext(), "img_bind_details_back")) {
			dismiss();

		} else if (v.getId() == ResourceUtil.getId(getContext(), "btn_back")) {
			dismiss();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "cs_server")) {
			// The dialog type is fixed to 3
			switch (3) {
			case 0:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.KEFU_URL, "SPApi");
				break;
			case 1:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			case 2:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			case 3:
				CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "txt_appeal")), Constant.SPECIAL_KEFU_URL, "SPApi");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void findViewById() {
		mTvnumber = (TextView) findViewById(ResourceUtil.getId(getContext(), "tv_bind_number"));
		mTvname = (TextView) findViewById(ResourceUtil.getId(getContext(), "tv_username"));
		mBtback = (Button) findViewById(ResourceUtil.getId(getContext(), "btn_back"));
		back = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_bind_details_back"));
		mText = (TextView) findViewById(ResourceUtil.getId(getContext(), "bind_textview"));
		mServer = (TextView) findViewById(ResourceUtil.getId(getContext(), "cs_server"));
	}

	@Override
	protected void processLogic() {
		// When no account was logged in before, the name view keeps its layout text.
		Account lastLoginAccount = CommonUtil.getLastLoginAccount();
		if (lastLoginAccount != null) {
			mTvname.setText("您的帐号：" + lastLoginAccount.getUserName());
		}
		mTvnumber.setText(code);
		mText.setText(text);
		mServer.setText(server);
		// ORs in the underline flag so the server string looks like a link while the paint keeps
		// its other flags.
		mServer.getPaint().setFlags(mServer.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

	}

	@Override
	protected void setListener() {
		mBtback.setOnClickListener(this);
		back.setOnClickListener(this);
		mServer.setOnClickListener(this);
		// Four views get listeners, matching the four ids onClick handles.
		mText.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_bind_details"));
	}

}
