/*
 * Screen that shows the result of a payment. The launching Intent supplies a code, which is
 * displayed as text, and a success flag, which decides which of two status images is visible.
 * Extras are read in getExtraParams and used later in processLogic, so they must be read first.
 * The return image and the return button both just finish the activity.
 */
package cc.sp.gamesdk.widget;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.gamesdk.ui.PayBaseActivity;
import cc.sp.gamesdk.util.ResourceUtil;

public class PayEntryActivity extends PayBaseActivity {
    private TextView paycode;
    private String code;
    private ImageView back;
    private ImageView img_login_dnsuccess,img_login_success;
    private Button mBack;
    /**
     * Status flag from the "success" extra, compared as a string with "0", "1" and "2" in
     * processLogic.
     */
    private String success;

    @Override
    protected void getExtraParams() {
        Intent intent=getIntent();
        code=intent.getStringExtra("code");
        success=intent.getStringExtra("success");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==ResourceUtil.getId(this,"tv_return")){
            finish();
        }else if (view.getId()==ResourceUtil.getId(this,"btn_return")){
            finish();
        }
    }

    @Override
    protected void findViewById() {
        paycode=(TextView)findViewById(ResourceUtil.getId(this,"tv_pay_success"));
        back=(ImageView)findViewById(ResourceUtil.getId(this,"tv_return"));
        img_login_dnsuccess = (ImageView)findViewById(ResourceUtil.getId(this,"img_login_dnsuccess"));
        img_login_success = (ImageView)findViewById(ResourceUtil.getId(this,"img_login_success"));
        mBack=(Button) findViewById(ResourceUtil.getId(this,"btn_return"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourceUtil.getLayoutId(this,"cs_activity_pay_success"));
    }

    @Override
    protected void processLogic() {
        paycode.setText(code);
        // "0" shows img_login_success; "1" and "2" both show img_login_dnsuccess; any other value
        // leaves both images as the layout defines them.
        if (success.equals("0")){
            img_login_success.setVisibility(View.VISIBLE);
            img_login_dnsuccess.setVisibility(View.GONE);
        }else if (success.equals("1")){
            img_login_success.setVisibility(View.GONE);
            img_login_dnsuccess.setVisibility(View.VISIBLE);
        }else if (success.equals("2")){
            img_login_success.setVisibility(View.GONE);
            img_login_dnsuccess.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }
}
