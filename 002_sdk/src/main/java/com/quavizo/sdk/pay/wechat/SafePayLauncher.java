/*
 * Starts the payment screen of the separate safe-pay app through an explicit component name,
 * passing the order details as extras.
 */
package com.quavizo.sdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;

/**
 * 安全收银台启动器
 */
public class SafePayLauncher {

    private static SafePayLauncher instance = null;


    private Activity activity;

    private SafePayLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new instance, so the launcher always holds the Activity passed most
     * recently.
     */
    public static SafePayLauncher getInstance(Activity activity) {
        instance = new SafePayLauncher(activity);
        return instance;
    }

    /**
     * The key goes out as out_trade_no and the value as wx_url. orientation carries the caller's
     * current Configuration orientation constant. If the target activity is absent or not
     * exported, startActivity throws to the caller.
     */
    public void launchPayActivity(String key, String value) {
        Intent intent = new Intent();
        intent.setClassName("com.quavizo.safepay", "com.quavizo.safepay.wechatpay.PayActivity");
        intent.putExtra("package", activity.getPackageName());
        intent.putExtra("wx_url", value);
        intent.putExtra("out_trade_no", key);

        intent.putExtra("orientation", activity.getResources().getConfiguration().orientation);

        activity.startActivity(intent);
    }
}
