/*
 * Base Application for games: runs App's setup, then stores the application context in the
 * inherited mContext field.
 */
package cc.sp.gamesdk;

import cc.sp.gamesdk.util.App;

/**
 * SDK的Application，游戏的Application继承它
 */
public class GameAplication extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }
}
