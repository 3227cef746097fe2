// Stand-in for the SwiftPass (WeChat pay) client SDK's MainApplication: only the trade-type constant the project reads.
package com.switfpass.pay;

public class MainApplication {

    /** 微信 H5（WAP）支付的交易类型 */
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
