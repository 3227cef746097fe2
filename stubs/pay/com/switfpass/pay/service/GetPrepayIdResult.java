// Stand-in for the SwiftPass (WeChat pay) client SDK's GetPrepayIdResult: the gateway's reply to a pre-pay request.
package com.switfpass.pay.service;

import com.switfpass.pay.utils.XmlUtils;

import java.util.Map;

public class GetPrepayIdResult {

    private String status;
    private String message;
    private String tokenId;

    /** 读网关返回的 XML：status（"0" 为成功）、message、token_id */
    public void parseFrom(String content) {
        try {
            Map<String, String> map = XmlUtils.parse(content);
            status = map.get("status");
            message = map.get("message");
            tokenId = map.get("token_id");
        } catch (RuntimeException e) {
            status = null;
            message = e.getMessage();
            tokenId = null;
        }
    }
}
