/*
 * Holds the WeChat pay parameters read from an order JSON and builds the full pay URL from the
 * relative wx_url.
 */
package com.quavizo.sdk.pay.wechat;

import com.quavizo.sdk.Constant;

import org.json.JSONObject;

/**
 * 支付
 * 微信支付参数
 */
public class WechatPayParams {

    private String body;
    private String merchantId;
    private String nonceStr;
    private String outTradeNo;
    private String sign;
    private String subMchNotifyUrl;
    private String totalFee;
    private String wxUrl;

    /**
     * Every key is snake_case except merchantId. A null object leaves every field null, and a
     * missing key becomes an empty string through optString.
     */
    public static WechatPayParams fromJson(JSONObject jsonObject) {
        WechatPayParams wechatParams = new WechatPayParams();
        if (jsonObject != null) {
            wechatParams.setBody(jsonObject.optString("body"));
            wechatParams.setMerchantId(jsonObject.optString("merchantId"));
            wechatParams.setNonceStr(jsonObject.optString("nonce_str"));
            wechatParams.setOutTradeNo(jsonObject.optString("out_trade_no"));
            wechatParams.setTotalFee(jsonObject.optString("total_fee"));
            wechatParams.setSign(jsonObject.optString("sign"));
            wechatParams.setSubMchNotifyUrl(jsonObject.optString("sub_mch_notify_url"));
            wechatParams.setWxUrl(jsonObject.optString("wx_url"));
        }
        return wechatParams;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSubMchNotifyUrl(String subMchNotifyUrl) {
        this.subMchNotifyUrl = subMchNotifyUrl;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    /**
     * Joins the two parts by plain concatenation, with no separator added. If wx_url was missing,
     * the result is the base URL alone. If fromJson got null, wxUrl is null and the text "null" is
     * appended.
     */
    public String getPayUrl(){
        return Constant.baseUrl + wxUrl;
    }

    public void setWxUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    /**
     * The labels use the JSON key names, and the output includes the sign along with every other
     * field.
     */
    @Override
    public String toString() {
        return "WechatPay{" +
                "body='" + body + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", nonce_str='" + nonceStr + '\'' +
                ", out_trade_no='" + outTradeNo + '\'' +
                ", sign='" + sign + '\'' +
                ", sub_mch_notify_url='" + subMchNotifyUrl + '\'' +
                ", total_fee='" + totalFee + '\'' +
                ", wx_url='" + wxUrl + '\'' +
                '}';
    }
}
