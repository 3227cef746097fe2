/*
 * Process-wide singleton that holds at most one FloatMenu. showFloatMenu builds one only when none
 * is held. hideFloatMenu removes its window and drops the reference, so the next show builds a new
 * one.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;

import cc.sp.gamesdk.util.ResourceUtil;

public class FloatMenuManager {
    private FloatMenu mFloatMenu;

    private FloatMenuManager() {
    }

    private static FloatMenuManager mFloatMenuManager = null;

    public static FloatMenuManager getInstance() {
        if (mFloatMenuManager == null) {
            synchronized (FloatMenuManager.class) {
                if (mFloatMenuManager == null) {
                    mFloatMenuManager = new FloatMenuManager();
                }
            }
        }
        return mFloatMenuManager;
    }

    /**
     * When a menu already exists this call does nothing, so new x and y take effect only after
     * hideFloatMenu.
     */
    public void showFloatMenu(Context context, int x, int y) {
        if (mFloatMenu == null) {
            mFloatMenu = new FloatMenu(context,
                    ResourceUtil.getMipmapId(context, "sp_little_flower"), x, y);
        }
    }

    public void hideFloatMenu() {
        if (mFloatMenu != null) {
            mFloatMenu.hideFloatMenu();
            mFloatMenu = null;
        }
    }
}
