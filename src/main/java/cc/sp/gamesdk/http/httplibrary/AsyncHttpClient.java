package cc.sp.gamesdk.http.httplibrary;

/**
 * 异步http客户端，沿用android-async-http的实现
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
