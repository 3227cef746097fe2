/*
 * Library request parameters; getParamString is overridden only to call the library version.
 */
package cc.sp.gamesdk.http.httplibrary;

/**
 * 请求参数，get时拼在url后面，post时作为表单提交
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	/**
	 * 参数拼成的查询字符串(已编码)，打印日志用
	 */
	@Override
	public String getParamString() {
		return super.getParamString();
	}
}
