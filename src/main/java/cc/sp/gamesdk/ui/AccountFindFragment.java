/*
 * Activity that lists the accounts this device has effective records for, with a back button and a
 * customer-service link. BaseActivity calls loadViewLayout, findViewById, setListener and
 * processLogic in that order, so the views bound here exist before listeners and text are set.
 * processLogic picks the title and hint text from a fixed channel code. It then fills the list
 * from CommonUtil or, when there are no accounts, replaces the hint with a not-logged-in message.
 */
package cc.sp.gamesdk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.sp.gamesdk.adapter.LoginAccountAdapter;
import cc.sp.gamesdk.entity.Account;
import cc.sp.gamesdk.util.CommonUtil;
import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;
import cc.sp.gamesdk.widget.CommonWebView;

import java.util.List;

/**
 * 找回账号界面
 */
public class AccountFindFragment extends BaseActivity {
    private ListView mLvLoginAccount;
    private LoginAccountAdapter mAdapter;
    private ImageView mImgBack;
    private TextView mService;
    private TextView mTitleTextFindAcc;
    private TextView mCsTextview;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this,"img_findpwd_back")) {
            this.finish();
        } else if (v.getId() == ResourceUtil.getId(this, "cs_server")) {
            // The switch value is the constant 3, so only the case 3 branch runs. It opens a web
            // view titled with txt_appeal on Constant.SPECIAL_KEFU_URL, with the "SPApi" name.
            switch (3){
                case 0 :
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")),
                            Constant.KEFU_URL, "SPApi");
                    break;
                case 1 :
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")),
                            Constant.SPECIAL_KEFU_URL, "SPApi");
                    break;
                case 2 :
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")),
                            Constant.SPECIAL_KEFU_URL, "SPApi");
                    break;
                case 3 :
                    CommonWebView.startCommonWebView(this, getString(ResourceUtil.getStringId(this, "txt_appeal")),
                            Constant.SPECIAL_KEFU_URL, "SPApi");
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    protected void findViewById() {
        mLvLoginAccount = (ListView) findViewById(ResourceUtil.getId(this,"lv_accountfind_account"));
        mImgBack = (ImageView) findViewById(ResourceUtil.getId(this,"img_findpwd_back"));
        mService = (TextView) findViewById(ResourceUtil.getId(this, "cs_server"));
        mTitleTextFindAcc = (TextView)findViewById(ResourceUtil.getId(this,"title_text_find_acc"));
        mCsTextview = (TextView)findViewById(ResourceUtil.getId(this,"cs_textview"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourceUtil.getLayoutId(this,"cs_fm_accountfind"));
    }

    @Override
    protected void processLogic() {
        //渠道编号
        int channelCode = 3;
        // With channelCode 3, the title becomes acount_getback and the hint becomes
        // you_last_account. Channel 1 would use the QR strings instead, and codes outside 1 to 3
        // keep the layout's own text.
        switch (channelCode){
            case 1:
                mTitleTextFindAcc.setText(ResourceUtil.getStringId(this,"qr_game"));
                mCsTextview.setText(ResourceUtil.getStringId(this,"txt_accountfind_qr"));
                break;
            case 2:
                mTitleTextFindAcc.setText(ResourceUtil.getStringId(this,"acount_getback"));
                mCsTextview.setText(ResourceUtil.getStringId(this,"you_last_account"));
                break;
            case 3:
                mTitleTextFindAcc.setText(ResourceUtil.getStringId(this,"acount_getback"));
                mCsTextview.setText(ResourceUtil.getStringId(this,"you_last_account"));
                break;
            default:
                break;
        }
        // This runs after the switch so that a null or empty list overwrites the channel hint. A
        // non-empty list keeps the hint and is shown through a new LoginAccountAdapter.
        List<Account> list = CommonUtil.getAllEffectiveAccount();
        if (list != null && list.size() > 0) {
            mAdapter = new LoginAccountAdapter(this, list);
            mLvLoginAccount.setAdapter(mAdapter);
        }else{
            mCsTextview.setText(ResourceUtil.getStringId(this,"you_not_login_in_this_phone"));
        }

    }

    @Override
    protected void setListener() {
        // Only the back image and the service text get click listeners here; the list rows get
        // none.
        mImgBack.setOnClickListener(this);
        mService.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }
}
