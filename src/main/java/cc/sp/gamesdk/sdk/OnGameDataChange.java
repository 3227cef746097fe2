package cc.sp.gamesdk.sdk;

import cc.sp.gamesdk.entity.GameData;

/**
 *	在场景变化的时候需要调用，主要是进行数据的网络传输使用
 */
public interface OnGameDataChange {
	/**
	 *	
	 *	@param updateCode 这是游戏数据有变化的数据，具体参考GAMEData.java这个类内部静态内部类
	 *	@param gameData
	 */
	void onDataChange(int updateCode,GameData gameData);
}
