/*
 * Bound service that downloads files over HTTP on a fixed thread pool, one DownloadTask per
 * address, resuming from the byte offset stored by FileService. download starts a task unless one
 * for that address is still running, and stopDownload only sets a flag the task checks between
 * reads. Each task saves progress to the database and posts it to the main thread, where
 * notifyProgress gives it to whatever listener is registered for the address at that moment. A
 * newer task for the same address waits until the stopped one has written its pause point.
 */
package cc.sp.gamesdk.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import cc.sp.gamesdk.download.DownloadProgressListener;
import cc.sp.gamesdk.download.dao.FileService;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游戏安装包下载服务，支持断点续传
 */
public class DownloadService extends Service
{
	private static final String TAG = "DownloadService";
	/** 进度回调和记录的间隔(毫秒) */
	private static final int NOTIFY_INTERVAL = 500;

	private DownloadBinder mBinder = new DownloadBinder();
	private FileService mFileService;
	private ExecutorService mExecutor;
	private Handler mHandler;
	/** 各下载地址的进度回调，只在主线程读写 */
	private Map<String, DownloadProgressListener> mListeners = new HashMap<String, DownloadProgressListener>();
	/** 正在下载的任务 */
	private Map<String, DownloadTask> mTasks = new ConcurrentHashMap<String, DownloadTask>();

	public class DownloadBinder extends Binder
	{
		public DownloadService getService()
		{
			return DownloadService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mFileService = new FileService(this);
		mExecutor = Executors.newFixedThreadPool(Constant.THREAD_NUMBER);
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public void onDestroy()
	{
		for (DownloadTask task : mTasks.values())
		{
			task.stop();
		}
		mExecutor.shutdown();
		super.onDestroy();
	}

	/**
	 * 开始或继续下载
	 * @param downloadUrl 下载地址
	 * @param listener 进度回调
	 * @param saveDir 保存目录，为null时保存到应用的外部文件目录(不可用时为缓存目录)
	 */
	public void download(String downloadUrl, DownloadProgressListener listener, File saveDir)
	{
		setDownloadProgressListener(downloadUrl, listener);
		// A running task keeps going; the call above has only swapped its listener.
		DownloadTask previous = mTasks.get(downloadUrl);
		if (previous != null && !previous.stopped)
		{
			return;
		}
		if (saveDir == null)
		{
			saveDir = getExternalFilesDir(Constant.SAVE_DIR);
			if (saveDir == null)
			{
				saveDir = new File(getCacheDir(), Constant.SAVE_DIR);
			}
		}
		// A stopped but unfinished task is handed over, so the new task waits until it has written
		// its offset.
		DownloadTask task = new DownloadTask(downloadUrl, saveDir, previous);
		// Overwrites the stopped task's entry; that task's later remove(key, this) then leaves
		// this one in place.
		mTasks.put(downloadUrl, task);
		mExecutor.execute(task);
	}

	public void setDownloadProgressListener(String downloadUrl, DownloadProgressListener listener)
	{
		mListeners.put(downloadUrl, listener);
	}

	public void removeDownloadProgressListener(String downloadUrl)
	{
		mListeners.remove(downloadUrl);
	}

	/**
	 * 暂停下载，已下载部分保留，下次从断点继续
	 */
	public void stopDownload(String downloadUrl)
	{
		DownloadTask task = mTasks.get(downloadUrl);
		if (task != null)
		{
			task.stop();
		}
	}

	/**
	 * 在主线程把进度交给当前的回调
	 */
	private void notifyProgress(final String downloadUrl, final int fileSize, final int downloadSize)
	{
		// The listener is looked up when the Runnable runs, so one replaced or removed in between
		// gets or misses the update.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				DownloadProgressListener listener = mListeners.get(downloadUrl);
				if (listener != null)
				{
					listener.onDownloadSize(fileSize, downloadSize);
				}
			}
		});
	}

	private class DownloadTask implements Runnable
	{
		private String downloadUrl;
		private File saveDir;
		private volatile boolean stopped;
		/** 暂停后还在收尾的上一个任务，记下断点后本任务才开始 */
		private DownloadTask previous;
		/**
		 * Counted down in finally on every exit from run, which releases a following task's await.
		 */
		private CountDownLatch finished = new CountDownLatch(1);

		public DownloadTask(String downloadUrl, File saveDir, DownloadTask previous)
		{
			this.downloadUrl = downloadUrl;
			this.saveDir = saveDir;
			this.previous = previous;
		}

		public void stop()
		{
			stopped = true;
		}

		@Override
		public void run()
		{
			if (previous != null)
			{
				try
				{
					previous.finished.await();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				previous = null;
			}
			int downLength = 0;
			int fileSize = 0;
			File file;
			String savePath = mFileService.getSavePath(downloadUrl);
			// Resumes only when a save path is recorded and that file still exists; otherwise it
			// starts at zero with a file named after the address.
			if (savePath != null && new File(savePath).exists())
			{
				// 从记录的长度继续
				file = new File(savePath);
				int[] lengths = mFileService.getDownloadLength(downloadUrl);
				downLength = lengths[0];
				fileSize = lengths[1];
			} else
			{
				saveDir.mkdirs();
				file = new File(saveDir, getFileName(downloadUrl));
			}
			// Writes the row before any update call, since update only changes existing rows.
			mFileService.save(downloadUrl, file.getAbsolutePath(), downLength, fileSize, FileService.STATE_DOWNLOADING);

			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile out = null;
			try
			{
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				if (downLength > 0)
				{
					// Asks only for the bytes after the stored offset; with 1000 bytes stored the
					// header is "bytes=1000-".
					conn.setRequestProperty("Range", "bytes=" + downLength + "-");
				}
				int code = conn.getResponseCode();
				out = new RandomAccessFile(file, "rw");
				if (code == HttpURLConnection.HTTP_PARTIAL)
				{
					// A 206 body holds only the rest: 1000 stored plus a 4000-byte body gives a
					// total of 5000, and writing continues at offset 1000.
					fileSize = downLength + conn.getContentLength();
					out.seek(downLength);
				} else if (code == HttpURLConnection.HTTP_OK)
				{
					// 服务器不支持断点，从头下载
					downLength = 0;
					fileSize = conn.getContentLength();
					// A 200 response sends the whole file, so the local file is truncated and the
					// count restarts at zero.
					out.setLength(0);
				} else
				{
					// Caught below, which keeps the offset and marks the record paused.
					throw new IOException("下载失败:" + code);
				}
				mFileService.update(downloadUrl, downLength, fileSize);
				notifyProgress(downloadUrl, fileSize, downLength);

				in = conn.getInputStream();
				byte[] buffer = new byte[8 * 1024];
				int len;
				long lastTime = SystemClock.uptimeMillis();
				while (!stopped && (len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					downLength += len;
					// Progress is saved and posted at most once per NOTIFY_INTERVAL ms; reads in
					// between only advance downLength.
					long now = SystemClock.uptimeMillis();
					// 下载完成的进度在循环结束后只回调一次
					if (now - lastTime >= NOTIFY_INTERVAL && downLength != fileSize)
					{
						lastTime = now;
						mFileService.update(downloadUrl, downLength, fileSize);
						notifyProgress(downloadUrl, fileSize, downLength);
					}
				}
				// A pause keeps the written bytes and their count for the next run and sends no
				// final progress.
				if (stopped)
				{
					mFileService.update(downloadUrl, downLength, fileSize);
					mFileService.updateState(downloadUrl, FileService.STATE_PAUSE);
				} else
				{
					if (fileSize <= 0)
					{
						// A 200 response without a length leaves fileSize at -1; the bytes
						// actually read then become the size.
						fileSize = downLength;
					}
					mFileService.update(downloadUrl, downLength, fileSize);
					mFileService.updateState(downloadUrl, FileService.STATE_FINISH);
					notifyProgress(downloadUrl, fileSize, downLength);
				}
			} catch (IOException e)
			{
				LogUtil.e(TAG, "下载出错:" + downloadUrl + " " + e.getMessage());
				// Errors keep the offset reached and mark the record paused, so a later download
				// call resumes from there.
				mFileService.update(downloadUrl, downLength, fileSize);
				mFileService.updateState(downloadUrl, FileService.STATE_PAUSE);
			} finally
			{
				try
				{
					if (in != null)
					{
						in.close();
					}
					if (out != null)
					{
						out.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				if (conn != null)
				{
					conn.disconnect();
				}
				// Two-argument remove drops the entry only if it still maps to this task, so a
				// newer task for the address stays registered.
				mTasks.remove(downloadUrl, this);
				finished.countDown();
			}
		}
	}

	/**
	 * 从下载地址取文件名
	 */
	private static String getFileName(String downloadUrl)
	{
		// Drops any query and keeps the text after the last slash: "/dl/game.apk?v=2" gives
		// "game.apk".
		String name = downloadUrl;
		int query = name.indexOf('?');
		if (query != -1)
		{
			name = name.substring(0, query);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
