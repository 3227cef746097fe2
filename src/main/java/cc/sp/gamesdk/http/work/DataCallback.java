/*
 * Receives the stages of one request: start, then failure or parsed success, then finish.
 */
package cc.sp.gamesdk.http.work;

import org.apache.http.Header;

public interface DataCallback<T> {
	public void onStart();
	public void onFailure(int statusCode, Header[] headers, String error, Exception e);
	public void onSuccess(int statusCode, Header[] headers, T t);
	public void onFinish();
}
