/*
 * Personal-center screen of the SDK. It builds its UI through BaseActivity's hook methods and
 * fetches the user's info to fill a greeting. Clicks from every view registered in setListener go
 * through one onClick, which compares the view id with resource ids looked up by name. Most items
 * open CommonWebView pages whose URLs carry a session id and game id read from ACache or
 * preferences, while the group item queries a server and launches a deep link. The auto-login
 * checkbox mirrors the "autologin" preference, and the exit item notifies the SDK's logout
 * listener, tears down overlays, broadcasts a logout intent and closes.
 */
package cc.sp.gamesdk.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.httplibrary.TextHttpResponseHandler;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.UserInfoResponse;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.ui.BaseActivity;
import cc.sp.gamesdk.util.ACache;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.DeviceManager;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.ToastUtils;
import cc.sp.gamesdk.util.WindowUtils;
import cc.sp.gamesdk.widget.CSSecurity;
import cc.sp.gamesdk.widget.CommonWebView;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.gamesdk.widget.ModifyPasswordDialog;

import org.apache.http.Header;

public class PersonalActivity extends BaseActivity {

    private RelativeLayout personal_ll;
    private LinearLayout lly1_personal;
    private LinearLayout lly2_personal;
    private ImageView img_return;
    private ImageView head_portrait;
    private TextView tv_username;
    private LinearLayout lly_personal_account;
    private LinearLayout lly_personal_package;
    private LinearLayout lly_personal_community;
    private LinearLayout lly_personal_server;
    private TextView pay_record;
    private TextView text_group;
    private TextView modifypwd;
    private TextView security;
    private TextView text_security;
    private Button exit;
    private CheckBox cb_login;
    private LinearLayout lly_vouchers;
    private ImageView close;
    /**
     * Assigned only in getExtraParams and used for the autologin preference reads and writes, so
     * those calls depend on that hook having run.
     */
    Context context;
    /**
     * false means the avatar and user name are visible; true means the two item rows are shown
     * instead.
     */
    private boolean item_flag = false;

    @Override
    public void onClick(View view) {
        // First press (flag false) hides the avatar and name, shows both rows and flips the flag;
        // the next press reverses it.
        if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "img_return")) {
            if (!item_flag) {
                head_portrait.setVisibility(View.GONE);
                tv_username.setVisibility(View.GONE);
                lly1_personal.setVisibility(View.VISIBLE);
                lly2_personal.setVisibility(View.VISIBLE);
                item_flag = true;
            } else if (item_flag) {
                lly1_personal.setVisibility(View.GONE);
                lly2_personal.setVisibility(View.GONE);
                head_portrait.setVisibility(View.VISIBLE);
                tv_username.setVisibility(View.VISIBLE);
                item_flag = false;
            }
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "lly_personal_account")) {
            // no action for the account item
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "lly_personal_package")) {

            // Package page: the session id and game id cached in ACache are appended as query
            // parameters together with system=android. "copyCard" is passed as the fourth
            // argument.
            ACache ac = ACache.get(PersonalActivity.this);
            String sessionId = ac.getAsString("sessionId");
            String gameid = ac.getAsString("gameid");
            String url = Constant.NO_LOGO_GAME_CARD_URL + "&session_id=" + sessionId + "&gid=" + gameid + "&system=android";

            CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "title_package")), url,"copyCard");
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "lly_personal_community")) {
            ToastUtils.toastShort(PersonalActivity.this, "敬请期待...");
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "lly_personal_server")) {
            // The switch value is the constant 3, so only the last case runs and the support item
            // always opens Constant.SPECIAL_KEFU_URL.
            switch (3) {
                case 0:
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")), Constant.KEFU_URL,"SPApi");

                    break;
                case 1:
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")), Constant.SPECIAL_KEFU_URL,"SPApi");

                    break;
                case 2:
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")), Constant.SPECIAL_KEFU_URL,"SPApi");
                    break;
                case 3:
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")), Constant.SPECIAL_KEFU_URL,"SPApi");
                    break;
            }
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "pay_record")) {
            // The pay-record URL appends do=pay_logs plus the cached session and game ids to
            // Constant.BROADCAST. This page uses the three-argument startCommonWebView.
            ACache ac = ACache.get(PersonalActivity.this);
            String sessionId = ac.getAsString("sessionId");
            String gameid = ac.getAsString("gameid");
            String url = Constant.BROADCAST + "?do=pay_logs&session_id=" + sessionId + "&gid=" + gameid;
            CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "title_pay_record")), url);
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "txt_group")) {
            group();
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "modifypwd")) {
            ModifyPasswordDialog modifypwd = new ModifyPasswordDialog(PersonalActivity.this);
            modifypwd.show();
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "personal_ll")) {
            CSSecurity cssecurity=new CSSecurity(PersonalActivity.this);
            cssecurity.show();
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "close")) {
            finish();
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "cs_exit")) {
            //这里调用了游戏接口
            if (SPGameSDK.listener != null) {
                // The game's logout callback runs first, guarded against a null listener. After
                // it, the floating menu is hidden, the logout broadcast is sent and the popup
                // window is hidden before the activity finishes.
                SPGameSDK.listener.onLogout();
            }
            FloatMenuManager.getInstance().hideFloatMenu();
            Intent logout = new Intent("com.cs.csgamesdk.logout");
            sendBroadcast(logout);
            WindowUtils.hidePopupWindow();
            finish();
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "cb_login")) {

            // Flips the stored autologin value and sets the checkbox to the new value, so the box
            // ends up matching the preference whatever its own click toggle did. Example: stored
            // false means the box is checked and true is saved.
            boolean lastAuto = SharedPreferenceUtil.getPreference(context, "autologin", false);
            if (lastAuto) {
                cb_login.setChecked(false);
            } else {
                cb_login.setChecked(true);
            }
            SharedPreferenceUtil.savePreference(context, "autologin", !lastAuto);
        } else if (view.getId() == ResourceUtil.getId(PersonalActivity.this, "lly_vouchers")) {
            // An empty server id from the game params becomes "0". Here the session id comes from
            // preferences rather than ACache, and the game id comes from the game params. The
            // value from DeviceManager.getImei fills the idfa parameter, and idfv and uuid are
            // sent empty.
            String serverid = SPGameSDK.defaultSDK().getGameParams().get_server();
            if (TextUtils.isEmpty(serverid)) {
                serverid = "0";
            }
            String httpUrl = Constant.VOUCHER_URL
                    + "&session_id=" + SharedPreferenceUtil.getPreference(mContext, "sessionId", "")
                    + "&gid=" + SPGameSDK.defaultSDK().getGameParams().getGameId()
                    + "&_server=" + serverid
                    + "&idfa=" + DeviceManager.getInstance().getImei(mContext, "")
                    + "&idfv=&uuid=";

            CommonWebView.startCommonWebView(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "title_vouchers")), httpUrl,"SPApi");
        }
    }

    private void group() {
        // The cached "game" value is the only request parameter.
        ACache ac = ACache.get(PersonalActivity.this);
        String game = ac.getAsString("game");

        RequestParams params = new RequestParams();
        params.put("game", game);
        JHttpClient.get(Constant.QQ_GROUP, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty response shows a message that no group exists. Otherwise the response
                // text is appended to a fixed deep-link URI and launched in a new task.
                if (TextUtils.isEmpty(responseString)) {

                    CommonUtil.showMessage(PersonalActivity.this, "游戏暂未创建QQ群");

                } else {

                    String key = responseString;
                    Intent intent = new Intent();
                    intent.setData(Uri
                            .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                                    + key));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any exception from startActivity, for example when no installed app handles
                    // the URI, is ignored, so the tap then has no visible effect.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });

    }

    /**
     * Resolves each view by resource name. onClick, setListener and processLogic dereference these
     * fields, so this has to run after loadViewLayout sets the content view and before those
     * methods. The group view is looked up under "txt_group" and the exit button under "cs_exit".
     */
    @Override
    protected void findViewById() {

        lly1_personal = (LinearLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "lly1_personal"));
        lly2_personal = (LinearLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "lly2_personal"));
        lly_personal_account = (LinearLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "lly_personal_account"));
        lly_personal_package = (LinearLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "lly_personal_package"));
        lly_personal_community = (LinearLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "lly_personal_community"));
        personal_ll = (RelativeLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "personal_ll"));
        lly_personal_server = (LinearLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "lly_personal_server"));
        img_return = (ImageView) findViewById(ResourceUtil.getId(PersonalActivity.this, "img_return"));
        head_portrait = (ImageView) findViewById(ResourceUtil.getId(PersonalActivity.this, "head_portrait"));
        tv_username = (TextView) findViewById(ResourceUtil.getId(PersonalActivity.this, "tv_username"));
        pay_record = (TextView) findViewById(ResourceUtil.getId(PersonalActivity.this, "pay_record"));
        text_group = (TextView) findViewById(ResourceUtil.getId(PersonalActivity.this, "txt_group"));
        modifypwd = (TextView) findViewById(ResourceUtil.getId(PersonalActivity.this, "modifypwd"));
        security = (TextView) findViewById(ResourceUtil.getId(PersonalActivity.this, "cs_account_security"));
        text_security = (TextView) findViewById(ResourceUtil.getId(PersonalActivity.this, "text_security"));
        exit = (Button) findViewById(ResourceUtil.getId(PersonalActivity.this, "cs_exit"));
        cb_login = (CheckBox) findViewById(ResourceUtil.getId(PersonalActivity.this, "cb_login"));
        close = (ImageView) findViewById(ResourceUtil.getId(PersonalActivity.this, "close"));
        lly_vouchers = (LinearLayout) findViewById(ResourceUtil.getId(PersonalActivity.this, "lly_vouchers"));


    }

    @Override
    protected void loadViewLayout() {

        setContentView(ResourceUtil.getLayoutId(PersonalActivity.this, "cs_activity_personal"));
    }

    @Override
    protected void processLogic() {
        // Landscape is forced only when the SDK recorded a landscape orientation; otherwise the
        // orientation is left unchanged.
        if (SPGameSDK.SCREEN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // A vouchersStatus of 0 hides the voucher row; any other value shows it.
        if (SPGameSDK.vouchersStatus == 0) {
            lly_vouchers.setVisibility(View.GONE);
        } else {
            lly_vouchers.setVisibility(View.VISIBLE);
        }
        getUserInfo();
    }

    private void getUserInfo() {
        // For the account type checked here, the stored cookie preference is added as a request
        // header before the user-info request is made.
        final Account lastLoginAccount = CommonUtil.getLastLoginAccount();
        if(lastLoginAccount != null && lastLoginAccount.getType().equals("qq_login")) {

            String qqCookie = (String) SharedPreferenceUtil.getPreference(mContext, "qqCookie", "");
            JHttpClient.addHeader("cookie", qqCookie);
        }

        JHttpClient.get(this, Constant.USER_INFO, null,
                UserInfoResponse.class,
                new ProgressDataCallback<UserInfoResponse>(
                        new DefaultHttpProgress(mContext, "正在取得个人信息...")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, UserInfoResponse data) {



                        // Status "0" shows the server's user name, and a bind_cellphone of 1
                        // changes the security label. Any other status falls back to the cached
                        // account's name, or an empty name if none is cached.
                        if(data.getStatus().equals("0")) {
                            tv_username.setText("用户" + data.getUsername() + ",您好!");
                            if(data.getBind_cellphone() == 1) {
                                text_security.setText("手机");
                            }
                        } else {
                            tv_username.setText("用户" + (lastLoginAccount == null ? "" : lastLoginAccount.getUserName()) + "," + "您好!");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception throwable) {
                        // The parent failure handling runs first, then the same fallback greeting
                        // that a non-"0" status gets.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        tv_username.setText("用户" + (lastLoginAccount == null ? "" : lastLoginAccount.getUserName()) + "," + "您好!");
                    }
                });
    }

    @Override
    protected void setListener() {
        img_return.setOnClickListener(this);
        pay_record.setOnClickListener(this);
        text_group.setOnClickListener(this);
        modifypwd.setOnClickListener(this);
        exit.setOnClickListener(this);
        cb_login.setOnClickListener(this);
        personal_ll.setOnClickListener(this);
        lly_personal_account.setOnClickListener(this);
        lly_personal_package.setOnClickListener(this);
        lly_personal_community.setOnClickListener(this);
        lly_personal_server.setOnClickListener(this);
        lly_vouchers.setOnClickListener(this);
        close.setOnClickListener(this);
        // The initial checkbox state comes from the cached "login" flag: "1" unchecks it, "2"
        // checks it, and an absent flag checks it and caches "2". The autologin preference read
        // just after sets the box again, so the final checked state always equals that preference,
        // while the cache write still takes effect.
        ACache ac = ACache.get(PersonalActivity.this);
        String item = ac.getAsString("login");

        if(item!= null) {
            if (item.equals("1")) {
                cb_login.setChecked(false);
            } else if (item.equals("2")) {
                cb_login.setChecked(true);
            }
        } else {
            cb_login.setChecked(true);
            ac.put("login", "2");
        }

        boolean lastAuto = SharedPreferenceUtil.getPreference(context, "autologin", false);
        if (lastAuto) {
            cb_login.setChecked(true);
        } else {
            cb_login.setChecked(false);
        }
    }

    /**
     * Callback type with a single logout hook.
     */
    public interface AccountListener {
        void onLogoutListener();
    }

    @Override
    protected void getExtraParams() {
        // Sets the context field that the autologin preference calls in setListener and onClick
        // use.
        context = this;
    }


}
