/*
 * Presents the account login dialog. It fills the user name and password fields from a given or
 * stored account, then posts the credentials with device, network and game data to the login
 * endpoint. On status "0" it saves the account, reports to the shared SPCallback, closes and shows
 * the float menu. Other buttons hand off to a register dialog, a password recovery activity, a
 * saved-account dropdown or QQLoginDialog, passing the same callback on where a dialog takes over.
 * setLastLoginAccount and setIsAutoLogin must be called before the dialog is shown, because the
 * account is read in processLogic and auto-login fires from the show listener.
 */
package cc.sp.gamesdk.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.utils.AppUtil;
import cc.sp.gamesdk.http.utils.NetWorkUtil;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.sdk.SPSDKStatusCode;
import cc.sp.gamesdk.sdk.StatisticsManager;
import cc.sp.gamesdk.ui.FindPasswordActivity;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.DevicesUtil;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;

import org.apache.http.Header;

public class LoginDialog extends BaseDialog {


    private EditText mEtUserName;
    private EditText mEtPassword;
    private TextView mBtnLogin;
    private TextView mTxtForgetPwd;
    private TextView mTxtRegister;
    private ImageView mImgLoginMore;
    private RelativeLayout mRlayoutUserName;
    private ImageView mImgQQLogin;
    /**
     * Handed to RegisterDialog and QQLoginDialog when they take over. It may be null; a successful
     * login then still saves the account, closes the dialog and shows the float menu.
     */
    private SPCallback<LoginResponse> mCallback;
    /**
     * Account used to prefill the fields; when it is null, processLogic falls back to the stored
     * last login account.
     */
    private Account mLastLoginAccount;
    /**
     * When true, the show listener submits whatever the fields hold as soon as the dialog appears.
     */
    private boolean mIsAutoLogin;
    /**
     * When this is null, the login request carries no game fields and the QQ login URL gets no
     * query appended.
     */
    private GameParams mGameParams;

    public void setCallback(SPCallback<LoginResponse> callback) {
        mCallback = callback;
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        mIsAutoLogin = isAutoLogin;
    }

    public LoginDialog(Context context) {
        super(context, 1f);
    }

    @Override
    protected void processLogic() {
        // The game parameters are read when the dialog builds its content, so they reflect what
        // the SDK holds at that moment, not at construction.
        mGameParams = SPGameSDK.defaultSDK().getGameParams();

        initAccount(mLastLoginAccount);
    }


    /**
     * Recurses at most once. With null it loads the stored last login account and calls itself
     * only if that account has a non-empty password, so a stored entry without a password leaves
     * both fields blank. A non-null account is filled in as it is, even with an empty password.
     */
    private void initAccount(Account lastLoginAccount) {
        if (lastLoginAccount != null) {  //自动登陆
            String userName = lastLoginAccount.getUserName();
            String password = lastLoginAccount.getPassword();
            mEtUserName.setText(userName);
            mEtPassword.setText(password);
        } else {
            Account account = CommonUtil.getLastLoginAccount();
            if (account != null && !TextUtils.isEmpty(account.getPassword())) {
                initAccount(account);
            }
        }
    }


    /**
     * Views are resolved by resource name through ResourceUtil. These fields must be bound before
     * setListener and processLogic touch them.
     */
    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_login_username"));
        mEtPassword = (EditText) findViewById(ResourceUtil.getId(getContext(), "et_login_password"));
        mBtnLogin = (TextView) findViewById(ResourceUtil.getId(getContext(), "btn_login_login"));
        mTxtForgetPwd = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_login_forget_password"));
        mTxtRegister = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_login_register"));
        mImgLoginMore = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_login_more"));
        mRlayoutUserName = (RelativeLayout) findViewById(ResourceUtil.getId(getContext(), "login_rlayout_username"));
        mImgQQLogin = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_login_qqlogin"));
    }

    @Override
    protected void setListener() {
        mBtnLogin.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mImgLoginMore.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mImgQQLogin.setOnClickListener(this);
        // Auto-login runs on show rather than in processLogic, so it submits the fields as
        // processLogic filled them.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mIsAutoLogin) {
                    login();
                }
            }
        });
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(), "cs_dialog_login_autologin"));
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and are not compile-time constants, which is why
        // this is an if/else chain and not a switch.
        if (v.getId() == ResourceUtil.getId(getContext(), "btn_login_login")) {   //登录
            login();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_login_register")) {  //注册
            accessRegister();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "img_login_more")) {  //更多账户
            multiAccountShow();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_login_forget_password")) {   //找回密码
            accessForgetPassword();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "img_login_qqlogin")) {  //qq登录
            qqLogin();
        }
    }

    /**
     * Builds the QQ login URL by appending game and device fields to Constant.QQ_LOGIN, opens
     * QQLoginDialog with the shared callback and closes this dialog. The pairs use %3D and %26,
     * the percent-encoded forms of = and &, so the query is appended already encoded. With
     * mGameParams null nothing is appended.
     */
    private void qqLogin() {

        String url = Constant.QQ_LOGIN;
        String params = "";
        if (mGameParams != null) {
            String server = mGameParams.getJQServer();
            // A non-empty getJQServer value is sent as server; otherwise the developer server goes
            // under _server. The login request makes the same split.
            if (!TextUtils.isEmpty(server)) {
                params = "gid%3D" + mGameParams.getGameId() + "%26server%3D" + server + "%26referer%3D" + mGameParams.getReferer() + "%26platform%3D" + mGameParams.getPlatform() + "%26device_imei%3D" + mGameParams.getDevice_imei() + "%26device_model%3D" + DevicesUtil.getPhoneModel() + "%26ad_param%3D" + mGameParams.getAd_param();
            } else {
                params = "gid%3D" + mGameParams.getGameId() + "%26_server%3D" + mGameParams.getDeveloperServer() + "%26referer%3D" + mGameParams.getReferer() + "%26platform%3D" + mGameParams.getPlatform() + "%26device_imei%3D" + mGameParams.getDevice_imei() + "%26device_model%3D" + DevicesUtil.getPhoneModel() + "%26ad_param%3D" + mGameParams.getAd_param();
            }
        }
        url = url.concat(params);

        QQLoginDialog qqLoginDialog = new QQLoginDialog(getContext(), url, mCallback);
        qqLoginDialog.show();
        dismiss();
    }

    /**
     * Flips the arrow icon up and shows the saved-account list below the user name row, at that
     * row's width. The arrow is restored when the popup closes. Picking an entry fills both
     * fields; a null account, which the popup can report after a delete, changes nothing.
     */
    private void multiAccountShow() {
        mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moreup"));
        MultiAccountPopupWindow pop = new MultiAccountPopupWindow(getContext(), mRlayoutUserName.getWidth());
        pop.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(Account account) {
                if (account != null) {
                    mEtUserName.setText(account.getUserName());
                    mEtPassword.setText(account.getPassword());
                }
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moredown"));
            }
        });
        pop.showAsDropDown(mRlayoutUserName);
    }


    /**
     * Takes effect only if set before processLogic runs; later calls do not refill the fields.
     */
    public void setLastLoginAccount(Account lastLoginAccount) {
        this.mLastLoginAccount = lastLoginAccount;
    }

    /**
     * Passes the trimmed user name so the recovery screen can start from it.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the dialog's context is not an
     * Activity. This dialog stays open behind the new screen.
     */
    private void accessForgetPassword() {
        Intent forgetPassword = new Intent(getContext(), FindPasswordActivity.class);
        String username = mEtUserName.getText().toString().trim();
        forgetPassword.putExtra("userName", username);
        forgetPassword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(forgetPassword);
    }

    /**
     * Gives RegisterDialog the same callback, so a registration result still reaches the original
     * caller after this dialog is gone.
     */
    private void accessRegister() {
        dismiss();
        RegisterDialog register = new RegisterDialog(getContext());
        register.setCallback(mCallback);
        register.show();
    }

    /**
     * Nothing is posted unless CommonUtil.checkFormat passes, though the device values are
     * gathered either way. The post carries credentials, device data and source fields. When
     * mGameParams exists it also carries union, server, referer and gid, and a null referer, gid
     * or developer server is sent as an empty string.
     */
    private void login(final Context context, final String userName, final String password) {
        boolean validatePass = CommonUtil.checkFormat(context, userName, password);

        String imei = DeviceManager.getInstance().getImei(context);
        String deviceModel = Build.MODEL;
        String os = "Android " + Build.VERSION.RELEASE;
        String netWorkType = NetWorkUtil.getNetworkType(context);
        String referer_ex = StatisticsManager.getReferer(context);
        String ad_param = StatisticsManager.getAdParam(context);
        String appId = AppUtil.getMetaValue(context, "app_id");
        if (validatePass) {
            RequestParams params = new RequestParams();
            params.put("do", "login");
            params.put("username", userName);
            params.put("password", password);
            params.put("return_json", "1");
            params.put("platform", 3);
            params.put("device_imei", imei);
            params.put("device_model", deviceModel);
            params.put("device_os", os);
            params.put("device_network", netWorkType);
            params.put("referer_ex", referer_ex);
            params.put("ad_param", ad_param);
            params.put("app_id", appId);
            if (mGameParams != null) {
                String union = mGameParams.getUnion();
                params.put("union", union);

                String server = mGameParams.getJQServer();
                if (!TextUtils.isEmpty(server)) {
                    params.put("server", mGameParams.getJQServer());
                } else {
                    String developerServer = mGameParams.getDeveloperServer();
                    params.put("_server", developerServer == null ? "" : developerServer);
                }
                params.put("referer", (mGameParams.getReferer() == null) ? "" : mGameParams.getReferer());
                params.put("gid", (mGameParams.getGameId() == null) ? "" : mGameParams.getGameId());
            }
            JHttpClient.post(getContext(), Constant.LOGIN, params, LoginResponse.class, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(context, "正在登录...")) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
                    // Status "0" is the only success; any other status counts as failure even
                    // though the HTTP call succeeded. On success the typed user name is copied
                    // into the response before the callback. The account is then stored under both
                    // cslogin and csloginhistory before the dialog closes and the float menu
                    // appears.
                    if (data.getStatus().equals("0")) {
                        if (mCallback != null) {
                            data.setUsername(userName);
                            mCallback.onSuccess(SPSDKStatusCode.SUCCESS, data);
                        }
                        CommonUtil.saveLoginAccount(context, userName, password, "cslogin");
                        CommonUtil.saveLoginAccount(context, userName, password, "csloginhistory");
                        LoginDialog.this.dismiss();
                        FloatMenuManager floatMenuManager = FloatMenuManager.getInstance();
                        floatMenuManager.showFloatMenu(LoginDialog.this.getContext(), 0, 0);
                    } else {
                        if (mCallback != null) {
                            mCallback.onFailure();
                        }
                    }
                    // The server message is shown only for failed logins; a success shows no
                    // message here.
                    if (!data.getStatus().equals("0")) {
                        CommonUtil.showMessage(context, data.getMsg());
                    }
                }
            });
            LogUtil.e("登录", "http://s.sdk.example/login.php");
        }
    }

    /**
     * Both fields are trimmed, so leading or trailing spaces in a password are dropped before
     * validation and sending.
     */
    private void login() {
        String userName = mEtUserName.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        login(getContext(), userName, password);
    }


    /**
     * Registration follows start and stop, so broadcast password changes reach the field only
     * while the dialog is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerModifyPasswordReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterModifyPasswordReceiver();
    }

    /**
     * Null means the receiver is not registered. The register and unregister methods check it, so
     * repeated onStart or onStop calls neither register twice nor unregister an absent receiver.
     */
    private ModifyPasswordReceiver modifyPasswordReceiver;

    private void registerModifyPasswordReceiver() {

        if (modifyPasswordReceiver == null) {
            modifyPasswordReceiver = new ModifyPasswordReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cs.csgamesdk.modifypasswordreceiver");
            // On API 33 and above the receiver is registered as not exported, so broadcasts from
            // other apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(modifyPasswordReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(modifyPasswordReceiver, filter);
            }
        }
    }

    private void unRegisterModifyPasswordReceiver() {
        if (modifyPasswordReceiver != null) {
            getContext().unregisterReceiver(modifyPasswordReceiver);
            modifyPasswordReceiver = null;
        }
    }

    /**
     * Replaces the password field with the broadcast's password only when the broadcast's userName
     * equals the trimmed name currently typed. Changes for other users and intents without extras
     * are ignored.
     */
    class ModifyPasswordReceiver extends BroadcastReceiver {

        public static final String TAG = "BindPhoneReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.cs.csgamesdk.modifypasswordreceiver")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String modifyUserName = bundle.getString("userName");
                        String modifyPassword = bundle.getString("password");
                        String curUserName = mEtUserName.getText().toString().trim();
                        // If the broadcast has no userName, modifyUserName is null and equals
                        // returns false, so the field is left unchanged.
                        if (curUserName.equals(modifyUserName)) {
                            mEtPassword.setText(modifyPassword);
                        }
                    }
                }
            }
        }
    }
}
