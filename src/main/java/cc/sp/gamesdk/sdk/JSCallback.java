package cc.sp.gamesdk.sdk;

/**
 * js登陆的调用接口，登陆开始和结束都会返回回调函数名，方便js端接收数据
 * 
 * 
 * @param <T>
 */
public interface JSCallback<T>extends SPCallback<T> {
	/**
	 * 正在登陆的时候调用这个函数，只是为了提示用户正在登陆
	 */
	void onStartLogin(int statusCode,String methodName);
}
