/*
 * Response handler that turns the body into a T and passes every lifecycle event to a
 * DataCallback. The parser constructor takes precedence; the Class constructor parses with
 * fastjson. A body that fails to parse or parses to null goes to onFailure with the raw text, and
 * a Throwable that is not an Exception is wrapped, so the callback always receives an Exception.
 */
package cc.sp.gamesdk.http.httplibrary;

import cc.sp.gamesdk.http.parserinterface.BaseParser;
import cc.sp.gamesdk.http.work.DataCallback;

import com.alibaba.fastjson.JSON;

import org.apache.http.Header;

/**
 * 把响应内容解析成T再交给DataCallback：有解析器时用解析器，否则用fastjson解析成指定的类
 */
public class JAsyncHttpResponseHandler<T> extends AsyncHttpResponseHandler {

	private BaseParser<T> mParser;
	private Class<T> mClazz;
	private DataCallback<T> mDataCallback;

	public JAsyncHttpResponseHandler(BaseParser<T> parser, DataCallback<T> dataCallback) {
		mParser = parser;
		mDataCallback = dataCallback;
	}

	public JAsyncHttpResponseHandler(Class<T> clazz, DataCallback<T> dataCallback) {
		mClazz = clazz;
		mDataCallback = dataCallback;
	}

	@Override
	public void onStart() {
		mDataCallback.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		String responseString = TextHttpResponseHandler.getResponseString(responseBytes, getCharset());
		T data;
		try {
			data = parse(responseString);
		} catch (Exception e) {
			// 返回的内容解析不了，按失败处理
			mDataCallback.onFailure(statusCode, headers, responseString, e);
			return;
		}
		// Called outside the try, so an exception thrown by the callback itself is not reported as
		// a parse failure.
		mDataCallback.onSuccess(statusCode, headers, data);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		String responseString = TextHttpResponseHandler.getResponseString(responseBytes, getCharset());
		Exception e = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
		mDataCallback.onFailure(statusCode, headers, responseString, e);
	}

	@Override
	public void onFinish() {
		mDataCallback.onFinish();
	}

	private T parse(String responseString) throws Exception {
		T data = mParser != null ? mParser.parse(responseString) : JSON.parseObject(responseString, mClazz);
		// A null result becomes an exception, so onSuccess never receives null data.
		if (data == null) {
			throw new Exception("返回内容为空: " + responseString);
		}
		return data;
	}
}
