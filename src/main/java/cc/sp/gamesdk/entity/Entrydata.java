/*
 * Holds the username reported when a player enters the game.
 */
package cc.sp.gamesdk.entity;

/**
 * 进入游戏时上报的数据
 */
public class Entrydata {

	private String userName;

	public Entrydata(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
