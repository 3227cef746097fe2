/*
 * Offers two service entries. A debounced tap on the online entry starts a background thread that
 * fetches a status code, and a tap on the contact entry opens a ContactUsDialog. The thread hands
 * the parsed code to a Handler created in processLogic. Because that Handler processes messages on
 * the looper of the thread that created it, the browser launch or toast happens there rather than
 * on the worker thread.
 */
package cc.sp.gamesdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.ContactUsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 游戏客服Fragment
 * 
 */
public class GameServiceFragment extends BaseFragment {

	private RelativeLayout mRlayoutOnline;
	private RelativeLayout mRlayoutContactUs;
	/**
	 * Elapsed-realtime of the last accepted tap; starts at 0.
	 */
	private long lastClickTime;

	@Override
	protected void findViewById() {
		mRlayoutOnline = (RelativeLayout) findViewById("rlayout_gameservice_online");
		mRlayoutContactUs = (RelativeLayout) findViewById("rlayout_gameservice_contactus");
	}

	@Override
	public void onClick(View v) {
		// 防止连续点击
		long time = SystemClock.elapsedRealtime();
		// Taps less than 1000 ms after the last accepted one are ignored: with a last tap at 5000
		// ms, one at 5600 is dropped and one at 6000 is accepted.
		if (time - lastClickTime < 1000) {
			return;
		}
		lastClickTime = time;
		if (v == mRlayoutOnline) {
			new LoadKefuStatusThread().start();
		} else if (v == mRlayoutContactUs) {
			new ContactUsDialog(getActivity()).show();
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil
				.getLayoutId(getContext(), "cs_fragment_game_service"));

	}

	@Override
	protected void processLogic() {
		kefuStatusHandler = new KefuStatusHandler();
	}

	@Override
	protected void setListener() {
		mRlayoutContactUs.setOnClickListener(this);
		mRlayoutOnline.setOnClickListener(this);
	};

	@Override
	protected void getExtraParams() {

	}

	class KefuStatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 opens the online service page in a browser; every other code shows a toast.
			if (msg.what == 1) {
				Uri uri2 = Uri
						.parse("http://www15.53kf.com/webCompany.php?arg=YOUR_COMPANY_ID&style=1");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
			} else {
				Toast.makeText(GameServiceFragment.this.getActivity(), "敬请期待",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String s;
	private Handler kefuStatusHandler;

	class LoadKefuStatusThread extends Thread {
		public void run() {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				String url = Constant.QQ_GROUP + "?game=kefu";
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpclient.execute(httpGet);
				// Only the first line of a 200 reply is read. A non-200 reply, a network error, or
				// a line that is null or not an integer sends no message, so the tap gives no
				// feedback.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream inputStream = entity.getContent();
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(inputStream));
					String s = bf.readLine();
					int kefuStatus = Integer.parseInt(s);
					// Logged after parsing, so a value that fails to parse never reaches the log.
					LogUtil.e("在线客服状态码", s);
					Message message = kefuStatusHandler.obtainMessage();
					message.what = kefuStatus;
					kefuStatusHandler.sendMessage(message);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				// 关闭连接, 读取的流随之关闭
				httpclient.getConnectionManager().shutdown();
			}

		}

	}
}
