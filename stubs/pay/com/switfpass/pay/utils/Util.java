// Stand-in for the SwiftPass (WeChat pay) client SDK's Util: posts to the stand-in gateway, never to the host the caller names.
package com.switfpass.pay.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Util {

    /** 网关地址（协议、主机、端口，可带路径前缀）；调用方给的 URL 只保留路径 */
    public static final String GATEWAY_PROPERTY = "swiftpass.gateway";
    public static final String DEFAULT_GATEWAY = "http://127.0.0.1:18480";

    /** POST 实体（UTF-8 的 XML），返回应答体；失败或非 200 时返回 null */
    public static byte[] httpPost(String url, String entity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) gatewayUrl(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            byte[] body = entity.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static URL gatewayUrl(String url) throws MalformedURLException {
        String base = System.getProperty(GATEWAY_PROPERTY, DEFAULT_GATEWAY);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Keeps only the path and query of the caller's URL: a URL ending in /pay/gateway?a=1
        // posts to the gateway base plus /pay/gateway?a=1, whereas the real utility posts to the
        // caller's host.
        return new URL(base + new URL(url).getFile());
    }
}
