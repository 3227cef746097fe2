package cc.sp.gamesdk.util;

import android.os.Build;
import android.text.TextUtils;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * 把登录后HTTP请求保存的Cookie同步给WebView(系统WebView和X5), 使网页带上登录状态
 */
public class Util {

    private static final String TAG = "Util";

    public static void setCookies(List<Cookie> cookies) {
        android.webkit.CookieManager sysCookieManager = android.webkit.CookieManager.getInstance();
        com.tencent.smtt.sdk.CookieManager x5CookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
        sysCookieManager.setAcceptCookie(true);
        x5CookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            String url = getCookieUrl(cookie);
            String value = getCookieValue(cookie);
            LogUtil.d(TAG, url + " -> " + value);
            sysCookieManager.setCookie(url, value);
            x5CookieManager.setCookie(url, value);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sysCookieManager.flush();
        }
        x5CookieManager.flush();
    }

    /**
     * Cookie所属的地址: 按Cookie的域名和路径, 没有域名时用接口服务器地址
     */
    private static String getCookieUrl(Cookie cookie) {
        String domain = cookie.getDomain();
        if (TextUtils.isEmpty(domain)) {
            return Constant.BASE_URL;
        }
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        String path = TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath();
        return (cookie.isSecure() ? "https://" : "http://") + domain + path;
    }

    private static String getCookieValue(Cookie cookie) {
        StringBuilder sb = new StringBuilder();
        sb.append(cookie.getName()).append('=').append(cookie.getValue());
        String domain = cookie.getDomain();
        if (domain != null && domain.startsWith(".")) {
            // 域Cookie, 子域名也要带上
            sb.append("; domain=").append(domain);
        }
        if (!TextUtils.isEmpty(cookie.getPath())) {
            sb.append("; path=").append(cookie.getPath());
        }
        if (cookie.isSecure()) {
            sb.append("; secure");
        }
        return sb.toString();
    }
}
