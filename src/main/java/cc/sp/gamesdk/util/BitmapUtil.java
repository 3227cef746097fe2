/*
 * Scales a drawable resource to the current screen width. It decodes the unscaled pixels and
 * resizes them by screenWidth / 720 before setting the result on an ImageView.
 */
package cc.sp.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 按屏幕宽度缩放图片资源
 */
public class BitmapUtil {

    /** 图片按720px宽的屏幕设计 */
    private static final float DESIGN_SCREEN_WIDTH = 720f;

    /**
     * 把图片资源按 screenWidth / 720 缩放后设置给ImageView(资源原始像素尺寸按720宽屏幕设计),
     * 不是位图的资源直接设置
     */
    public static void setImageResource(Context context, ImageView imageView, int resId, int screenWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the raw pixel size, so only the width ratio below
        // changes it.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            imageView.setImageResource(resId);
            return;
        }
        float scale = screenWidth / DESIGN_SCREEN_WIDTH;
        // For example, a 360 px wide image on a 1080 px screen gives scale 1.5 and width 540.
        // Math.max keeps very small results at least 1 px.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the source itself when the size is unchanged, so the
        // source is recycled only when a new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        imageView.setImageBitmap(scaled);
    }
}
