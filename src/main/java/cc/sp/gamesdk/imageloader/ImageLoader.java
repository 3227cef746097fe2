/*
 * Loads images from a URL on a fixed thread pool and keeps decoded bitmaps in a process-wide
 * LruCache sized from the app's memory class. The result is posted to the main thread and set on
 * an ImageView. displayImage records the latest URL for each view, serves cache hits at once and
 * otherwise schedules loadBitmap. The main-thread post checks the recorded URL, so a reused view
 * only shows its newest request. All static state is shared by every instance, and the constructor
 * creates the cache only on the first call.
 */
package cc.sp.gamesdk.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 后台线程加载网络(http/https)或本地(file://)图片, 主线程设置到ImageView, 内存缓存最近的图片
 * 加载失败时ImageView保持不变
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Shared by all instances and keyed by the URL string. Entry size is measured in bytes, so
     * maxSize is a byte budget rather than a count.
     */
    private static LruCache<String, Bitmap> sMemoryCache;
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(Constant.THREAD_NUMBER);
    // 每个ImageView最后要显示的地址, 列表复用View时旧的结果不再设置
    private static final Map<ImageView, String> sViewUrls = new WeakHashMap<ImageView, String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        synchronized (ImageLoader.class) {
            if (sMemoryCache == null) {
                // 使用应用可用内存的1/8
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // getMemoryClass is in megabytes. For example, 64 gives 64 * 1024 * 1024 / 8 =
                // 8388608 bytes.
                int cacheSize = am.getMemoryClass() * 1024 * 1024 / 8;
                sMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Bytes per row times the number of rows, which matches the byte-based
                        // limit above.
                        return value.getRowBytes() * value.getHeight();
                    }
                };
            }
        }
    }

    /**
     * 显示图片, 需在主线程调用
     */
    public void displayImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // Recorded before the cache lookup, so even a cache hit overrides an earlier pending
        // request for this view.
        sViewUrls.put(imageView, url);
        Bitmap cached = sMemoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                // On failure nothing is cached or posted, so the view keeps whatever it already
                // showed.
                if (bitmap == null) {
                    return;
                }
                sMemoryCache.put(url, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the newest URL recorded for this view is applied. If the view was
                        // rebound in the meantime, the bitmap stays cached but is not shown.
                        if (url.equals(sViewUrls.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url) {
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            in = connection.getInputStream();
            // decodeStream returns null for data that is not an image, and that null is returned
            // just like an I/O failure.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                LogUtil.e(TAG, "不是图片: " + url);
            }
            return bitmap;
        } catch (IOException e) {
            LogUtil.e(TAG, "加载图片失败 " + url + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
