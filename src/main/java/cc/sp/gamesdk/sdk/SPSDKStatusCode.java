/*
 * Status codes the SDK reports: success, login in progress, first JS login reply, initialisation
 * success, and failure.
 */
package cc.sp.gamesdk.sdk;

public interface SPSDKStatusCode {
	/**
	 * 接口请求成功
	 */
	public static final int SUCCESS = 200;
	
	/**
	 * 在请求切换账号或是登陆时状态码
	 */
	public static final int LOGINING = 201;
	
	/**
	 * 当js第一次请求登陆的时候会返回的状态码
	 */
	public static final int LOGINBACK = 202;

	/**
	 * 当SPGameSDK类初始化成功的状态码
	 */
	public static final int INITURL_SUCCESS = 203;
	
	/**
	 * 接口请求失败
	 */
	public static final int FAIL = 404;
}
