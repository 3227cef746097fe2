package cc.sp.gamesdk.entity;

/**
 * 游戏角色数据（OnGameDataChange的参数类型）
 */
public class GameData {
}
