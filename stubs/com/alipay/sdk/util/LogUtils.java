package com.alipay.sdk.util;

import android.util.Log;

/**
 * Stand-in for Alipay's log helper.
 */
public class LogUtils {

    public static void e(String msg) {
        Log.e("alipay", msg);
    }
}
