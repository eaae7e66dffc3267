/*
 * Each getter names one meta-data key, and getMetaData reads the app's meta-data bundle and turns
 * that key's value into a string.
 */
package com.quavizo.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Channel (tgid) and each platform's pf, read from the host app's manifest meta-data. A missing
 * key gives "".
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        return getMetaData(context, "ZQSDK_CHANNEL");
    }

    public static String getPfLehihi(Context context) {
        return getMetaData(context, "ZQSDK_PF_LEHIHI");
    }

    public static String getPfBtgame(Context context) {
        return getMetaData(context, "ZQSDK_PF_BTGAME");
    }

    public static String getPf07073sy(Context context) {
        return getMetaData(context, "ZQSDK_PF_07073SY");
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // get is used instead of getString, so a value the manifest stores as a number still
            // comes back as its text: a channel of 1001 gives "1001", where getString would give
            // null.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
