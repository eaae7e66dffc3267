package com.quavizo.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.quavizo.sdk.callback.InitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.platform.ZqSDKApi;
import com.quavizo.sdk.platform.a07073sy.A07073sySDKApi;
import com.quavizo.sdk.platform.btgame.BTGameSDKApi;
import com.quavizo.sdk.platform.lehihi.LehihiSDKApi;
import com.quavizo.sdk.ui.FloatViewManager;
import com.quavizo.sdk.ui.FloatWindowManager;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.ui.JavaScriptinterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PlatformServer;

/**
 * Each test gets a platform server stand-in on 127.0.0.1 with the hosts pointed at it, a game
 * Activity, and singletons cleared of what an earlier test left.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * The platform singleton outlives each test, so startSdkHost resets what it holds.
     */
    protected final LehihiSDKApi api = LehihiSDKApi.getInstance();
    protected PlatformServer server;
    protected Activity activity;

    @Before
    public void startSdkHost() throws Exception {
        // The server gets the same DES and sign keys the api uses.
        server = new PlatformServer(api.getDesKey(), api.getSignKey());
        // Points the SDK's hosts at this server. This must happen before any test calls init.
        server.pointConstants();
        // Makes isConfigLoaded start false in every test.
        SdkManager.getInstance().reset();
        // Static singletons are cleared so the next getInstance builds a new one for this test's
        // Activity.
        setField(FloatWindowManager.class, null, "instance", null);
        setField(FloatViewManager.class, null, "instance", null);
        // All three platform singletons share ZqSDKApi's fields, so each one's dialog and re-login
        // callback are cleared.
        for (ZqSDKApi platform : new ZqSDKApi[]{api, BTGameSDKApi.getInstance(), A07073sySDKApi.getInstance()}) {
            setField(ZqSDKApi.class, platform, "commonDialog", null);
            platform.registerReLoginCallBack(null);
        }
        setField(com.quavizo.sdk.pay.order.AlipayManager.class, null, "instance", null);
        // FileProvider keeps each authority's roots, which would still be an earlier test's storage folder.
        setField(FileProvider.class, null, "sCache", new HashMap<>());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        // Puts PayTask's static status back to 6001 so a status set by one test does not reach the
        // next.
        PayTask.setResultStatusForTest("6001");
    }

    protected static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs queued main-looper tasks, such as results posted from background threads. The
            // sleep below gives those threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met on the last pass
            // still succeeds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Each callback a test's game receives, in order. */
    protected final List<String> calls = new ArrayList<>();

    protected final PayCallBack payCallBack = new PayCallBack() {
        @Override
        public void onPaySuccess(String message) {
            calls.add("paid " + message);
        }

        @Override
        public void onPayFailure(String errorMsg) {
            calls.add("failed " + errorMsg);
        }

        @Override
        public void onPayCancel() {
            calls.add("cancelled");
        }
    };

    /** An init callback that adds "ok" or the failure message to result. */
    protected static InitCallBack initInto(final List<String> result) {
        return new InitCallBack() {
            @Override
            public void onInitSuccess() {
                result.add("ok");
            }

            @Override
            public void onInitFailure(String errorMsg) {
                result.add(errorMsg);
            }
        };
    }

    /** Init as a game does; returns what the callback got: "ok" or the failure message. */
    protected String init() throws Exception {
        final List<String> result = new ArrayList<>();
        // pid 7 and appkey-7 are the values InitTest expects the server to receive.
        api.init(activity, 7, "appkey-7", initInto(result));
        waitFor("init", () -> !result.isEmpty());
        return result.get(0);
    }

    /** The H5 page that the last call started from the game Activity, created and shown. */
    protected H5WebActivity startedPage() {
        // Takes the intent off the queue, so each call returns the next page that was started.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(intent);
        return Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
    }

    /** The object that the page's JS calls as "sdkcall". */
    protected static JavaScriptinterface bridge(Activity page) {
        WebView webView = page.findViewById(page.getResources().getIdentifier("cy_wv_load_page", "id", page.getPackageName()));
        return (JavaScriptinterface) shadowOf(webView).getJavascriptInterface("sdkcall");
    }

    /** After init: the login page answers with this user. */
    protected void login(LoginCallBack callBack) throws Exception {
        api.login(activity, callBack);
        // A state 1 reply with this user, as the login page's JS sends it.
        bridge(startedPage()).loginCallBack("{\"state\":1,\"msg\":\"登录成功\",\"data\":{\"uid\":\"u100\",\"username\":\"player01\",\"token\":\"tk-1\"}}");
    }
}
