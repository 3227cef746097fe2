/*
 * Dialog that shows customer service pages in a WebView: processLogic posts the request parameters
 * to Constant.CUSTOMER_SERVICE, links open inside the same WebView, a text button closes the
 * dialog, and the back key steps back through page history first.
 */
package cc.sp.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.util.AndroidBug5497Workaround;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;

import org.apache.http.util.EncodingUtils;

/**
 * Desc: game cs
 */
@SuppressLint("SetJavaScriptEnabled")
public class GameService extends BaseDialog {

    private WebView mWebView;

    private TextView mTxtClose;

    private RequestParams mParams;

    public GameService(Context context, RequestParams params) {
        super(context, true);
        this.mParams = params;
    }

    /**
     * The close button has its own listener, so this one does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void findViewById() {
        // Both views are looked up by resource name at runtime, so the layout must define these
        // ids.
        mWebView = (WebView)findViewById(ResourceUtil.getId(getContext(), "jq_yibaopay_webview"));
        mTxtClose = (TextView)findViewById(ResourceUtil.getId(getContext(), "txt_pay_close"));
    }

    @Override
    protected void processLogic() {
        String postData = mParams.getParamString().trim();
        // postUrl sends the trimmed parameter string as the body of a POST request.
        mWebView.postUrl(Constant.CUSTOMER_SERVICE, EncodingUtils.getBytes(postData, "base64"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // ADJUST_RESIZE shrinks the window to make room for the soft keyboard, and STATE_HIDDEN
        // keeps the keyboard closed when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void setListener() {
        mTxtClose.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(), "cs_yibaopay_dialog"));
        AndroidBug5497Workaround.asActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first; only when there is no page to go back to
        // does the dialog's own back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
