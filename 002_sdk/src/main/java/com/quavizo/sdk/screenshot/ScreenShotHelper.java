/*
 * Copies what a view draws into an ARGB bitmap of the view's size and writes it as a PNG with a
 * millisecond timestamp in the public pictures folder. After a successful write it optionally
 * broadcasts a media scan and shows a toast, then runs onSaved. The constructor's activity is used
 * only for toasts; the activity passed to takeScreenshot sends the scan broadcast.
 */
package com.quavizo.sdk.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a view into a PNG in the pictures folder.
 */
public class ScreenShotHelper {

    private final Activity activity;

    public ScreenShotHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs onSaved once the PNG is written; scanFile tells the gallery about it, showToast says
     * where it went.
     */
    public void takeScreenshot(Activity activity, View view, Runnable onSaved, boolean scanFile, boolean showToast) {
        // The view must already be laid out: createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "截图失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (scanFile) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        if (showToast) {
            Toast.makeText(this.activity, "截图已保存：" + file.getPath(), Toast.LENGTH_SHORT).show();
        }
        onSaved.run();
    }
}
