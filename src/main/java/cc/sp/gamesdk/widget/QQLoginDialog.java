/*
 * Dialog hosting a WebView for QQ login. It loads the given URL with JavaScript enabled and
 * exposes a QQLoginJSObject to page scripts under the name "android", passing it this dialog, the
 * login callback and the URL. Link navigations stay inside the same WebView.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sp.gamesdk.http.response.LoginResponse;
import cc.sp.gamesdk.js.QQLoginJSObject;
import cc.sp.gamesdk.sdk.SPCallback;
import cc.sp.gamesdk.util.ResourceUtil;

public class QQLoginDialog extends BaseDialog {

	private WebView mWebView;
	
	private String mUrl;
	
	private SPCallback<LoginResponse> mCallback;

	public QQLoginDialog(Context context, String url, SPCallback<LoginResponse> callback) {
		super(context, true);
		mUrl = url;
		mCallback = callback;
	}

	/**
	 * Clicks are not handled here; all interaction happens in the web page.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void findViewById() {
		mWebView = (WebView) findViewById(ResourceUtil.getId(getContext(), "wv_qqlogin"));
	}

	@Override
	protected void processLogic() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Session cookies are cleared before loading, so the page starts without a previous
		// session's cookies.
		CookieManager.getInstance().removeSessionCookie();
		mWebView.loadUrl(mUrl);
		mWebView.addJavascriptInterface(new QQLoginJSObject(this,mCallback,mUrl), "android");
	}

	/**
	 * 当前页面的地址(主线程调用)
	 */
	public String getPageUrl() {
		return mWebView.getUrl();
	}

	@Override
	protected void setListener() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebView.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void loadLayout() {
		setContentView(ResourceUtil.getLayoutId(getContext(),"cs_dialog_qqlogin"));
	}

}
