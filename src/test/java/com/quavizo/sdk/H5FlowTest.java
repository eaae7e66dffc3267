/*
 * Drives the SDK's H5 pages. Each API call starts an H5WebActivity whose type marks the page: 2
 * for login, 1 for pay and -1 for exit. The test plays the page's JS by calling its bridge
 * directly. Every callback appends to the shared calls list, so each test asserts the exact order
 * of outcomes. The tests cover login success, failure and back, and pay data that is signed and
 * encrypted. They also cover pay's required fields, local exit and exit through the page, the user
 * center's login check, and logout.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.LocalExitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.model.PayParams;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.ui.FloatWindowManager;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.ui.JavaScriptinterface;
import com.quavizo.sdk.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.PlatformServer;

/** Login, pay, exit, user center and re-login through the H5 pages and their JS bridge. */
public class H5FlowTest extends SdkTest {

    /**
     * Records uid, token and username in the order the interface passes them.
     */
    private final LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess(String uid, String token, String username) {
            calls.add("success " + uid + " " + token + " " + username);
        }

        @Override
        public void onLoginFailure(String errorMsg) {
            calls.add("failure " + errorMsg);
        }

        @Override
        public void onLoginCancel() {
            calls.add("cancel");
        }
    };

    private final ExitCallBack exitCallBack = new ExitCallBack() {
        @Override
        public void onExit() {
            calls.add("exit");
        }

        @Override
        public void onContinueGame() {
            calls.add("continue");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    @Test
    public void loginPageGivesTheUserInTheInterfaceOrder() throws Exception {
        init();
        api.login(activity, loginCallBack);
        H5WebActivity page = startedPage();
        // The login page gets the server's login URL, type 2 and a kefuInfo extra equal to
        // api.getKefuInfo().
        assertEquals(server.getUrl() + "login", page.getIntent().getStringExtra("url"));
        assertEquals(2, page.getType());
        assertEquals(api.getKefuInfo(), page.getIntent().getStringExtra("kefuInfo"));
        ListView help = page.findViewById(page.getResources().getIdentifier("layout_listview", "id", page.getPackageName()));
        // The help list has three entries, and it becomes visible once the question icon is
        // tapped.
        assertEquals(3, help.getAdapter().getCount());
        assertEquals("官方玩家群：20000002", help.getAdapter().getItem(1));
        page.findViewById(page.getResources().getIdentifier("id_iv_question", "id", page.getPackageName())).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());

        // A state 1 answer calls onLoginSuccess, stores the user in SdkManager, shows the buoy and
        // finishes the page.
        bridge(page).loginCallBack("{\"state\":1,\"data\":{\"uid\":\"u100\",\"username\":\"player01\",\"token\":\"tk-1\"}}");

        assertEquals("success u100 tk-1 player01", calls.get(0));
        assertEquals("u100", SdkManager.getInstance().getUserInfo().getUid());
        assertTrue(FloatWindowManager.getInstance(activity).isFloat());
        assertTrue(page.isFinishing());
        assertEquals(36866, shadowOf(page).getResultCode());
    }

    @Test
    public void loginFailuresAndBack() throws Exception {
        init();
        api.login(activity, loginCallBack);
        JavaScriptinterface bridge = bridge(startedPage());
        // State 0 passes msg through as the failure. Text that is not JSON gives the parse error
        // text. Neither stores a user.
        bridge.loginCallBack("{\"state\":0,\"msg\":\"密码错误\"}");
        bridge.loginTestCallBack("not json");
        assertEquals("failure 密码错误", calls.get(0));
        assertEquals("failure 数据解析错误", calls.get(1));
        assertNull(SdkManager.getInstance().getUserInfo());

        api.login(activity, loginCallBack);
        // Pressing back on the login page counts as a cancel.
        startedPage().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel", calls.get(2));
    }

    private PayParams payParams() {
        PayParams params = new PayParams();
        params.setUsername("player01");
        params.setToken("tk-1");
        params.setAmount(6);
        params.setServername("S1");
        params.setRole_name("Hero");
        params.setProduct_name("60 gems");
        return params;
    }

    @Test
    public void payOpensThePayPageWithSignedData() throws Exception {
        init();
        api.pay(activity, payParams(), payCallBack);
        H5WebActivity page = startedPage();
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(server.getUrl() + "pay?data="));
        assertEquals(1, page.getType());

        Map<String, String> data = PlatformServer.decrypt(url.substring(url.indexOf("data=") + 5), api.getDesKey());
        assertEquals("6", data.get("amount"));
        assertEquals("1001", data.get("gameid"));
        assertEquals("0", data.get("role_id"));
        assertEquals("1", data.get("serverid"));
        // The sign is the MD5 of the field values joined in a fixed order, with the sign key
        // appended. time is read back from the data, since it changes on every call.
        assertEquals(Md5Utils.md5("6" + "1" + "1001" + "7" + "60 gems" + "0" + "Hero" + "1" + "S1" + data.get("time")
                + "tk-1" + "player01" + api.getSignKey()), data.get("sign"));

        JavaScriptinterface bridge = bridge(page);
        // State 1 reports paid, 1099 reports cancelled and -1 reports failed with msg. Back on the
        // page also reports cancelled.
        bridge.payCallBack("{\"state\":1,\"msg\":\"支付成功\"}");
        bridge.payCallBack("{\"state\":1099}");
        bridge.payCallBack("{\"state\":-1,\"msg\":\"余额不足\"}");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[paid 支付成功, cancelled, failed 余额不足, cancelled]", calls.toString());
    }

    @Test
    public void payWithARequiredFieldEmptyToastsItAndOpensNothing() throws Exception {
        init();
        // Each pass blanks one required field; the toast names that field followed by "必填".
        String[] fields = {"servername", "username", "token", "product_name"};
        for (String field : fields) {
            PayParams params = payParams();
            if (field.equals("servername")) params.setServername("");
            if (field.equals("username")) params.setUsername("");
            if (field.equals("token")) params.setToken(null);
            if (field.equals("product_name")) params.setProduct_name("");
            api.pay(activity, params, payCallBack);
            assertEquals(field + "必填", ShadowToast.getTextOfLatestToast());
        }
        // An empty role name gives a different, general toast. No pay page is started by any of
        // these calls.
        PayParams noRole = payParams();
        noRole.setRole_name("");
        api.pay(activity, noRole, payCallBack);
        assertEquals("支付失败-参数错误。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitLocallyOrThroughTheExitPage() throws Exception {
        init();
        // With a LocalExitCallBack given, exit calls it and opens no page.
        api.exit(activity, exitCallBack, new LocalExitCallBack() {
            @Override
            public void onLocalExit() {
                calls.add("local");
            }
        });
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without one, the exit page opens with type -1, and state 0 means continue.
        api.exit(activity, exitCallBack, null);
        H5WebActivity page = startedPage();
        assertEquals(-1, page.getType());
        assertTrue(page.getIntent().getStringExtra("url").startsWith(server.getUrl() + "index.php/sdkv7/close?gameid=1001"));
        bridge(page).exitCallback("{\"state\":0}");

        // The request-code form starts the page for result with 0x77 and a URL ending in an empty
        // "tgid=". The second such call is closed with back, which reports cancel.
        api.exit(activity, 0x77, exitCallBack, null);
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(0x77, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(server.getUrl() + "close?gameid=1001&tgid=", intent.getStringExtra("url"));
        api.exit(activity, 0x77, exitCallBack, null);
        startedPage().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // State 1 reports exit and clears the session's app config.
        api.exit(activity, exitCallBack, null);
        bridge(startedPage()).exitCallback("{\"state\":1}");
        assertEquals("[local, continue, cancel, exit]", calls.toString());
        assertNull("exit clears the session", SdkManager.getInstance().getAppConfig());
    }

    @Test
    public void userCenterNeedsLoginAndCarriesEncryptedData() throws Exception {
        init();
        // Before login, goToUserCenter starts nothing.
        api.goToUserCenter(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        login(loginCallBack);
        api.goToUserCenter(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith(server.getUrl() + "usercenter?data="));
        // The decrypted data carries the user's name and token, the game id and a sign.
        Map<String, String> data = PlatformServer.decrypt(url.substring(url.indexOf("data=") + 5), api.getDesKey());
        assertEquals("player01", data.get("username"));
        assertEquals("tk-1", data.get("token"));
        assertEquals("1001", data.get("gameid"));
        assertNotNull(data.get("sign"));
    }

    @Test
    public void logoutFiresTheReLoginCallBack() throws Exception {
        // The callback is registered before init. A logout from a page fires it, finishes the page
        // and removes the buoy.
        api.registerReLoginCallBack(new ReLoginCallBack() {
            @Override
            public void onReLogin() {
                calls.add("relogin");
            }
        });
        init();
        login(loginCallBack);
        api.login(activity, loginCallBack);
        H5WebActivity page = startedPage();
        bridge(page).logout();
        assertTrue(calls.contains("relogin"));
        assertTrue(page.isFinishing());
        assertTrue(!FloatWindowManager.getInstance(activity).isFloat());
    }
}
