/*
 * Payment request whose five values are fixed in the constructor and only read afterwards, with
 * the price kept as text.
 */
package cc.sp.gamesdk.entity;

/**
 * 支付请求数据
 */
public class PayInfo {

	private String gameAlias;	// 游戏标识
	private String userName;	// 账号用户名
	private String price;		// 金额，如"0.01"
	private String extendInfo;	// 透传参数
	private String appName;		// 应用名称

	/**
	 * Stores the arguments as given, in order: game alias, user, price, pass-through info and app
	 * name.
	 */
	public PayInfo(String gameAlias, String userName, String price, String extendInfo, String appName) {
		this.gameAlias = gameAlias;
		this.userName = userName;
		this.price = price;
		this.extendInfo = extendInfo;
		this.appName = appName;
	}

	public String getGameAlias() {
		return gameAlias;
	}

	public String getUserName() {
		return userName;
	}

	public String getPrice() {
		return price;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public String getAppName() {
		return appName;
	}
}
