/*
 * Hosts a WebView page whose title, address and optional JavaScript bridge name arrive as intent
 * extras, normally built by the static startCommonWebView methods. processLogic reads the extras,
 * configures the view, loads the address and installs a client that routes payment links.
 * App-scheme links are handed to an external app and the activity finishes a few seconds later,
 * while some in-page loads are repeated with a Referer header taken from preferences. A chrome
 * client drives the progress bar and supplies the title when none was passed. The back key walks
 * the page history before leaving the activity.
 */
package cc.sp.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.sp.gamesdk.http.httplibrary.PersistentCookieStore;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.ui.BaseActivity;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.Util;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class CommonWebView extends BaseActivity {

    private WebView mWebView;
    private ImageView mImgBack;
    private TextView mTitleText;
    private ProgressBar bar;
    private String mTitle;
    /**
     * These extra keys are shared by the starters and processLogic. The title key also serves as
     * the name of the title view's id.
     */
    public static final String TITLE_TEXT_TAG = "title_text";
    public static final String URL_TAG = "url";
    public static final String JAVASCRIPT_INTERFACE_TAG = "Javascript_Interface";

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void findViewById() {
        mWebView = (WebView) findViewById(ResourceUtil.getId(
                this, "game_server_webview"));
        mImgBack = (ImageView) findViewById(ResourceUtil
                .getId(this, "back"));
        bar = (ProgressBar) findViewById(ResourceUtil
                .getId(this, "myProgressBar"));
        mTitleText = (TextView) findViewById(ResourceUtil
                .getId(this, TITLE_TEXT_TAG));
    }



    @SuppressLint("JavascriptInterface")
    @Override
    protected void processLogic() {
        // Kept in a field because the URL router compares it with the voucher and pay strings, and
        // the title callback checks whether it was empty.
        mTitle = getIntent().getStringExtra(TITLE_TEXT_TAG);
        mTitleText.setText(mTitle);
        // The url extra is required: endsWith is called on it below, so a null value throws.
        final String url = getIntent().getStringExtra(URL_TAG);
        String js_med = getIntent().getStringExtra(JAVASCRIPT_INTERFACE_TAG);
        // Only a landscape SDK setting locks the orientation; otherwise no orientation is
        // requested here.
        if (SPGameSDK.SCREEN_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }



        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // This choice replaces the cache mode set above, so it is the one in effect. For example,
        // "help.html" loads from cache when possible, while "pay.php?id=1" always goes to the
        // network.
        if (url.endsWith(".html")) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    //优先使用缓存
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    //不使用缓存
        }
        //滚动条
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        // Only the four-argument starter passes a bridge name. When one is given, a JSMethod bound
        // to this activity is exposed to page scripts under that name; with null or empty, no
        // bridge is added.
        if (!TextUtils.isEmpty(js_med)) {
            mWebView.addJavascriptInterface(new JSMethod(this), js_med);
        }
        //手机上加载的url
        mWebView.loadUrl(url);

        mWebView.setWebViewClient(new WebViewClient() {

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

                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("ResponseStr--shouldOverrideUrlLoading", url);

                // Routes by address. WeChat pay links leave the WebView, and so do Alipay links.
                // Tenpay pages, and pages opened under the voucher or pay title, are reloaded with
                // a Referer header. Anything else is loaded directly.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent;
                        // Handing the link to the system throws when no app can take it, which
                        // lands in the catch below.
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        // The interval equals the total, so onTick does nothing and onFinish
                        // closes this page 3 seconds after the hand-off.
                        new CountDownTimer(3000, 3000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                finish();
                            }
                        }.start();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This is a single-button error dialog: the cancel button is hidden, and
                        // confirming closes the dialog and finishes the activity. Execution then
                        // falls through to the super call at the end of the method.
                        final PayErrorDialog dialog = new PayErrorDialog(
                                CommonWebView.this);
                        dialog.setCancelIsGone(true);
                        dialog.setTipText(getString(ResourceUtil.getStringId(
                                CommonWebView.this, "please_install_wechat")));
                        dialog.setConfimText(getString(ResourceUtil
                                .getStringId(CommonWebView.this, "btn_assign")));
                        dialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    if (url.contains("wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        // The Referer comes from the preference named referer, with a built-in
                        // default when it is missing. Loading with explicit headers and returning
                        // true replaces the WebView's own navigation.
                        String referer = (String) SharedPreferenceUtil
                                .getPreference(mContext, "referer",
                                        "http://sdk.example");
                        extraHeaders.put("Referer", referer);
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                    if (url.contains("alipays://platformapi")) {
                        Intent intent;
                        try {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                            // Same hand-off as the WeChat case, but the activity waits 7 seconds
                            // before finishing.
                            new CountDownTimer(7000, 7000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    finish();
                                }
                            }.start();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Returns true even on failure, so the page stays where it was and
                            // only a toast asks the user to install the app.
                            Toast.makeText(mContext, "请先安装支付宝客户端", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else if (mContext.getString(ResourceUtil.getStringId(
                            mContext, "title_vouchers")).equals(mTitle)
                            || mContext.getString(
                            ResourceUtil.getStringId(mContext, "pay"))
                            .equals(mTitle)) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        String referer = (String) SharedPreferenceUtil
                                .getPreference(mContext, "referer",
                                        "http://sdk.example");
                        extraHeaders.put("Referer", referer);
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        // Other addresses are loaded explicitly, and then the default result is
                        // returned.
                        view.loadUrl(url);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Refuse pages whose certificate fails validation
                sslErrorHandler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: a value of 40 shows the bar at 40, a value of 100 hides it, and any
                // later value below 100 shows it again.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    bar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    bar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is used only when no title extra was given; a passed title
                // always takes precedence.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitleText.setText(title);
                }
            }
        });

    }

    /**
     * "platformapi/startapp" always matches. Above API 23 the two words may also appear apart, so
     * "platformapi?a=startapp" matches on API 24 but not on API 23.
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT > 23) {
                if (url.contains("platformapi") && url.contains("startapp")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }


    public void toggleHideyBar() {

        // The UI options currently enabled are represented by a bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // OR-ing the sticky flag back in leaves the value unchanged only when that bit is already
        // set, which is how the current mode is detected. The result only chooses the log message.
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

        if (isImmersiveModeEnabled) {
            Log.e("TAG", "Turning immersive mode mode off. ");
        } else {
            Log.e("TAG", "Turning immersive mode mode on.");
        }

        // Navigation bar hiding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR flips each flag independently, so calling this twice restores the original
            // value. Flags that started out of step stay out of step.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode; all three flags are toggled together.
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void setListener() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //改写物理按键——返回的逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourceUtil.getLayoutId(this, "cs_webview_common"));
    }

    @Override
    protected void getExtraParams() {
    }

    /**
     * The three-argument form sets no bridge name, so processLogic adds no JavaScript interface.
     */
    public static void startCommonWebView(Context activity, String title_text, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonWebView.class);
        intent.putExtra(CommonWebView.TITLE_TEXT_TAG, title_text);
        intent.putExtra(CommonWebView.URL_TAG, url);
        activity.startActivity(intent);
    }

    public static void startCommonWebView(Context activity, String title_text, String url, String method) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonWebView.class);
        intent.putExtra(CommonWebView.TITLE_TEXT_TAG, title_text);
        intent.putExtra(CommonWebView.URL_TAG, url);
        intent.putExtra(CommonWebView.JAVASCRIPT_INTERFACE_TAG, method);
        activity.startActivity(intent);
    }



    private String getCookieText() {
        @SuppressWarnings("deprecation")
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        List<Cookie> cookies = myCookieStore.getCookies();
        LogUtil.d("", "cookies.size() = " + cookies.size());
        Util.setCookies(cookies);
        for (Cookie cookie:cookies){
            Log.d("", cookie.getName()+" = "+cookie.getValue());
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                sb.append(cookieName + "=");
                sb.append(cookieValue + ";");
            }
        }
        Log.e("cookie", sb.toString());
        return sb.toString();
    }
}
