package cc.sp.gamesdk.download;

/**
 * 下载进度回调，在主线程调用
 */
public interface DownloadProgressListener
{
	/**
	 * @param fileSize 文件总大小
	 * @param downloadSize 已下载大小
	 */
	void onDownloadSize(int fileSize, int downloadSize);
}
