/*
 * File-backed string cache. get returns one shared instance per cache directory. put and
 * getAsString map each key to a file named by MD5.getMD5(key) inside that directory and write or
 * read UTF-8 text. Both methods are synchronized on the instance, so callers holding different
 * Contexts of one app share the same lock.
 */
package cc.sp.gamesdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单的文件缓存: 每个key一个文件, 保存在应用缓存目录的ACache目录下
 */
public class ACache {

    private static final String TAG = "ACache";
    private static final String CACHE_DIR = "ACache";
    /**
     * Keyed by absolute path, so every Context of the same app gets the same instance.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        synchronized (instances) {
            ACache cache = instances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                instances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * 保存字符串, value为null时删除
     */
    public synchronized void put(String key, String value) {
        File file = newFile(key);
        // A null value deletes the file. An empty string is stored as an empty file, which reads
        // back as an empty string, not null.
        if (value == null) {
            file.delete();
            return;
        }
        // The directory is created on the first write. If it cannot be made, the value is dropped
        // with only a log line.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            LogUtil.e(TAG, "无法创建缓存目录 " + cacheDir);
            return;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file, so each put replaces the whole previous value.
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.e(TAG, "保存缓存失败 " + key + ": " + e);
        } finally {
            close(out);
        }
    }

    /**
     * 读取字符串, 没有时返回null
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        // A missing file means the key has no entry.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Read failures also return null, so callers cannot tell a failed read from a missing
            // key.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e(TAG, "读取缓存失败 " + key + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    private File newFile(String key) {
        // Two keys share a file only if MD5.getMD5 returns the same name for both.
        return new File(cacheDir, MD5.getMD5(key));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
