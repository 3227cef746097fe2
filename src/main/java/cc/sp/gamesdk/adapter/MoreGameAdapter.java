/*
 * Feeds a list of GameInfo entries into rows with an icon, name, type and a ButtonProgress that
 * acts as both the download button and its progress bar. For each row, getView asks FileService
 * for the stored download state of the game's URL and sets the button's text, progress and colour
 * to match. For a download in progress it also registers a DownloadProgress listener with the
 * shared DownloadService. The button's text then doubles as the state that DownloadClickListener
 * reads on click to start, resume, pause, install or launch. When a callback reports the full size
 * as downloaded, the adapter installs the APK and sends a signed statistics request.
 */
package cc.sp.gamesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.download.DownloadProgressListener;
import cc.sp.gamesdk.download.dao.FileService;
import cc.sp.gamesdk.download.service.DownloadService;
import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.httplibrary.TextHttpResponseHandler;
import cc.sp.gamesdk.http.response.GameInfo;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.imageloader.ImageLoader;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.MD5;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.ButtonProgress;

import java.util.List;

import org.apache.http.Header;

/**
 * 更多页面游戏列表的适配器
 *
 */
public class MoreGameAdapter extends ArrayAdapter<GameInfo>
{
	/**
	 * Icons are fetched as this prefix plus the game alias plus ".png", so alias "abc" maps to
	 * ".../icon-big/abc.png".
	 */
	public static final String ICON_URL_HEAD = Constant.BASE_URL + "/images/2014/game/icon-big/";
	private ImageLoader mLoader;
	/**
	 * Supplied by the caller and shared across rows; progress listeners are registered on it per
	 * download URL.
	 */
	private DownloadService mDownloadService;
	private FileService mFileService;
	
	public MoreGameAdapter(Context context, List<GameInfo> games, DownloadService downloadService)
	{
		super(context, 0, games);
		mLoader = new ImageLoader(context);
		mFileService = new FileService(context);
		mDownloadService = downloadService;
	}
	
	private class ViewHolder
	{
		public ImageView icon;
		public TextView name;
		public TextView type;
		public ButtonProgress download;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "cs_adapter_more_game"), parent, false);
			holder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(), "img_moregame_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "txt_moregame_name"));
			holder.type = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "txt_moregame_type"));
			holder.download = (ButtonProgress) convertView.findViewById(ResourceUtil.getId(getContext(), "btn_moregame_download"));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Read before the tag is overwritten: a recycled button still carries the URL of the game
		// it showed last, and that URL is used below to detach that game's listener from this
		// button.
		String uniqueUrl = (String) holder.download.getTag();
		GameInfo gameInfo = getItem(position);
		if(gameInfo != null)
		{
			holder.name.setText(gameInfo.getName());
			holder.type.setText(gameInfo.getType());
			String downLoadUrl = gameInfo.getConfig().getDownLoadUrl();
			String iconUrl = ICON_URL_HEAD.concat(gameInfo.getAlias()).concat(".png");
			mLoader.displayImage(iconUrl, holder.icon);
			holder.download.setTag(downLoadUrl);
			int downLoadState = mFileService.getDownLoadState(downLoadUrl);
			switch (downLoadState)
			{
				case FileService.STATE_NONE:
					//未下载
					mDownloadService.removeDownloadProgressListener(uniqueUrl);
					holder.download.reset();
					holder.download.setText("下载");
					break;
				case FileService.STATE_PAUSE:
						//暂停中
					mDownloadService.removeDownloadProgressListener(uniqueUrl);
					// Index 0 of the stored lengths feeds the progress and index 1 the maximum, so
					// for example {300, 1000} shows a paused bar at 30%.
					int[] downloadLength = mFileService.getDownloadLength(downLoadUrl);
					holder.download.setMax(downloadLength[1]);
					holder.download.setProgress(downloadLength[0]);
					holder.download.setText("继续");
					break;
				case FileService.STATE_FINISH:
					//下载完成
					mDownloadService.removeDownloadProgressListener(uniqueUrl);
					holder.download.reset();
					holder.download.setProgressColor(Color.parseColor("#00ff66"));
					// The finished file's package name decides the label: an installed package
					// shows "打开", otherwise "安装".
					String apkPackageName = CommonUtil.getApkPackageName(getContext(),
							mFileService.getSavePath(downLoadUrl));
					holder.download.setText(CommonUtil.isInstallApk(getContext(), apkPackageName) ? "打开" : "安装");
					break;
				case FileService.STATE_DOWNLOADING:
						//下载中
					holder.download.showPercentage();
					int[] lengths = mFileService.getDownloadLength(downLoadUrl);
					holder.download.setMax(lengths[1]);
					holder.download.setProgress(lengths[0]);
					// The old URL's listener is dropped first and the new one set afterwards, so
					// even when the URL is unchanged it ends up bound to this row's button.
					mDownloadService.removeDownloadProgressListener(uniqueUrl);
					mDownloadService.setDownloadProgressListener(downLoadUrl,
							new DownloadProgress(holder.download, downLoadUrl));
					break;
			}
			// A new click listener is attached on every bind, so it always refers to this row's
			// URL and button.
			holder.download.setOnClickListener(new DownloadClickListener(downLoadUrl, holder.download));
		}
		return convertView;
	}
	
	/**
	 * 安装
	 * @param downloadUrl 下载地址
	 */
	private void installApk(String downloadUrl)
	{
		// Installation happens only when FileService returns a save path for the URL.
		String savePath = mFileService.getSavePath(downloadUrl);
		if (savePath != null)
		{
			CommonUtil.installApk(getContext(), savePath);
		}
	}
	
	/**
	 * 下载游戏统计
	 */
	public void downloadStatistics()
	{
		GameParams gameParams = SPGameSDK.defaultSDK().getGameParams();
		String referer = gameParams.getReferer();
		String gameId = gameParams.getGameId();
		String imei = CommonUtil.getMobileIMIE(getContext());
		String key = "YOUR_SIGN_KEY";
		RequestParams params = new RequestParams();
		params.put("do", "download");
		params.put("referer", referer);
		params.put("imei", imei);
		params.put("game_id", gameId);
		params.put("type", "2");
		// The sign is the MD5 of referer, game id, IMEI and the key concatenated in that order;
		// the server's response is only logged.
		params.put("sign", MD5.getMD5(referer + gameId + imei + key));
		JHttpClient.get(Constant.DWONLOAD_STATISTICS, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.e("下载统计", responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e("下载统计", "失败:" + statusCode);
			}
		});
	}
	
	/**
	 * 下载进度回调
	 */
	private class DownloadProgress implements DownloadProgressListener
	{
		private ButtonProgress progress;
		private String downloadUrl;

		public DownloadProgress(ButtonProgress progress, String downloadUrl)
		{
			this.progress = progress;
			this.downloadUrl = downloadUrl;
		}

		@Override
		public void onDownloadSize(int fileSize, int downloadSize)
		{
			progress.setMax(fileSize);
			progress.setProgress(downloadSize);
			// Completion is detected by equality: onDownloadSize(1000, 1000) switches the button
			// to "安装", installs the APK and reports the download, while any smaller count only
			// moves the bar.
			if (fileSize == downloadSize)
			{
				progress.setText("安装");
				progress.setProgressColor(Color.parseColor("#00ff66"));
				installApk(downloadUrl);
				downloadStatistics();
			}
		}

	}
	
	/**
	 * 下载按钮点击事件
	 */
	private class DownloadClickListener implements View.OnClickListener
	{
		private String downloadUrl;
		private ButtonProgress progress;
		public DownloadClickListener(String downLoadUrl, ButtonProgress progress)
		{
			this.downloadUrl = downLoadUrl;
			this.progress = progress;
		}
		@Override
		public void onClick(View v)
		{
			if (TextUtils.isEmpty(downloadUrl))
			{
				CommonUtil.showMessage(getContext(), "下载地址不存在");
			} else
			{
				// The button's label is the only state consulted here, so the texts set in getView
				// and DownloadProgress must match these literals exactly.
				String downloadState = progress.getText();
				if (downloadState.equals("下载") || downloadState.equals("继续"))
				{
					progress.showPercentage();
					if (mDownloadService != null)
					{
						mDownloadService.setDownloadProgressListener(downloadUrl,
								new DownloadProgress(progress, downloadUrl));
						// One DownloadProgress is registered under the URL and a second one is
						// handed to the download call itself; both update the same button.
						mDownloadService.download(downloadUrl, new DownloadProgress(progress, downloadUrl), null);
					}
				} else if (downloadState.equals("安装"))
				{
					installApk(downloadUrl);
				} else if (downloadState.equals("打开"))
				{
					String apkPackageName = CommonUtil.getApkPackageName(getContext(),
							mFileService.getSavePath(downloadUrl));
					CommonUtil.launchIntentFromPackageName(getContext(), apkPackageName);
				} else
				{
					// Any other label is treated as a running download: the download is stopped,
					// its listener removed and the label set to "继续", so the next click resumes
					// it.
					mDownloadService.stopDownload(downloadUrl);
					mDownloadService.removeDownloadProgressListener(downloadUrl);
					progress.setText("继续");
				}
			}
		}
	}
}
