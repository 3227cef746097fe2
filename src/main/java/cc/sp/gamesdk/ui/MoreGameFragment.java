/*
 * Fragment page that, in processLogic, fetches the full game list from Constant.ALL_GAME behind a
 * progress dialog. It then binds the list to a ListView through MoreGameAdapter.
 */
package cc.sp.gamesdk.ui;

import android.view.View;
import android.widget.ListView;

import cc.sp.gamesdk.adapter.MoreGameAdapter;
import cc.sp.gamesdk.http.progress.DefaultHttpProgress;
import cc.sp.gamesdk.http.response.GameInfo;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.http.work.ProgressDataCallback;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.apache.http.Header;

/**
 * 悬浮菜单"更多游戏"页：游戏列表和下载
 */
public class MoreGameFragment extends BaseFragment {
	private ListView mLvMoreGame;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void getExtraParams() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView("cs_fragment_more_game");
	}

	@Override
	protected void findViewById() {
		mLvMoreGame = (ListView) findViewById("lv_moregame");
	}

	@Override
	protected void processLogic() {
		getGames();
	}

	@Override
	protected void setListener() {

	}

	/**
	 * 获取全部游戏列表
	 */
	private void getGames() {
		// Null params sends no query parameters. The response arrives as a String and is parsed
		// with fastjson in onSuccess.
		JHttpClient.get(getActivity(), Constant.ALL_GAME, null, String.class,
				new ProgressDataCallback<String>(new DefaultHttpProgress(getActivity(), "正在获取游戏列表...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String data) {
						LogUtil.e("更多游戏", data);
						List<GameInfo> games = JSON.parseArray(data, GameInfo.class);
						// 宿主为FloatButtonOptionsActivity，下载服务由它绑定
						MoreGameAdapter adapter = new MoreGameAdapter(getActivity(), games,
								((FloatButtonOptionsActivity) getActivity()).getService());
						// The cast above requires the host Activity to be
						// FloatButtonOptionsActivity. Any other host throws ClassCastException
						// before the adapter is set.
						mLvMoreGame.setAdapter(adapter);
					}
				});
	}
}
