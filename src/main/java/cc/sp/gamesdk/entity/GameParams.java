/*
 * Mutable holder for the game's configuration values, each a String that stays null until its
 * setter runs; accessor names keep the field spelling, underscores and capitals included, such as
 * get_server, getJQServer and getDevice_imei.
 */
package cc.sp.gamesdk.entity;

/**
 * 游戏的配置，初始化时从AndroidManifest.xml的meta-data读取
 */
public class GameParams {

	private String gameId;	// 游戏id
	private String game_alias;	// 游戏标识
	private String _server;	// 玩家所在的区服id
	private String JQServer;	// 服务器id，有值时代替developerServer上报
	private String developerServer;	// 开发商的服务器id
	private String referer;	// 渠道
	private String union;	// 联运标识
	private String platform;	// 平台
	private String device_imei;	// 设备号
	private String ad_param;	// 广告参数

	public String getGameId() {
		return gameId;
	}

	/**
	 * No setter checks its value; null or empty strings are stored as given.
	 */
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGame_alias() {
		return game_alias;
	}

	public void setGame_alias(String game_alias) {
		this.game_alias = game_alias;
	}

	public String get_server() {
		return _server;
	}

	public void set_server(String _server) {
		this._server = _server;
	}

	public String getJQServer() {
		return JQServer;
	}

	public void setJQServer(String JQServer) {
		this.JQServer = JQServer;
	}

	public String getDeveloperServer() {
		return developerServer;
	}

	public void setDeveloperServer(String developerServer) {
		this.developerServer = developerServer;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getUnion() {
		return union;
	}

	public void setUnion(String union) {
		this.union = union;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getDevice_imei() {
		return device_imei;
	}

	public void setDevice_imei(String device_imei) {
		this.device_imei = device_imei;
	}

	public String getAd_param() {
		return ad_param;
	}

	public void setAd_param(String ad_param) {
		this.ad_param = ad_param;
	}
}
