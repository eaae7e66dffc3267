/*
 * Opens the separate safe-pay cashier app if it is installed. Otherwise it unpacks a copy of that
 * app bundled in the assets and hands it to the system installer. launchPay must run first,
 * because it stores the Activity that the later steps use, and extractApk must set apkDir before
 * installDownloadedApk reads it. After an install the payment itself is not started, so launchPay
 * has to be called again.
 */
package com.quavizo.sdk.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.quavizo.sdk.model.UserBeanStore;
import com.quavizo.sdk.utils.logger.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 安全收银台安装器
 */
public class SafePayInstaller {

    private static SafePayInstaller instance = null;

    Activity activity;

    private SafePayInstaller() {

    }

    public static SafePayInstaller getInstance() {
        if (instance == null) {
            instance = new SafePayInstaller();
        }
        return instance;
    }

    /**
     * key and value are passed on as the trade number and pay URL, and they are used only when the
     * app is already present. Errors from the launcher branch are not caught here. Any exception
     * while unpacking or installing ends in the same toast.
     */
    public void launchPay(Activity activity, String key, String value) {
        this.activity = activity;

        if (isPackageInstalled(activity, "com.quavizo.safepay")) {
            SafePayLauncher.getInstance(activity).launchPayActivity(key, value);
        } else {
            try {
                if (extractApk()) {
                    installApk();
                } else {
                    Toast.makeText(activity, "请安装星河安全收银台", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(activity, "请安装星河安全收银台", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void installApk() {
        installDownloadedApk();
    }

    /**
     * Reads apkDir, so it relies on extractApk having just run.
     */
    private void installDownloadedApk() {
        File apkFile = new File(apkDir, "ZqhySafePay.apk");
        if (!apkFile.exists()) {
            SdkLogger.log("apk file is not exists!");
            return;
        }

        openInstaller(apkFile);
    }

    private void openInstaller(File file) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0 及以上
            // 通过FileProvider创建一个content类型的Uri，进行封装
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(activity, "com.quavizo.sdkdemo.fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // setFlags replaces the flags rather than adding to them, so each branch ends up with
            // exactly one flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setAction(Intent.ACTION_VIEW);
        activity.startActivity(intent);

    }

    String apkDir;

    /**
     * The asset is copied again before every install attempt, overwriting any earlier copy,
     * because FileOutputStream truncates the file.
     */
    private boolean extractApk() throws Exception {
        //apk存储位置
        apkDir = UserBeanStore.getInstance().getDownloadDir().getPath();
        return copyAsset(activity, "ZqhySafePay.apk", apkDir);
    }

    /**
     * assetFileName names only the source; the target file name is fixed. Any IOException, such as
     * a missing asset, returns false, which launchPay turns into the install toast.
     */
    private boolean copyAsset(Context context, String assetFileName, String apkDir) {
        try {
            File path = new File(apkDir);
            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(apkDir, "ZqhySafePay.apk");
            if (!file.exists()) file.createNewFile();
            InputStream is = context.getAssets().open(assetFileName);
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at the end of the stream, so the loop copies chunks of up to 1024
            // bytes until then.
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a list of every installed package name and checks it for a match. A null list counts
     * as not installed.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                packageNames.add(name);
            }
        }
        return packageNames.contains(packageName);
    }

}
