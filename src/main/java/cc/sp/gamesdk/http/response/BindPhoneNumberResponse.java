/*
 * Holds only the status String of the phone-binding query.
 */
package cc.sp.gamesdk.http.response;

/**
 * 查询账号绑定手机的结果，status为"0"表示已绑定
 */
public class BindPhoneNumberResponse {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
