/*
 * Wraps one shared asynchronous HTTP client with static helpers and sends typed requests only
 * after a connectivity check. The typed get and post overloads choose between a parser object and
 * a target class, then pass into getServerData. getServerData checks the parser, reports an
 * offline state through the DataCallback, and otherwise hands a JAsyncHttpResponseHandler to the
 * raw get or post. The client is a single static instance, so headers, the cookie store and
 * basic-auth changes apply to every later request from any caller.
 */
package cc.sp.gamesdk.http.work;

import android.content.Context;
import android.widget.Toast;

import cc.sp.gamesdk.http.httplibrary.AsyncHttpClient;
import cc.sp.gamesdk.http.httplibrary.AsyncHttpResponseHandler;
import cc.sp.gamesdk.http.httplibrary.JAsyncHttpResponseHandler;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.parserinterface.BaseParser;
import cc.sp.gamesdk.http.utils.NetWorkUtil;

import org.apache.http.client.CookieStore;

public class JHttpClient {

	public static final Long NOT_EXPIRED = Long.MAX_VALUE; // 缓存无期限
	/**
	 * These method selectors are matched by exact, case-sensitive equals in getServerData; any
	 * other value, including "GET", sends nothing.
	 */
	public static final String GET = "get";
	public static final String POST = "post";
	private static AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
	
	public static void clearBasicAuth(){
		mAsyncHttpClient.clearBasicAuth();
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mAsyncHttpClient.post(url, params, responseHandler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mAsyncHttpClient.get(url, params, responseHandler);
	}

	public static void setCookieStore(CookieStore cookieStore) {
		mAsyncHttpClient.setCookieStore(cookieStore);
	}
	
	/**
	 * Includes an HTTP header to all HttpRequests sent through this AsyncHttpClient
	 * @param key the name of the header to be included
	 * @param value the value of this header, such as "Basic 1243ASDF"
	 */
	public static void addHeader(String key,String value){
		mAsyncHttpClient.addHeader(key, value);
	}

	/**
	 * 拼接带查询参数的url
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		// Delegates to the library's static helper with its flag set to true, so params are
		// appended to url as a query string.
		return AsyncHttpClient.getUrlWithQueryString(true, url, params);
	}

	private static <T> void getServerData(Context context, String url, RequestParams params,
			BaseParser<T> baseParser, String requestMethod, DataCallback<T> dataCallback) {
		// A missing parser fails at once with a RuntimeException, before any network check or
		// callback.
		if (null == baseParser) {
			throw new RuntimeException("BaseParse equals to null ,Please send a data parser");
		}

		// Offline requests never reach the client: the callback gets onFailure with status 0, null
		// headers and a null exception, then onFinish, but never onStart.
		if (!NetWorkUtil.isConnected(context)) {
			Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
			dataCallback.onFailure(0, null, "网络不可用", null);
			dataCallback.onFinish();
			return;
		}

		// A null or unrecognised method matches neither branch, so no request is made and the
		// callback is never invoked.
		if (null != requestMethod && requestMethod.equals(GET)) {
			get(url, params, new JAsyncHttpResponseHandler(baseParser, dataCallback));
		} else if (null != requestMethod && requestMethod.equals(POST)) {
			post(url, params, new JAsyncHttpResponseHandler(baseParser, dataCallback));
		}
	}

	/**
	 * Same flow as the parser overload, but the handler is built from the target class; the null
	 * check still uses the parser message.
	 */
	private static <T> void getServerData(Context context, String url, RequestParams params,
			Class<T> clazz, String requestMethod, DataCallback<T> dataCallback) {
		if (null == clazz) {
			throw new RuntimeException("BaseParse equals to null ,Please send a data parser");
		}

		if (!NetWorkUtil.isConnected(context)) {
			Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
			dataCallback.onFailure(0, null, "网络不可用", null);
			dataCallback.onFinish();
			return;
		}

		if (null != requestMethod && requestMethod.equals(GET)) {
			get(url, params, new JAsyncHttpResponseHandler(clazz, dataCallback));
		} else if (null != requestMethod && requestMethod.equals(POST)) {
			post(url, params, new JAsyncHttpResponseHandler(clazz, dataCallback));
		}
	}

	public static <T> void post(Context context, String url, RequestParams params,
			BaseParser<T> baseParser, DataCallback<T> dataCallback) {
		getServerData(context, url, params, baseParser, POST, dataCallback);
	}

	public static <T> void get(Context context, String url, RequestParams params,
			BaseParser<T> baseParser, DataCallback<T> dataCallback) {
		getServerData(context, url, params, baseParser, GET, dataCallback);
	}

	public static <T> void post(Context context, String url, RequestParams params, Class<T> clazz,
			DataCallback<T> dataCallback) {
		// Matching is by simple name, so any class named String in another package also takes the
		// parser route. A null clazz throws NullPointerException here, before getServerData's own
		// null check.
		String className = String.class.getSimpleName();
		boolean isString = className.equals(clazz.getSimpleName());

		if (isString) {
			getServerData(context, url, params, new FastJsonParser(clazz), POST, dataCallback);
		} else {
			getServerData(context, url, params, clazz, POST, dataCallback);
		}
	}

	public static <T> void get(Context context, String url, RequestParams params, Class<T> clazz,
			DataCallback<T> dataCallback) {
		// Mirrors the class-based post overload, including the simple-name match and the
		// NullPointerException on a null clazz.
		String className = String.class.getSimpleName();
		// String results go through a parser, other types are parsed by class
		boolean isString = className.equals(clazz.getSimpleName());
		if (isString) {
			getServerData(context, url, params, new FastJsonParser(clazz), GET, dataCallback);
		} else {
			getServerData(context, url, params, clazz, GET, dataCallback);
		}
	}
}
