// Stand-in for the SwiftPass (WeChat pay) client SDK's XmlUtils: flat <xml><key>value</key>...</xml> documents.
package com.switfpass.pay.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlUtils {

    private static final Pattern DOCUMENT = Pattern.compile("\\A\\s*(?:<\\?xml[^>]*\\?>\\s*)?<xml>(.*)</xml>\\s*\\z",
            Pattern.DOTALL);
    private static final Pattern FIELD = Pattern.compile("<([A-Za-z_][\\w.-]*)>(.*?)</\\1>|<([A-Za-z_][\\w.-]*)\\s*/>",
            Pattern.DOTALL);
    private static final Pattern CDATA = Pattern.compile("<!\\[CDATA\\[(.*?)]]>", Pattern.DOTALL);

    /** 解析一层的 <xml> 文档，值可以是 CDATA 或转义文本；不是 <xml> 文档时抛出异常 */
    public static Map<String, String> parse(String xml) {
        Matcher doc = DOCUMENT.matcher(xml == null ? "" : xml);
        if (!doc.matches()) {
            throw new IllegalArgumentException("不是 <xml> 文档: " + xml);
        }
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = FIELD.matcher(doc.group(1));
        while (m.find()) {
            if (m.group(3) != null) {
                map.put(m.group(3), "");
            } else {
                map.put(m.group(1), text(m.group(2)));
            }
        }
        return map;
    }

    /** 每个值放进 CDATA；值为 null 时写空元素 */
    public static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append('<').append(e.getKey()).append('>');
            if (e.getValue() != null) {
                sb.append("<![CDATA[").append(e.getValue().replace("]]>", "]]]]><![CDATA[>")).append("]]>");
            }
            sb.append("</").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    private static String text(String raw) {
        StringBuilder sb = new StringBuilder();
        Matcher m = CDATA.matcher(raw);
        int last = 0;
        while (m.find()) {
            sb.append(unescape(raw.substring(last, m.start()))).append(m.group(1));
            last = m.end();
        }
        sb.append(unescape(raw.substring(last)));
        return sb.toString().trim();
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
