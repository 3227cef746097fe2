/*
 * Runs an H5 game in a full-screen X5 WebView and connects it to the game SDK's login, logout and
 * float menu. A two-second splash timer first asks the SDK for a game URL, and then sends
 * INITURL_SUCCESS to mHandler. On that message the handler checks the phone-state permission and
 * calls init(), which builds the JSInterface, registers the logout listener, starts the SDK, and
 * sets up and loads the WebView. Login events from the page come back through the JSCallback and
 * become handler messages that hide or show the splash image and the start button. The url,
 * isFirstLoad and view fields are shared by the timer, handler, WebView clients and click
 * listeners, and view changes go through mHandler or mWebView.post.
 */
package cc.sp.ddcj;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.http.utils.NetWorkUtil;
import cc.sp.gamesdk.sdk.JSCallback;
import cc.sp.gamesdk.sdk.JSInterface;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.sdk.SPSDKStatusCode;
import cc.sp.gamesdk.sdk.StatisticsManager;
import cc.sp.gamesdk.util.PermissionUtils;
import cc.sp.gamesdk.util.SDKManagerUtils;
import cc.sp.gamesdk.util.ToastUtils;
import cc.sp.gamesdk.view.CircleProgressBar;
import cc.sp.gamesdk.widget.FloatMenuManager;
import cc.sp.gamesdk.widget.SPSelectDialog;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView mWebView;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private JSInterface mJsInterface;
    private Handler mHandler;
    private ImageView mStartGame;
    private TextView mRefreshGame;
    private CircleProgressBar mCircleProgressBar;
    /**
     * Stays true until the first progress update below 100 shows the circular bar. Logout and
     * refresh set it back to true, so the next load shows the bar again.
     */
    private boolean isFirstLoad = true;
    /**
     * Because this is true, the timer always requests the URL from the SDK, and the else branch
     * there never runs.
     */
    private static final boolean dynamicUrl = true;
    private static final boolean mIsShowStartPage = true;
    /**
     * Default game page. A non-empty game_url from the SDK replaces it. This field is what gets
     * loaded on start, refresh and logout, and its host decides which links stay inside the
     * WebView.
     */
    String url = "http://203.0.113.10/plat/15/android/p15.html";
    /**
     * These four values are filled from the LoginResponse on every successful login.
     */
    private String username;
    private String sessionId;
    private String token;
    private long timestamp;
    private long mLastTime = 0;

    /**
     * Only lays out the screen, binds views and starts the splash timer. The SDK and the WebView
     * are set up later, in init().
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This registration is matched by SDKManagerUtils.finishAllActivities in the back-press
        // dialog.
        SDKManagerUtils.addActivity(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findView();
    }


    /**
     * Besides binding views, this creates the handler that drives the start-up and login states
     * and starts the splash timer. The handler must exist before the timer can send to it.
     */
    private void findView() {
        mWebView = (WebView) findViewById(R.id.wb_dream_web);
        mImageView = (ImageView) findViewById(R.id.img_logo);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mCircleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgresBar);
        mStartGame = (ImageView) findViewById(R.id.start_game);
        mRefreshGame = (TextView) findViewById(R.id.refresh_game);
        mImageView.setVisibility(View.VISIBLE);
        // Built from onCreate, so this no-argument Handler uses the main thread's Looper. The SDK
        // callbacks send messages here instead of touching views directly.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case SPSDKStatusCode.SUCCESS:
                        // Clearing the drawable as well as hiding the view releases the splash
                        // bitmap once login succeeds.
                        mImageView.setImageDrawable(null);
                        mImageView.setVisibility(View.GONE);
                        break;
                    case SPSDKStatusCode.LOGINING:
                        mStartGame.setVisibility(View.GONE);
                        break;
                    case SPSDKStatusCode.LOGINBACK:
                        mStartGame.setVisibility(View.VISIBLE);
                        break;
                    case SPSDKStatusCode.INITURL_SUCCESS:
                        // If the permission is not granted yet, it is requested and the method
                        // returns early. In that case init() runs from onRequestPermissionsResult
                        // instead, so it is not called twice.
                        if (!PermissionUtils.cheackPermissionAndRequest(MainActivity.this, Manifest.permission.READ_PHONE_STATE, PermissionUtils.REQUEST_READ_PHONE_STATE)) {
                            ToastUtils.toastShort(MainActivity.this, "正在请求权限...");
                            return;
                        }
                        init();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Runs 2000 ms with 1000 ms ticks. onTick is empty, so only the single onFinish after
        // about two seconds matters.
        CountDownTimer downTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Switches the splash from the logo to the full-bleed start background while the
                // URL request is in flight.
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageView.setPadding(0, 0, 0, 0);
                mImageView.setImageResource(R.mipmap.start_game_bg);
                if (dynamicUrl) {
                    // Success and failure both send INITURL_SUCCESS, so start-up always goes on.
                    // For example, a reply of {"game_url":""} gives an empty optString, and the
                    // default url is kept.
                    SPGameSDK.defaultSDK().requestH5dynamicUrl(MainActivity.this, new SPCallback<String>() {
                        public void onSuccess(int code, String msg) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                String tempurl = jsonObject.optString("game_url");
                                if (!TextUtils.isEmpty(tempurl)) {
                                    url = tempurl;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mHandler.sendEmptyMessage(SPSDKStatusCode.INITURL_SUCCESS);
                        }

                        public void onFailure() {
                            mHandler.sendEmptyMessage(SPSDKStatusCode.INITURL_SUCCESS);
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(SPSDKStatusCode.INITURL_SUCCESS);
                }
            }
        };
        downTimer.start();
    }

    /**
     * Runs once the url is final, because settingWeb loads it. mJsInterface must be created before
     * settingWeb registers it as SiPuSDKApi; if the order were swapped, the page would get a null
     * interface.
     */
    private void init() {
        //实例化JsInterface
        mJsInterface = new JSInterface(MainActivity.this, mWebView, new JSCallback<LoginResponse>() {
            // Holds the JavaScript function name passed in onStartLogin, which is called back by
            // name when login succeeds.
            String methodName;

            @Override
            public void onStartLogin(int code, String msg) {
                methodName = msg;
                mHandler.sendEmptyMessage(SPSDKStatusCode.LOGINING);
            }

            // Shows the float menu at 0,0, keeps the login values, and then calls the page's
            // function. For example, a methodName of "loginOk" loads "javascript:loginOk();".
            public void onSuccess(int code, LoginResponse data) {
                FloatMenuManager.getInstance().showFloatMenu(MainActivity.this, 0, 0);
                username = data.getUsername();
                sessionId = data.getSessionId();
                token = data.getToken();
                timestamp = data.getTimestamp();
                // Posted so the loadUrl runs through the WebView's own message queue.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        String methodStr = "javascript:" + methodName + "();";
                        mWebView.loadUrl(methodStr);
                    }
                });
                mHandler.sendEmptyMessage(SPSDKStatusCode.SUCCESS);
            }

            public void onFailure() {
                mHandler.sendEmptyMessage(SPSDKStatusCode.LOGINBACK);
            }
        });
        // Logout returns the screen to its just-started state. It reloads url, hides the start
        // button, re-arms isFirstLoad and shows the splash background again, with the same steps
        // as the refresh button.
        SPGameSDK.defaultSDK().setOnLogoutListener(new SPGameSDK.LogoutListener() {
            @Override
            public void onLogout() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                        mStartGame.setVisibility(View.GONE);
                        isFirstLoad = true;
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImageView.setPadding(0, 0, 0, 0);
                        mImageView.setImageResource(R.mipmap.start_game_bg);
                    }
                });
            }
        });
        SPGameSDK.defaultSDK().init(this, "1", false);
        StatisticsManager.getInstance().setReferer(this, "");
        //初始化WebView
        settingWeb();
        // The start button begins SDK login through the JS interface. The LOGINING and LOGINBACK
        // messages then hide and re-show this button.
        mStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJsInterface.login();
            }
        });
        mRefreshGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and the refresh button stays visible for
                // another try.
                if (!NetWorkUtil.isConnected(MainActivity.this)) {
                    ToastUtils.toastLong(MainActivity.this, R.string.no_network);
                } else {
                    mRefreshGame.setVisibility(View.GONE);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(url);
                            mStartGame.setVisibility(View.GONE);
                            isFirstLoad = true;
                            mImageView.setVisibility(View.VISIBLE);
                            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            mImageView.setPadding(0, 0, 0, 0);
                            mImageView.setImageResource(R.mipmap.start_game_bg);
                        }
                    });
                }
            }
        });
    }


    private void settingWeb() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // With no cache, every load, refresh or post-logout reload fetches the page from the
        // network again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true); // 设置WebSettings的loadWithOverviewMode方法，如果该值设为true，被WebView加载的HTML页面将被缩放至适应屏幕。
        mWebView.setVerticalScrollBarEnabled(true);// 设置滚动条
        mWebView.setHorizontalScrollBarEnabled(true);// 设置滚动条
        /**
         * 第二个参数 的SiPuSDKApi 要和 h5保持一致
         */
        mWebView.addJavascriptInterface(mJsInterface, "SiPuSDKApi");
        mWebView.loadUrl(url);
        //设置客户端
        mWebView.setWebViewClient(new WebViewClient() {
            // The parameter url hides the field, which is why the game host is read through
            // MainActivity.this.url. Links on the same host load in this WebView. Any other host
            // goes to an ACTION_VIEW intent. If no app can open it, the exception is printed, but
            // the navigation is still consumed. Two URLs that both have no host compare equal
            // under TextUtils.equals and stay here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有游戏域名下的页面留在带 SiPuSDKApi 的 WebView 里, 其他地址交给系统浏览器打开
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MainActivity.this.url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Cancelling stops loading the resource that had the certificate error.
                sslErrorHandler.cancel();
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Checked when each load ends, so an offline finish shows the refresh button and
                // an online finish hides it.
                if (!NetWorkUtil.isConnected(MainActivity.this)) {
                    mRefreshGame.setVisibility(View.VISIBLE);
                } else {
                    mRefreshGame.setVisibility(View.GONE);
                }
                super.onPageFinished(webView, s);
            }
        });
        // 设置客户端
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    mCircleProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);

                    if (isFirstLoad) {
                        mCircleProgressBar.setVisibility(View.VISIBLE);
                        isFirstLoad = false;
                    }
                    mCircleProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.REQUEST_EXTERNAL_STORAGE:
                // An empty grantResults means the request was interrupted, so it is treated the
                // same as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.toastShort(this, "无法自动登陆,若要自动登陆请在设置中开启读写权限");
                    // Denied storage leads to relogin() and a granted one to login(), so login
                    // goes ahead either way.
                    mJsInterface.relogin();
                } else {
                    mJsInterface.login();
                }
                break;
            case PermissionUtils.REQUEST_READ_PHONE_STATE:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.toastShort(this, "无法初始化SDK,请在设置里启用读取手机权限");
                }
                // init() runs whether or not phone-state access was granted. A denial only adds a
                // toast.
                init();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Builds a three-way dialog: cancel closes every registered activity, confirm logs out,
        // and continue just dismisses the dialog.
        final SPSelectDialog dialog = new SPSelectDialog(this);
        dialog.setTipText("  游戏中还有各种精彩活动和超值大礼包元大礼包 , 您真的要离开吗？");
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SDKManagerUtils.finishAllActivities(MainActivity.this);
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // After logout, the LogoutListener registered in init() resets the page.
                SPGameSDK.defaultSDK().logout(MainActivity.this);
            }
        });
        dialog.setOnContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
