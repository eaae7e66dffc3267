/*
 * Parses a JSON string into three account values (username, ptb, mobile) and eight relative page
 * paths. The eight path getters turn those paths into full addresses by prefixing Constant.baseUrl
 * on each read. parse always returns an object, even when the string is null, empty or malformed.
 */
package com.quavizo.sdk.model;

import android.text.TextUtils;

import com.quavizo.sdk.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class BuoyInfoBean {
    private String username;
    private String ptb;
    private String mobile;
    private String paymentUrl;
    private String giftUrl;
    private String serviceUrl;
    private String msgUrl;
    private String mobileUrl;
    private String mpwdUrl;
    private String paylistUrl;
    private String aboutUsUrl;

    /**
     * Fields stay null when the input is null, empty or malformed, but become empty strings when
     * valid JSON simply lacks a key, which lets a caller tell the two cases apart.
     */
    public static BuoyInfoBean parse(String jsonStr) {
        BuoyInfoBean buoyInfoBean = new BuoyInfoBean();
        try {
            // TextUtils.isEmpty is true for both null and "", so neither reaches the JSON parser.
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);

                buoyInfoBean.setUsername(jsonObject.optString("username"));
                buoyInfoBean.setPtb(jsonObject.optString("ptb"));
                buoyInfoBean.setMobile(jsonObject.optString("mobile"));

                buoyInfoBean.setPaymentUrl(jsonObject.optString("payment_url"));
                buoyInfoBean.setGiftUrl(jsonObject.optString("gift_url"));
                buoyInfoBean.setServiceUrl(jsonObject.optString("service_url"));
                buoyInfoBean.setMsgUrl(jsonObject.optString("msg_url"));
                buoyInfoBean.setMobileUrl(jsonObject.optString("mobile_url"));
                buoyInfoBean.setMpwdUrl(jsonObject.optString("mpwd_url"));
                buoyInfoBean.setPaylistUrl(jsonObject.optString("paylist_url"));
                buoyInfoBean.setAboutUsUrl(jsonObject.optString("aboutus_url"));

            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, since optString does not, so the
            // fields end up either all filled or all null.
            e.printStackTrace();
        }
        return buoyInfoBean;
    }

    public BuoyInfoBean() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPtb() {
        return ptb;
    }

    public void setPtb(String ptb) {
        this.ptb = ptb;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Prefixes on each read; a null path yields the base followed by "null", and an empty one the
     * base alone.
     */
    public String getPaymentUrl() {
        return Constant.baseUrl+paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    /**
     * Same read-time prefixing as getPaymentUrl, as for the remaining six URL getters.
     */
    public String getGiftUrl() {
        return Constant.baseUrl+giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getServiceUrl() {
        return Constant.baseUrl+serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getMsgUrl() {
        return Constant.baseUrl+msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getMobileUrl() {
        return Constant.baseUrl+mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getMpwdUrl() {
        return Constant.baseUrl+mpwdUrl;
    }

    public void setMpwdUrl(String mpwdUrl) {
        this.mpwdUrl = mpwdUrl;
    }

    public String getPaylistUrl() {
        return Constant.baseUrl+paylistUrl;
    }

    public void setPaylistUrl(String paylistUrl) {
        this.paylistUrl = paylistUrl;
    }

    public String getAboutUsUrl() {
        return Constant.baseUrl+aboutUsUrl;
    }

    public void setAboutUsUrl(String aboutUsUrl) {
        this.aboutUsUrl = aboutUsUrl;
    }
}
