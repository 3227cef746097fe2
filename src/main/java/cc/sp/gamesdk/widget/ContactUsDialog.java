/*
 * Shows the customer-service phone and email for the running game. processLogic requests the
 * game-service endpoint with do=kf, plus the game id when the SDK has game parameters. A response
 * with status "0" fills the two text views. The start, failure and finish callbacks do nothing, so
 * after a failure the views keep their layout text. The back icon has its own listener, which is
 * why onClick is empty.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.entity.GameParams;
import cc.sp.gamesdk.http.httplibrary.RequestParams;
import cc.sp.gamesdk.http.response.GameServiceResponse;
import cc.sp.gamesdk.http.work.DataCallback;
import cc.sp.gamesdk.http.work.JHttpClient;
import cc.sp.gamesdk.sdk.SPGameSDK;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.ResourceUtil;

import org.apache.http.Header;

/**
 * 联系我们
 *
 */
public class ContactUsDialog extends BaseDialog {

    private ImageView mImgBack;
    private TextView mTxtPhone;
    private TextView mTxtEmail;


    private GameParams mGameParams;

    public ContactUsDialog(Context context) {
        super(context, true);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void findViewById() {
        mImgBack = (ImageView) findViewById(ResourceUtil.getId(
                getContext(), "img_contactus_back"));
        mTxtPhone = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_contactus_phone"));
        mTxtEmail = (TextView) findViewById(ResourceUtil.getId(getContext(), "txt_contactus_email"));
    }



    @Override
    protected void processLogic() {
        GameParams gameParams = SPGameSDK.defaultSDK().getGameParams();
        RequestParams params = new RequestParams();
        params.put("do", "kf");
        // Without game parameters, the request goes out with do=kf only and no game_id.
        if (gameParams != null) {
            params.put("game_id", gameParams.getGameId());
        }

        LogUtil.e("进入游戏服", "http://s.sdk.example/api/app.php?" + params.getParamString());
        JHttpClient.get(getContext(), Constant.GAME_SERVICE,
                params, GameServiceResponse.class,
                new DataCallback<GameServiceResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          GameServiceResponse data) {

                        // Any status other than "0" leaves both views unchanged.
                        if(data.getStatus().equals("0")) {
                            mTxtPhone.setText(data.getPhone());
                            mTxtEmail.setText(data.getEmail());
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Exception error) {
                    }

                    @Override
                    public void onFinish() {

                    }


                });
    }

    @Override
    protected void setListener() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void loadLayout() {
        setContentView(ResourceUtil.getLayoutId(getContext(),
                "cs_dialog_contactus"));
    }
}
