/*
 * Bridge object whose three @JavascriptInterface methods a WebView page can call: copy text to the
 * clipboard, open a chat link for a given number through an ACTION_VIEW intent, and store a
 * referer value in shared preferences.
 */
package cc.sp.gamesdk.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cc.sp.gamesdk.util.LogUtil;
import cc.sp.gamesdk.util.SharedPreferenceUtil;
import cc.sp.gamesdk.util.ToastUtils;

public class JSMethod {

    private Context mContext;

    private ClipboardManager myClipboard;
    private ClipData myClip;
    ClipboardManager cmb;
    /**
     * Leaves mContext null, so the bridge methods need the Context constructor.
     */
    public JSMethod() {

    }

    public JSMethod(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void copy(String str) {
        Toast.makeText(mContext, "已经复制在剪切板中了哦！", Toast.LENGTH_SHORT).show();
            cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(str);
            LogUtil.e("", "复制");
    }

    @JavascriptInterface
    public void startQQ(String qq) {
        try {
            String url="mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            // If no installed app handles this link, startActivity throws, and the catch shows a
            // long toast instead.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch(Exception e){
                                        e.printStackTrace();
                                        ToastUtils.toastLong(mContext, "QQ启动失败,请检查是否安装QQ");
                                    }
    }

    @JavascriptInterface
    public void setReferer(String referer) {
        // Each call overwrites the value stored under the key referer.
        SharedPreferenceUtil.savePreference(mContext, "referer", referer);
    }
}
