package cc.sp.gamesdk.widget;

import android.content.Intent;

import cc.sp.gamesdk.util.Constant;
import cc.sp.gamesdk.util.ResourceUtil;

/**
 * 充值问题页面，用通用网页界面打开平台服务器的 /tg/sdk_question/
 * （Constant.TITLE_PAY_QUESTION 在 init 设置 BASE_URL 之前就已拼好，这里按当前 BASE_URL 拼）
 */
public class CSProblemWebView extends CommonWebView {

    @Override
    protected void getExtraParams() {
        // CommonWebView从intent读取标题和地址
        Intent intent = getIntent();
        intent.putExtra(TITLE_TEXT_TAG, getString(ResourceUtil.getStringId(this, "title_pay_question")));
        intent.putExtra(URL_TAG, Constant.BASE_URL + "/tg/sdk_question/");
    }
}
