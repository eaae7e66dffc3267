/*
 * Exercises SDK initialisation against the server that SdkTest starts on the local host before
 * each test. It covers a normal init, the variant init that sends a game id, three failure paths
 * and the update prompt. Each test starts an init and waits on the main looper until the callback
 * answers. It then checks what SdkManager stored and the request parameters the server recorded
 * under each request path.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.platform.a07073sy.A07073sySDKApi;
import com.quavizo.sdk.ui.DownloadDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitTest extends SdkTest {

    @Test
    public void initReachesTheServerAndStoresTheConfig() throws Exception {
        // "ok" means onInitSuccess fired; anything else is the failure message, so a failed init
        // shows the server's reason in the assertion output.
        assertEquals("ok", init());

        SdkManager manager = SdkManager.getInstance();
        assertTrue(manager.isConfigLoaded());
        assertEquals("1001", manager.getAppConfig().getGameId());
        // The expected login URL is the test server's base URL plus "login", so it follows
        // wherever the server was started.
        assertEquals(server.getUrl() + "login", manager.getAppConfig().getLoginUrl());
        assertEquals(7, manager.getPid());
        assertEquals("lehihi", manager.getSdkTag());
        assertEquals(api.getSignKey(), manager.getSignKey());
        // server.received maps a request path to the parameters the SDK sent on it.
        Map<String, String> sent = server.received.get(Constant.initPath);
        assertEquals("appkey-7", sent.get("appkey"));
        assertEquals("7", sent.get("pid"));
        // No version code was set by this test, so no dialog may appear;
        // newerVersionCodeOffersTheUpdate checks the opposite case.
        assertNull("no update offered", ShadowDialog.getLatestDialog());
    }

    @Test
    public void init07073SendsGameIdAndChannel() throws Exception {
        final List<String> result = new ArrayList<>();
        A07073sySDKApi.getInstance().init07073(activity, 9, "2002", initInto(result));
        // The variant reports through the same initInto callback, so waiting for a non-empty list
        // waits for either outcome.
        waitFor("init07073", () -> !result.isEmpty());

        assertEquals("ok", result.get(0));
        Map<String, String> sent = server.received.get(Constant.init07073Path);
        assertEquals("2002", sent.get("gameid"));
        assertEquals("9", sent.get("pid"));
        // Only the presence of tgid is checked, not its value.
        assertTrue(sent.containsKey("tgid"));
        assertEquals("07073sy", SdkManager.getInstance().getSdkTag());
    }

    @Test
    public void initFailures() throws Exception {
        String url = server.getUrl();
        // With the server stopped the request cannot connect; this must give the network-error
        // message and leave no config loaded.
        server.stop();
        assertEquals("网络异常，请检查网络", init());
        assertFalse(SdkManager.getInstance().isConfigLoaded());

        // Calling the @Before method again brings up a fresh server and resets the singletons for
        // the next case.
        startSdkHost();
        // State 0 makes the server refuse, and its message must reach the callback unchanged.
        server.state = 0;
        server.msg = "游戏不存在";
        assertEquals("游戏不存在", init());
        assertFalse(SdkManager.getInstance().isConfigLoaded());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a third, distinct message is expected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("网络不可用，请连接网络后再试。", init());
    }

    @Test
    public void newerVersionCodeOffersTheUpdate() throws Exception {
        // A version code of 99 in the returned config must still give a successful init but also
        // show a DownloadDialog.
        server.config.put("andsvscode", 99);
        assertEquals("ok", init());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        assertTrue(dialog.isShowing());
    }
}
