/*
 * Plays a whole game session from start to end. It starts the local platform server and builds
 * GameActivity under Robolectric. It then acts as each H5 page's JS by calling that page's
 * "sdkcall" bridge object directly. run and page share the game controller and the opened list.
 * Each page call moves every Activity start the game has made into opened, then takes the one
 * whose "type" extra matches, so pages are asked for in the order the game opens them. The rest of
 * the run needs the login page's bridge.
 */
package com.quavizo.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.quavizo.sdk.platform.lehihi.LehihiSDKApi;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.ui.JavaScriptinterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.PlatformServer;

/**
 * The start: the platform server stand-in on 127.0.0.1, the game Activity under Robolectric, and
 * the H5 pages' part played through their "sdkcall" interface as their JS would.
 * Run: mvn -q test -Dtest=GameRunner -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dexample.serverDown=true stops the server first).
 */
@RunWith(RobolectricTestRunner.class)
public class GameRunner {

    /**
     * Set once in run before any page call; page reads this Activity's started intents.
     */
    private ActivityController<GameActivity> game;
    /**
     * Holds intents the game started that no page call has claimed yet. It lives across calls, so
     * a page opened early can still be found by a later call.
     */
    private final List<Intent> opened = new ArrayList<>();

    @Test
    public void run() throws Exception {
        LehihiSDKApi sdk = LehihiSDKApi.getInstance();
        // Gives the server the SDK's own DES and sign keys, so what the SDK sends can be decrypted
        // and checked with the same keys.
        PlatformServer server = new PlatformServer(sdk.getDesKey(), sdk.getSignKey());
        server.pointConstants();
        System.out.println("[runner] platform server at " + server.getUrl());
        // Boolean.getBoolean reads a system property, so -Dexample.serverDown=true stops the
        // server before the game is built and the game then runs with no server answering.
        if (Boolean.getBoolean("example.serverDown")) {
            server.stop();
            System.out.println("[runner] platform server stopped");
        }
        game = Robolectric.buildActivity(GameActivity.class).setup();

        // Type 2 is the login page. If it never opens within the wait, run returns quietly rather
        // than using a null bridge.
        JavaScriptinterface login = page("login page", 2);
        if (login == null) {
            return;
        }
        // The JSON a login page posts back through its bridge on success: state 1 plus uid,
        // username and token.
        login.loginCallBack("{\"state\":1,\"msg\":\"ok\",\"data\":{\"uid\":\"10086\",\"username\":\"player01\",\"token\":\"tk-7f3a\"}}");
        page("pay page", 1).payCallBack("{\"state\":1,\"msg\":\"支付成功\"}");
        // The user center page is only waited for and shown; no callback is played on it.
        page("user center page", 0);
        page("exit page", -1).exitCallback("{\"state\":1}");
        System.out.println("[runner] game finished: " + game.get().isFinishing());
        server.stop();
    }

    /** Waits for the H5 page of this type that the game opens, prints its URL and shows it. */
    private JavaScriptinterface page(String name, int type) throws InterruptedException {
        // Polls up to 500 times with a 20 ms sleep, about 10 seconds, so a page started after
        // background work still arrives.
        for (int i = 0; i < 500; i++) {
            // Runs the queued main-looper work first, so startActivity calls posted to the main
            // thread happen before the intents are read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes each intent as it returns it, so this loop moves all
            // of them into opened.
            for (Intent started; (started = shadowOf(game.get()).getNextStartedActivity()) != null; ) {
                opened.add(started);
            }
            Intent intent = null;
            // The loop has no break, so the last matching intent wins. If two pay intents are
            // queued, the later one is shown and the earlier stays in opened.
            for (Intent candidate : opened) {
                // A missing "type" extra reads as 0, so such an intent matches the user center
                // request.
                if (candidate.getIntExtra("type", 0) == type) {
                    intent = candidate;
                }
            }
            if (intent != null) {
                opened.remove(intent);
                System.out.println("[runner] " + name + ": " + intent.getStringExtra("url"));
                // setup() runs create, start and resume, so the page's WebView and its JS
                // interface exist before the lookup.
                H5WebActivity activity = Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
                WebView webView = activity.findViewById(activity.getResources().getIdentifier("cy_wv_load_page", "id", activity.getPackageName()));
                // Robolectric's ShadowWebView keeps the objects given to addJavascriptInterface,
                // so this is the same object the page's JS would call.
                return (JavaScriptinterface) shadowOf(webView).getJavascriptInterface("sdkcall");
            }
            Thread.sleep(20);
        }
        System.out.println("[runner] no " + name + " opened");
        return null;
    }
}
