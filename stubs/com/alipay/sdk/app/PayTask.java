package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.LogUtils;

/**
 * Billing stand-in for Alipay's PayTask: no payment is made here. pay answers unpaid (6001, the
 * user cancelled), unless a test's own call sets another result status.
 */
public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * Unlike Alipay's PayTask, which shows its cashier and blocks until the user finishes, this
     * returns at once.
     */
    public String pay(String orderInfo) {
        LogUtils.e("PayTask stand-in: no payment for " + orderInfo);
        return "resultStatus={" + resultStatus + "};result={};memo={stand-in}";
    }
}
