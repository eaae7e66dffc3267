/*
 * Reads package data from PackageManager: the calling app's label, version name, version code and
 * icon in an AppInfo, whether a given package is installed, and a launch of another package's
 * start screen. All methods are static, take a Context and keep no state.
 */
package com.quavizo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * The host app's own name, version and icon, and other installed apps.
 */
public class AppUtils {

    public static class AppInfo {
        private final String appName;
        private final String versionName;
        private final int versionCode;
        private final Drawable icon;

        AppInfo(String appName, String versionName, int versionCode, Drawable icon) {
            this.appName = appName;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.icon = icon;
        }

        public String getAppName() {
            return appName;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    public static AppInfo getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // loadLabel returns a CharSequence, so String.valueOf turns it into the String that
            // AppInfo stores.
            return new AppInfo(String.valueOf(info.applicationInfo.loadLabel(pm)), info.versionName,
                    info.versionCode, info.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the own package is not found, the result has empty strings, version 0 and a null
            // icon instead of being null, so callers must still handle the missing icon.
            return new AppInfo("", "", 0, null);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A package the PackageManager cannot find shows up as NameNotFoundException, which is
            // returned as false.
            return false;
        }
    }

    /**
     * Starts appPackage's launcher screen and hands it the page's data.
     */
    public static void launchSdkSplash(Activity activity, String data, String appPackage) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
        // getLaunchIntentForPackage returns null for a package that is missing or has no launcher
        // activity. Nothing starts then, and the caller is not told.
        if (intent == null) {
            return;
        }
        // The string goes as the extra "data", the key the launched app has to read.
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }
}
