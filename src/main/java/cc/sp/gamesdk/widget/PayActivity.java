package cc.sp.gamesdk.widget;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.ui.PayBaseActivity;
import cc.sp.gamesdk.util.ResourceUtil;

/**
 * 银联支付界面：显示订单信息，可关闭
 */
public class PayActivity extends PayBaseActivity {
    private TextView tv_info;
    private ImageView back;
    private Button mBack;
    private ImageView img_login_success, img_login_dnsuccess;
    private String total_fee;
    private String userName;
    private String server;
    private String _server;
    private String game;
    private String gameID;
    private String extra_info;

    @Override
    protected void getExtraParams() {
        Intent intent = getIntent();
        total_fee = intent.getStringExtra("total_fee");
        userName = intent.getStringExtra("userName");
        server = intent.getStringExtra("server");
        _server = intent.getStringExtra("_server");
        game = intent.getStringExtra("game");
        gameID = intent.getStringExtra("gameID");
        extra_info = intent.getStringExtra("extra_info");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(this, "tv_return")) {
            finish();
        } else if (view.getId() == ResourceUtil.getId(this, "btn_return")) {
            finish();
        }
    }

    @Override
    protected void findViewById() {
        tv_info = (TextView) findViewById(ResourceUtil.getId(this, "tv_pay_success"));
        back = (ImageView) findViewById(ResourceUtil.getId(this, "tv_return"));
        mBack = (Button) findViewById(ResourceUtil.getId(this, "btn_return"));
        img_login_success = (ImageView) findViewById(ResourceUtil.getId(this, "img_login_success"));
        img_login_dnsuccess = (ImageView) findViewById(ResourceUtil.getId(this, "img_login_dnsuccess"));
    }

    @Override
    protected void loadViewLayout() {
        // 与支付结果界面共用布局
        setContentView(ResourceUtil.getLayoutId(this, "cs_activity_pay_success"));
    }

    @Override
    protected void processLogic() {
        img_login_success.setVisibility(View.GONE);
        img_login_dnsuccess.setVisibility(View.GONE);
        tv_info.setText("银联支付\n"
                + "金额: " + total_fee + "元\n"
                + "账号: " + userName + "\n"
                + "游戏: " + game + "(" + gameID + ")\n"
                + "区服: " + server + "/" + _server + "\n"
                + "附加信息: " + extra_info);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }
}
