/*
 * Drives the JavaScript bridge that an H5WebActivity registers on its WebView under "sdkcall",
 * calling its methods from Java instead of from page script. Each test first runs openPage: init,
 * then a login that makes the game Activity start the page, which is then built along with its
 * bridge. Side effects are read back through Robolectric shadows and Android services: files on
 * emulated external storage, the clipboard, started intents, toasts and secure settings. The
 * signed-data test decrypts with the same DES key the SDK holds and recomputes the MD5 signature
 * from the decrypted fields.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import com.quavizo.sdk.ui.FloatWindowManager;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.ui.JavaScriptinterface;
import com.quavizo.sdk.utils.Md5Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stubserver.PlatformServer;

/** The page's other calls: saved accounts, SDK data, device helpers, intents and the buoy. */
public class JsBridgeTest extends SdkTest {

    /**
     * Set by openPage, so every test must call that first.
     */
    private H5WebActivity page;
    private JavaScriptinterface bridge;

    private void openPage() throws Exception {
        init();
        // A null login callback is enough here; login is only needed so the game Activity starts
        // the H5 page that startedPage builds.
        api.login(activity, null);
        page = startedPage();
        bridge = bridge(page);
    }

    @Test
    public void savedAccountsPersistOnExternalStorage() throws Exception {
        openPage();
        // With nothing saved, getSdkUser gives an empty string rather than an empty JSON array.
        assertEquals("", bridge.getSdkUser());
        bridge.saveSdkUser("alice", "p1");
        bridge.saveSdkUser("bob", "p2");
        // Saving alice again replaces her entry instead of adding one, so two users remain, alice
        // with p3 and no trace of p1.
        bridge.saveSdkUser("alice", "p3");

        JSONArray users = new JSONArray(bridge.getSdkUser());
        assertEquals(2, users.length());
        String all = users.toString();
        assertTrue(all, all.contains("{\"username\":\"alice\",\"password\":\"p3\"}") && all.contains("\"bob\"") && !all.contains("p1"));
        // The accounts are kept under zqsdk/users on external storage, outside the app's private
        // data.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "zqsdk/users").isDirectory());

        bridge.delSdkUser("bob");
        // The JSON is compared as an exact string, so the field order username then password
        // matters.
        assertEquals("[{\"username\":\"alice\",\"password\":\"p3\"}]", bridge.getSdkUser());
    }

    @Test
    public void sdkDataIsSignedAndEncryptedWithTheStoredKeys() throws Exception {
        openPage();
        bridge.setSdkData("13800000000", "auth-x");
        // A fresh bridge on the same page still returns the data, so setSdkData must keep it
        // outside the bridge object; decrypt reverses the SDK's encryption with the shared DES
        // key.
        Map<String, String> data = PlatformServer.decrypt(new JavaScriptinterface(page).getSdkData(), api.getDesKey());
        assertEquals("1001", data.get("gameid"));
        assertEquals("13800000000", data.get("mobile"));
        assertEquals("1700000000", data.get("time"));
        // The sign is the MD5 of auth value, gameid, mobile, tgid, time and sign key joined in
        // that order; the auth value appears only inside the signature, not as a field.
        assertEquals(Md5Utils.md5("auth-x" + "1001" + "13800000000" + data.get("tgid") + "1700000000" + api.getSignKey()), data.get("sign"));
    }

    /**
     * Some bridge calls start activities from the page and others through the application context,
     * so the page's shadow is checked first and then the application's.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(page).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deviceHelpersAndIntents() throws Exception {
        openPage();
        bridge.copyTxt("GIFT-2024");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.screenShot();
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file assumes the pictures folder was empty before this test.
        assertEquals(1, shots.length);
        byte[] head = Arrays.copyOf(Files.readAllBytes(shots[0].toPath()), 4);
        // 0x89 'P' 'N' 'G' open the PNG signature, so the screenshot was written as a PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        bridge.jumpOtherApp("com.quavizo.box", "com.quavizo.box.GiftActivity");
        assertEquals("com.quavizo.box.GiftActivity", nextStarted().getComponent().getClassName());
        // openBrowser and loadUrl are both expected to hand the URL on as the started intent's
        // data.
        bridge.openBrowser("https://example.invalid/news");
        assertEquals("https://example.invalid/news", nextStarted().getDataString());
        bridge.loadUrl("https://example.invalid/event");
        assertEquals("https://example.invalid/event", nextStarted().getDataString());
        bridge.telCall("4000000000");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        bridge.qqOnline("10001");
        // Without QQ's package, qqOnline only shows a toast; once com.tencent.mobileqq is
        // installed it starts the chat URI built from the given number.
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(page.getPackageManager()).installPackage(qq);
        bridge.qqOnline("10001");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", nextStarted().getDataString());
        bridge.qqZone("20002", "k-key");
        // Only the end is checked: the key arrives URL-encoded, with "=" as %3D.
        assertTrue(nextStarted().getDataString().endsWith("k%3Dk-key"));

        bridge.loadLocalUrl("file:///android_asset/help.html", 3);
        Intent local = nextStarted();
        assertEquals(H5WebActivity.class.getName(), local.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so reading 3 proves the type argument was passed as the
        // "type" extra.
        assertEquals(3, local.getIntExtra("type", 0));

        Settings.Secure.putString(page.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // getDeviceIdA must return the secure setting ANDROID_ID.
        assertEquals("a1b2c3", bridge.getDeviceIdA());
    }

    @Test
    public void buoyAndPageCalls() throws Exception {
        openPage();
        // isFloatShow gives 2 while no floating window exists and 1 once one is created;
        // closeFloatWindow returns it to 2.
        assertEquals(2, bridge.isFloatShow());
        FloatWindowManager.getInstance(page).createFloat();
        assertEquals(1, bridge.isFloatShow());
        bridge.closeFloatWindow();
        assertEquals(2, bridge.isFloatShow());

        bridge.goBackGame();
        assertTrue(page.isFinishing());
    }
}
