/*
 * One entry of the games list: name, type, alias and a nested Config that carries the install
 * package download address.
 */
package cc.sp.gamesdk.http.response;

/**
 * 更多游戏列表里的一个游戏
 */
public class GameInfo {

	private String name;
	private String type;
	private String alias;
	/**
	 * Null until setConfig runs, so reading the download address through getConfig needs a null
	 * check.
	 */
	private Config config;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 游戏标识，也是图标的文件名
	 */
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * 游戏的配置
	 */
	public static class Config {

		private String downLoadUrl;

		/**
		 * 安装包下载地址
		 */
		public String getDownLoadUrl() {
			return downLoadUrl;
		}

		public void setDownLoadUrl(String downLoadUrl) {
			this.downLoadUrl = downLoadUrl;
		}
	}
}
