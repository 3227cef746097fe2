/*
 * Outcome callback for SDK calls: a status code with the result, or a bare failure.
 */
package cc.sp.gamesdk.sdk;

public interface SPCallback<T>{
	/**
	 * 成功调用的方法，当接口调用成功则会调用此方法
	 * 
	 * @param statusCode 此方法的返回状态码
	 * @param response 返回的数据是统一的类型
	 */
	void onSuccess(int statusCode,T response);
	/**
	 * 当出现异常的时候，调用此方法
	 * @see SPSDKStatusCode#FAIL
	 */
	void onFailure();
}
