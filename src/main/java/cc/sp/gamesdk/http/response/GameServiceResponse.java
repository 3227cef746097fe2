/*
 * Holds the customer service lookup result: status, phone and email Strings, each null until set.
 */
package cc.sp.gamesdk.http.response;

/**
 * 客服联系方式
 */
public class GameServiceResponse {

	private String status;
	private String phone;
	private String email;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
