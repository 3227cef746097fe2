package cc.sp.gamesdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;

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
	private long lastClickTime;

	@Override
	protected void findViewById() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourceUtil
				.getLayoutId(getContext(), "cs_activity_findpwd"));

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		mRlayoutContactUs.setOnClickListener(this);
		mRlayoutOnline.setOnClickListener(this);
	};

	@Override
	protected void getExtraParams() {

	}

	class PicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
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
	private Handler pic_hdl;

	class LoadPicThread extends Thread {
		public void run() {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String url = "http://s.gamesdk.example/api/qq_group.php?game=kefu";
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpclient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream inputStream = entity.getContent();
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(inputStream));
					String s = bf.readLine();
					int picardId = Integer.parseInt(s);
					LogUtil.e("在线客服状态码", s);
					Message message = pic_hdl.obtainMessage();
					message.what = picardId;
					pic_hdl.sendMessage(message);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
}
