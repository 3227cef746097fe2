package cc.sp.gamesdk.widget;

import android.content.Intent;

import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;

/**
 * 充值问题页面，用通用网页界面打开Constant.TITLE_PAY_QUESTION
 */
public class CSProblemWebView extends CommonWebView {

    @Override
    protected void getExtraParams() {
        // CommonWebView从intent读取标题和地址
        Intent intent = getIntent();
        intent.putExtra(TITLE_TEXT_TAG, getString(ResourceUtil.getStringId(this, "title_pay_question")));
        intent.putExtra(URL_TAG, Constant.TITLE_PAY_QUESTION);
    }
}
