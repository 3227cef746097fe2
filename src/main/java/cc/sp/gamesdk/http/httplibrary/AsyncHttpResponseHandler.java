package cc.sp.gamesdk.http.httplibrary;

/**
 * 响应回调的基类，回调在发起请求的线程的Looper上执行
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
