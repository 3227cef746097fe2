/*
 * Login or registration result that adds username, two session id fields, a token and a timestamp
 * to the status and msg of Response.
 */
package cc.sp.gamesdk.http.response;

/**
 * 登录/注册返回的用户信息
 */
public class LoginResponse extends Response {

	private String username;
	private String session_id;
	/**
	 * Separate from session_id; each field is filled only through its own setter.
	 */
	private String sessionId;
	private String token;
	/**
	 * A long that reads 0 when never set.
	 */
	private long timestamp;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
