/*
 * User profile result with status, name, phone, photo, security question and email Strings plus a
 * bind_cellphone value; it declares its own status instead of extending Response.
 */
package cc.sp.gamesdk.http.response;

/**
 * 用户信息
 */
public class UserInfoResponse {

	private String status;
	private String username;
	/**
	 * An int, unlike the String status, so it reads 0 when never set.
	 */
	private int bind_cellphone;
	private String phone;
	private String photo;
	private String question;
	private String email;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getBind_cellphone() {
		return bind_cellphone;
	}

	public void setBind_cellphone(int bind_cellphone) {
		this.bind_cellphone = bind_cellphone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
