/*
 * Holds the result of the bound-email query: a status String and the email, both null until set.
 */
package cc.sp.gamesdk.http.response;

/**
 * 查询账号绑定邮箱的结果
 */
public class BindEmailNumberResponse {

	private String status;
	private String email;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
