// Stand-in for the SwiftPass (WeChat pay) client SDK's MD5 utility: MD5 as lower-case hex.
package com.switfpass.pay.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** 字节的 MD5，32 位小写十六进制 */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                str[k++] = HEX[(b >>> 4) & 0xf];
                str[k++] = HEX[b & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
    public static String md5s(String plainText) {
        return getMessageDigest(plainText.getBytes(Charset.forName("UTF-8")));
    }
}
