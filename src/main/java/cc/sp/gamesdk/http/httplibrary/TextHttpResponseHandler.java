/*
 * Abstract handler that decodes the raw response bytes with the handler's charset and forwards
 * them to the String versions of onSuccess and onFailure, which subclasses implement.
 */
package cc.sp.gamesdk.http.httplibrary;

import org.apache.http.Header;

/**
 * 以文本(UTF-8)方式返回响应内容的回调
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		onSuccess(statusCode, headers, getResponseString(responseBytes, getCharset()));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		onFailure(statusCode, headers, getResponseString(responseBytes, getCharset()), throwable);
	}

	/**
	 * 响应内容转成字符串，没有内容时为null
	 */
	static String getResponseString(byte[] bytes, String charset) {
		// Package-level so JAsyncHttpResponseHandler decodes bodies the same way.
		return com.loopj.android.http.TextHttpResponseHandler.getResponseString(bytes, charset);
	}
}
