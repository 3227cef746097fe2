/*
 * Registration dialog for the SDK. It pre-fills a random numeric user name and a random six-digit
 * password. When the register button is pressed, it requires the agreement checkbox, masks listed
 * substrings in the user name with asterisks, and posts the name, password, device details and
 * optional game parameters to Constant.REGISTER. A status of "0" saves the account and reopens
 * LoginDialog with auto-login and the new account; any other status shows the server message. The
 * SPCallback set through setCallback is handed on to every LoginDialog opened here, and register
 * reads mGameParams, which processLogic fills.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.response.Response;
import cc.sp.gamesdk.http.utils.AppUtil;
import cc.sp.gamesdk.http.utils.NetWorkUtil;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.sdk.StatisticsManager;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 注册对话框
 */
public class RegisterDialog extends BaseDialog {
	private static final Context Context=null;
	private EditText mEtUserName;
	private EditText mEtPassword;
	private TextView mBtnRegister;
	private CheckBox mCbxJQProtocol; // 是否选中用户协议
	private TextView mTxtAgreenJQProtocol; // 选择同意用户协议
	private TextView mTxtJQProtocol; // 用户协议
	private TextView mTxtBackLogin; // 返回登录
	/**
	 * Passed to every LoginDialog this dialog opens, so the login outcome reaches whoever set it
	 * here; it stays null if setCallback was never called.
	 */
	private SPCallback<LoginResponse> mCallback;
	/**
	 * Set only after a successful registration, holding the masked user name that was actually
	 * sent and the password.
	 */
	private Account mLastRegisterAccount;
	/**
	 * Read in register; when null, the union, server, referer and game_id fields are left out of
	 * the request.
	 */
	private GameParams mGameParams;

	public void setCallback(SPCallback<LoginResponse> callback) {
		this.mCallback = callback;
	}

	public RegisterDialog(Context context) {
		super(context, 1.0F);
	}

	/**
	 * Compares the clicked view's id with ids looked up by resource name on every click, so clicks
	 * from any other view do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_register_register")) {
			register();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "txt_register_agree_protocol")) {
			agreenJQProtocol();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "txt_user_agreement")) {
			showNoticeDialog();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "txt_register_back_login")) {
			backLogin(false, null);
		}
	}

	/**
	 * Opens the user agreement in CommonWebView with a title from the txt_agreement string
	 * resource; this dialog stays open underneath.
	 */
	private void showNoticeDialog() {
		CommonWebView.startCommonWebView(getContext(), getContext().getString(ResourceUtil.getStringId(getContext(), "txt_agreement")),
				"http://m.provider.example/html/usersProtocol.html");
	}

	/**
	 * Dismisses this dialog before showing a new LoginDialog, so only one is visible. After a
	 * successful registration the arguments are true and the new account; when the user just goes
	 * back they are false and null.
	 */
	private void backLogin(boolean isAutoLogin, Account registerAccount) {
		dismiss();
		LoginDialog dialog = new LoginDialog(getContext());
		dialog.setIsAutoLogin(isAutoLogin);
		dialog.setCallback(mCallback);

		dialog.setLastLoginAccount(registerAccount);
		dialog.show();
	}

	// 切换是否同意用户协议
	private void agreenJQProtocol() {
		// Tapping the agreement text flips the checkbox, so unchecked becomes checked and back
		// again, and the label acts as part of the box.
		mCbxJQProtocol.setChecked(!mCbxJQProtocol.isChecked());
	}

	// 注册
	private void register() {
		// Registration stops here until the agreement is ticked; nothing is masked or sent.
		if (!mCbxJQProtocol.isChecked()) {
			CommonUtil.showMessage(getContext(), "请选择示例用户协议");
			return;
		}

		// Each replace below is literal and case-sensitive and runs on the result of the ones
		// before it, so order matters and the length can change. For example, "xgmx" becomes
		// "x**x" at the "gm" step, while "sf" grows from two characters to four asterisks.
		String userName = mEtUserName.getText().toString().trim();
		userName=userName.replace("fuck","****");
		userName=userName.replace("AIDS","****");
		userName=userName.replace("aids","****");
		userName=userName.replace("Aids","****");
		userName=userName.replace("DICK","****");
		userName=userName.replace("dick","****");
		userName=userName.replace("Dick","****");
		userName=userName.replace("penis","****");
		userName=userName.replace("sex","***");
		userName=userName.replace("SM","**");
		userName=userName.replace("urban","*****");
		userName=userName.replace("cao","***");
		userName=userName.replace("TMD","***");
		userName=userName.replace("urban-rivals","****");
		userName=userName.replace("rivals","****");
		userName=userName.replace("UR","**");
		userName=userName.replace("ur","**");
		userName=userName.replace("bt","**");
		userName=userName.replace("butthead","****");
		userName=userName.replace("butthole","****");
		userName=userName.replace("cctv","****");
		userName=userName.replace("CCTV","****");
		userName=userName.replace("@sshole","****");
		userName=userName.replace("a$$hole","****");
		userName=userName.replace("a$shole","****");
		userName=userName.replace("Admin","****");
		userName=userName.replace("as$hole","****");
		userName=userName.replace("ASS","**");
		userName=userName.replace("asshole","****");
		userName=userName.replace("bastard","****");
		userName=userName.replace("bbscity","****");
		userName=userName.replace("beijingspring","****");
		userName=userName.replace("bignews","****");
		userName=userName.replace("bitch","****");
		userName=userName.replace("Bitch","****");
		userName=userName.replace("bjzc","****");
		userName=userName.replace("boxun","****");
		userName=userName.replace("chengmingmag","****");
		userName=userName.replace("chinesenewsweek","****");
		userName=userName.replace("cunt","****");
		userName=userName.replace("dajiyuan","****");
		userName=userName.replace("damm","****");
		userName=userName.replace("damn","****");
		userName=userName.replace("dick","****");
		userName=userName.replace("Dick","****");
		userName=userName.replace("DICK","****");
		userName=userName.replace("epochtimes","****");
		userName=userName.replace("F.L.G","***");
		userName=userName.replace("falun","****");
		userName=userName.replace("fawanghuihui","****");
		userName=userName.replace("fgmtv","****");
		userName=userName.replace("flg","***");
		userName=userName.replace("FLG","***");
		userName=userName.replace("fofg","****");
		userName=userName.replace("fosaon","****");
		userName=userName.replace("fu(","***");
		userName=userName.replace("fuc","***");
		userName=userName.replace("Fuck","****");
		userName=userName.replace("FUCK","****");
		userName=userName.replace("FUCKYOU","****");
		userName=userName.replace("fuckyou","****");
		userName=userName.replace("fuk","***");
		userName=userName.replace(",fv(","**");
		userName=userName.replace("fvc","***");
		userName=userName.replace("gamemaster","****");
		userName=userName.replace("GAMEMASTER","****");
		userName=userName.replace("gameMASTER","****");
		userName=userName.replace("GAMEmaster","****");
		userName=userName.replace("ＧＡＭＥ　ｍａｓｔｅｒ","****");
		userName=userName.replace("ｇａｍｅ　ＭＡＳＴＥＲ","****");
		userName=userName.replace("ＧＡＭＥ　ＭＡＳＴＥＲ","****");
		userName=userName.replace("ｇａｍｅ　ｍａｓｔｅｒ","****");
		userName=userName.replace("GameMaste","****");
		userName=userName.replace("GameMaster","****");
		userName=userName.replace("GAMEMASTER","****");
		userName=userName.replace("gc365","****");
		userName=userName.replace("globalrescue","****");
		userName=userName.replace("Gm","**");
		userName=userName.replace("gM","**");
		userName=userName.replace("gm","**");
		userName=userName.replace("minghui","****");
		userName=userName.replace("mingpaonews","****");
		userName=userName.replace("minhui","****");
		userName=userName.replace("NMD","**");
		userName=userName.replace("NND","***");
		userName=userName.replace("nnd","***");
		userName=userName.replace("on9","***");
		userName=userName.replace("ON9","***");
		userName=userName.replace("orgasmus","****");
		userName=userName.replace("T.M.D","****");
		userName=userName.replace("JB","**");
		userName=userName.replace("jb","**");
		userName=userName.replace("peacehall","****");
		userName=userName.replace("penis","****");
		userName=userName.replace("phuc","****");
		userName=userName.replace("piss","****");
		userName=userName.replace("PUSSY","****");
		userName=userName.replace("pussy","****");
		userName=userName.replace("renminbao","****");
		userName=userName.replace("ri","**");
		userName=userName.replace("SB","**");
		userName=userName.replace("sb","**");
		userName=userName.replace("screw","****");
		userName=userName.replace("secretchina","****");
		userName=userName.replace("sega","****");
		userName=userName.replace("sex","****");
		userName=userName.replace("sf","****");
		userName=userName.replace("sh!t","****");
		userName=userName.replace("shengda","****");
		userName=userName.replace("SHIT","****");
		userName=userName.replace("shit","****");
		userName=userName.replace("shyt","****");
		userName=userName.replace("SM","**");
		userName=userName.replace("snatch","****");
		userName=userName.replace("soundofhope","****");
		userName=userName.replace("SUCK","****");
		userName=userName.replace("suck","****");
		userName=userName.replace("Suck","****");
		userName=userName.replace("TMD","****");
		userName=userName.replace("tmd","***");
		userName=userName.replace("TNND","****");
		userName=userName.replace("tnnd","****");
		userName=userName.replace("WG","**");
		userName=userName.replace("wg","**");
		userName=userName.replace("WG","**");
		userName=userName.replace("Wg","**");
		userName=userName.replace("wG","**");
		userName=userName.replace("wg","**");
		userName=userName.replace("xinguangming","****");
		userName=userName.replace("xinsheng","****");
		userName=userName.replace("yuanming","****");
		userName=userName.replace("zhengjian","****");
		userName=userName.replace("zhengqing","****");
		userName=userName.replace("zhengwunet","****");
		userName=userName.replace("zhongguohun","****");
		userName=userName.replace("j8","**");
		userName=userName.replace("NPC","***");
		System.out.println(userName);
		// Writes the masked name back into the field so the user sees the name that will actually
		// be registered.
		mEtUserName.setText(userName);
		String password = mEtPassword.getText().toString().trim();

		// Device, network, referrer, ad and app_id values are collected before the format check
		// and go into the request unchanged.
		String device_imei = DeviceManager.getInstance().getImei(getContext());
		String device_model = android.os.Build.MODEL;
		String device_os = "Android " + android.os.Build.VERSION.RELEASE;
		String device_network = NetWorkUtil.getNetworkType(getContext());
		String referer_ex = StatisticsManager.getReferer(getContext());
		String ad_param = StatisticsManager.getAdParam(getContext());
		String app_id = AppUtil.getMetaValue(getContext(), "app_id");

		// Nothing is posted unless CommonUtil.checkFormat accepts both the masked name and the
		// password; otherwise register returns without a request.
		if (CommonUtil.checkFormat(getContext(), userName, password)) {
			RequestParams params = new RequestParams();
			params.put("username", userName);
			params.put("password", password);
			// platform is always 3 and return_json always "1" for requests from this dialog.
			params.put("return_json", "1");
			params.put("platform", 3);
			params.put("device_imei", device_imei);
			params.put("device_model", device_model);
			params.put("device_os", device_os);
			params.put("device_network", device_network);
			params.put("referer_ex", referer_ex);
			params.put("ad_param", ad_param);
			params.put("app_id", app_id);
			// A non-empty JQ server goes under "server"; otherwise the developer server goes under
			// "_server", with null sent as "", so exactly one of the two keys is present. For
			// example, JQServer "" and developer server "s1" give _server=s1.
			if (mGameParams != null) {
				String union = mGameParams.getUnion();
				params.put("union", union);
				if (!TextUtils.isEmpty(mGameParams.getJQServer())) {
					params.put("server", mGameParams.getJQServer());
				} else {
					params.put("_server", mGameParams.getDeveloperServer() == null ? "" : mGameParams.getDeveloperServer());
				}
				params.put("referer", mGameParams.getReferer() == null ? "" : mGameParams.getReferer());
				params.put("game_id", mGameParams.getGameId() == null ? "" : mGameParams.getGameId());
			}

			// The logged text carries only the masked user name, not the password.
			LogUtil.e("注册", "http://s.provider.example/api/register.php?username=" + userName);
			// userName is reassigned above, so the callback needs this final copy to capture.
			final String registeredName = userName;
			JHttpClient.post(getContext(), Constant.REGISTER, params, Response.class, new ProgressDataCallback<Response>(new DefaultHttpProgress(
					getContext(), "正在注册...")) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, Response response) {
					// On status "0" the account is saved under "csregister" first, and then
					// backLogin switches to the login dialog with auto-login on.
					if (response.getStatus().equals("0")) // 注册成功后,保存用户名
					{
						mLastRegisterAccount = new Account(registeredName, password);
						CommonUtil.saveAccount(mLastRegisterAccount,"csregister" );
						backLogin(true, mLastRegisterAccount);
					} else {
						// Shows the server's message as it is; this dialog stays open, so the user
						// can try again.
						CommonUtil.showMessage(getContext(), response.getMsg());
					}
				}

			});
		}
	}

	/**
	 * Binds all widgets by resource name and makes the lly_register_protocol row visible, so the
	 * agreement checkbox is always shown in this dialog.
	 */
	@Override
	protected void findViewById() {
		mEtUserName = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_register_username"));
		mEtPassword = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_register_password"));
		mBtnRegister = (TextView) findViewById(ResourceUtil.getId(getContext(), "btn_register_register"));
		mTxtBackLogin = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_register_back_login"));
		mCbxJQProtocol = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "cbx_register_protocol"));
		mTxtAgreenJQProtocol = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_register_agree_protocol"));
		mTxtJQProtocol = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_user_agreement"));
		findViewById(ResourceUtil.getId(getContext(), "lly_register_protocol")).setVisibility(View.VISIBLE);
	}

	/**
	 * Matches the whole string against [0-9]*, so "123" gives true, "12a" gives false and the
	 * empty string gives true.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern
				.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Loads the game parameters used by register and pre-fills both fields. The name is
	 * (int)(Math.random()*1E09), a value from 0 to 999999999 with no padding, so it can be shorter
	 * than nine digits: 0.0004 gives 400000. The password maps nextDouble's [0,1) to [1,10) and
	 * multiplies by 100000, so it always lies between 100000 and 999999; 0.5 gives 550000.
	 */
	@Override
	protected void processLogic() {
		mGameParams = SPGameSDK.defaultSDK().getGameParams();

		mEtUserName.setText((int) (Math.random() * 1E09) + "");

		// 默认密码：六位随机数字
		mEtPassword.setText((int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000) + "");
	}

	/**
	 * The checkbox gets no listener here: a direct tap is handled by the CheckBox itself, while
	 * taps on the agreement text go through onClick.
	 */
	@Override
	protected void setListener() {
		mBtnRegister.setOnClickListener(this);
		mTxtAgreenJQProtocol.setOnClickListener(this);
		mTxtBackLogin.setOnClickListener(this);
		mTxtJQProtocol.setOnClickListener(this);
	}

	/**
	 * Sets the cs_register layout by name; findViewById depends on this layout being in place.
	 */
	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(), "cs_register"));
	}

}
