/*
 * Demo host screen that drives the game SDK. It forces portrait, initializes the SDK once the
 * phone-state permission is available, and lets buttons log in, pay, switch or show accounts and
 * check the session. When a permission has to be requested, onRequestPermissionsResult resumes the
 * flow: the storage case always goes on to login, and the phone-state case runs initSDK only on a
 * grant. A successful login stores the user name and session id in fields, shows the floating menu
 * and reports server and entry data. loginCheck later sends that stored session id, and back must
 * be pressed twice within two seconds to exit.
 */
package cc.sp.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.entity.Entrydata;
import cc.sp.gamesdk.entity.PayInfo;
import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.sdk.JSCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.sdk.StatisticsManager;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.PermissionUtils;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SDKManagerUtils;
import cc.sp.gamesdk.util.ToastUtils;
import cc.sp.gamesdk.widget.FloatMenuManager;

public class MainActivity extends Activity {

    private EditText payCount;
    private Button loginButton;
    private Button payButton;

    private String userName;
    /**
     * Set only by a successful login callback. Until then it stays null, and loginCheck sends it
     * as is.
     */
    private String sessionId;

    private Context mContext;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always falls outside the two-second window.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
        mContext = this;

        loginButton = (Button) findViewById(ResourceUtil.getId(this, "button2"));
        payButton = (Button) findViewById(ResourceUtil.getId(this, "button5"));
        payCount = (EditText) findViewById(ResourceUtil.getId(this, "pay_count"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is gated on both storage permissions. When the combined check reports
                // false, login is left to the storage case of onRequestPermissionsResult.
                String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!PermissionUtils.cheackMorePermissionAndRequest(MainActivity.this, permission, PermissionUtils.REQUEST_EXTERNAL_STORAGE)) {
                    ToastUtils.toastShort(MainActivity.this, "正在请求权限...");
                    return;
                }
                login();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = payCount.getText().toString();
                // An empty amount falls back to "0.01", so a blank field still sends a payment of
                // that amount, with extend info "eecc".
                if (TextUtils.isEmpty(count)) {
                    count = "0.01";
                }
                pay(count, "eecc");
            }
        });


        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // SDK initialization waits for the phone-state permission. When the check reports false,
        // initSDK runs later from onRequestPermissionsResult, and only if the user grants it.
        if (!PermissionUtils.cheackPermissionAndRequest(this, Manifest.permission.READ_PHONE_STATE, PermissionUtils.REQUEST_READ_PHONE_STATE)) {
            ToastUtils.toastShort(this, "正在请求权限...");
        } else {
            initSDK();
        }
    }


    /**
     * Enables debug logging and initializes the SDK with the fixed argument "1". Logout listeners
     * are registered before and after init: the first re-runs login, the second shows a toast.
     */
    private void initSDK() {
        LogUtil.isDebug = true;
        SPGameSDK.defaultSDK().setOnLogoutListener(new SPGameSDK.LogoutListener() {
            @Override
            public void onLogout() {
                //登出事件
                login();
            }
        });
        SPGameSDK.defaultSDK().init(this, "1", false);
        StatisticsManager.getInstance().setReferer(this, "");
        SPGameSDK.defaultSDK().setOnLogoutListener(new SPGameSDK.LogoutListener() {
            @Override
            public void onLogout() {
                //登出事件
                Toast.makeText(MainActivity.this, "登出事件", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts SDK login. On success it fills userName and sessionId, shows the floating menu at (0,
     * 0), then reports server id "1" and entry data for that user, in that order. The start and
     * failure callbacks do nothing.
     */
    public void login() {
        SPGameSDK.defaultSDK().login(this, true, new JSCallback<LoginResponse>() {
            @Override
            public void onStartLogin(int status, String result) {

            }

            @Override
            public void onSuccess(int status, LoginResponse loginResponse) {
                //loginResponse 包含登录用户信息
                FloatMenuManager floatMenuManager = FloatMenuManager.getInstance();
                floatMenuManager.showFloatMenu(MainActivity.this, 0, 0);
                userName = loginResponse.getUsername();
                sessionId = loginResponse.getSessionId();
                LogUtil.e("sessionId", sessionId);
                LogUtil.e("userName", userName);
                //设置服务器id
                SPGameSDK.defaultSDK().SdkSetServerID(mContext, "1");
                //进入游戏
                SPGameSDK.defaultSDK().enterdata(mContext, new Entrydata(userName));

            }

            @Override
            public void onFailure() {
            }
        });
    }

    public void pay(String price, String extend_info) {

        // Payment requires a remembered login with a non-empty user name. Otherwise a toast asks
        // the user to log in and nothing is sent.
        Account mAccount = SPGameSDK.defaultSDK().getLastLoginAccount();
        if (mAccount == null || TextUtils.isEmpty(mAccount.getUserName())) {

            ToastUtils.toastShort(this, "您还没登陆,请登陆后支付");
            return;
        }
        // Built from the game alias in the SDK's game params, the account's user name, the price
        // string as entered, the extend info and this app's name.
        PayInfo payInfo = new PayInfo(
                SPGameSDK.defaultSDK().getGameParams().getGame_alias(), //游戏标识
                mAccount.getUserName(), //账号用户名
                price,
                extend_info,
                SDKManagerUtils.getAppName(this)
        );
        SPGameSDK.defaultSDK().pay(this, payInfo);
    }


    public void account(View view) {
        //SDK切换账号
        SPGameSDK.defaultSDK().account(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the floating menu that a successful login showed.
        FloatMenuManager.getInstance().hideFloatMenu();
    }

    /**
     * Logs the last login account's user name and toasts its toString. Does nothing when no
     * account is remembered.
     */
    public void getAccount(View view) {
        Account account = SPGameSDK.defaultSDK().getLastLoginAccount();
        if (account == null) {
            return;
        }
        String ID = account.getUserName();
        LogUtil.e("账号", ID);
        ToastUtils.toastShort(this, account.toString());
    }

    public void loginCheck(View view) {
        // Sends the sessionId saved by the last login success, which is still null if none
        // happened. A non-null userID prints success; a null one or onFailure prints failure.
        SPGameSDK.defaultSDK().loginCheck(this, this.sessionId, new JSCallback<String>() {
            @Override
            public void onStartLogin(int status, String result) {

            }

            @Override
            public void onSuccess(int status, String userID) {

                LogUtil.e("userID", userID);
                if (userID != null) {
                    System.out.println("校验成功!");
                } else {
                    System.out.println("校验失败!");
                }
            }

            @Override
            public void onFailure() {

                System.out.println("校验失败!");
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Login is attempted whether or not storage access was granted. A denial only adds a
            // toast about auto-login.
            case PermissionUtils.REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    ToastUtils.toastShort(this, "无法自动登陆,若要自动登陆请在设置中开启读写权限");
                }
                login();
                break;
            }
            // Only a grant starts initSDK; on denial the SDK stays uninitialized. This is the last
            // case, so leaving out break changes nothing.
            case PermissionUtils.REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSDK();
                }else {
                    ToastUtils.toastShort(this, "无法初始化SDK,请在设置里启用读取手机权限");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at 10,000 ms stores exitTime. A second press at 11,500 ms is 1,500
            // ms later, not above 2000, so the activity finishes and the process exits. A press at
            // 12,500 ms would only show the hint again. Both branches consume the key by returning
            // true.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
