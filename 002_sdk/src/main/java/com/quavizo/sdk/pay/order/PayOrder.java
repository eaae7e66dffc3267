/*
 * Holds the trade number and payment string that the server returns for an order, read from its
 * JSON.
 */
package com.quavizo.sdk.pay.order;

import org.json.JSONObject;

/**
 * 支付
 */

public class PayOrder {
    /*
       * 订单返回参数
       * */
    private String outTradeNo;
    private String payStr;

    /**
     * A null object yields an order whose fields stay null. Keys that are missing become empty
     * strings through optString.
     */
    public static PayOrder fromJson(JSONObject jsonObject) {
        PayOrder order = new PayOrder();
        if (jsonObject != null) {
            order.setOutTradeNo(jsonObject.optString("out_trade_no"));
            order.setPayStr(jsonObject.optString("pay_str"));
        }
        return order;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getPayStr() {
        return payStr;
    }

    public void setPayStr(String payStr) {
        this.payStr = payStr;
    }

}
