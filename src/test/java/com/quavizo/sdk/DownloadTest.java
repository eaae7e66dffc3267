/*
 * Checks the update offer and the downloads. A server config value makes init show an update tip.
 * Tapping update opens a progress dialog, and when the download ends the package installer starts
 * with a FileProvider URI. A failed download closes the dialog with a toast. The last test uses
 * the H5 bridge to check whether the platform app is installed. When it is not, the bridge offers
 * a download; when it is, the bridge launches the app with the page's data.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadService;
import com.quavizo.sdk.model.UserBeanStore;
import com.quavizo.sdk.ui.JavaScriptinterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The update offer, the app download with its progress, the installer, and the platform app. */
public class DownloadTest extends SdkTest {

    /**
     * Finds a view id by its resource name in the host Activity's package.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private Dialog updateThenTapUpdate() throws Exception {
        // With this config value init shows the update tip. Tapping tvUpdate opens the download
        // dialog, which is seen as a latest dialog different from the tip.
        server.config.put("andsvscode", 99);
        init();
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(id("tvUpdate")).performClick();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() != tips);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateDownloadsWithProgressThenStartsTheInstaller() throws Exception {
        Dialog download = updateThenTapUpdate();
        // The download runs without blocking the test, so the installer start is waited for as the
        // sign that the download ended.
        waitFor("installer", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through this FileProvider authority.
        assertEquals("com.quavizo.sdkdemo.fileprovider", install.getData().getAuthority());
        assertFalse(download.isShowing());
        assertEquals(100, ((ProgressBar) download.findViewById(id("progress_bar"))).getProgress());
        assertEquals("100%", ((TextView) download.findViewById(id("tv_progress"))).getText().toString());
        // The saved APK must match the server's bytes exactly.
        File apk = new File(UserBeanStore.getInstance().getDownloadDir(), "com.quavizo.sdkv8.0.apk");
        assertArrayEquals(server.file, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadDismissesTheDialogWithItsToast() throws Exception {
        // A path the server has no file for makes the download fail.
        server.config.put("down_url", server.getUrl() + "missing?from=sdk");
        Dialog download = updateThenTapUpdate();
        waitFor("error", () -> !download.isShowing());
        assertEquals("下载安装包失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformAppIsOpenedWhenInstalledElseOfferedForDownload() throws Exception {
        init();
        api.login(activity, null);
        JavaScriptinterface bridge = bridge(startedPage());
        // isAppInstall answers 0 when the package is absent and 1 when it is present.
        assertEquals(0, bridge.isAppInstall());

        bridge.openApp("{\"page\":\"gift\"}");
        Dialog noApp = ShadowDialog.getLatestDialog();
        assertTrue(noApp.isShowing());
        noApp.findViewById(id("btnDownload")).performClick();
        assertFalse(noApp.isShowing());
        // The download is queued in the okhttpserver DownloadManager under the game APK URL.
        assertNotNull(DownloadService.getDownloadManager().getDownloadInfo(server.getUrl() + "download/game.apk?from=sdk"));

        // Registers the package with a launcher activity in the shadow package manager, so it
        // counts as installed and launchable.
        PackageInfo box = new PackageInfo();
        box.packageName = "com.quavizo.box";
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).installPackage(box);
        ComponentName main = new ComponentName("com.quavizo.box", "com.quavizo.box.SplashActivity");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        assertEquals(1, bridge.isAppInstall());

        bridge.openApp("{\"page\":\"gift\"}");
        // Other starts may come first. Intents are skipped until one names the package, has a
        // component in it, or has no component at all.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !"com.quavizo.box".equals(started.getPackage()) && started.getComponent() != null
                && !"com.quavizo.box".equals(started.getComponent().getPackageName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        // The JSON given to openApp is handed on as the "data" extra.
        assertEquals("{\"page\":\"gift\"}", started.getStringExtra("data"));
    }
}
