/*
 * Tests the two payment paths the H5 pay page calls through its bridge. Alipay goes through
 * PayTask, whose result status a test sets beforehand. WeChat pay goes through a separate cashier
 * app that must be installed. openPayPage calls api.pay with a fixed order and builds the page
 * that call started. The bridge is then fed order JSON, and each outcome is read from calls, which
 * payCallBack fills in order. Other checks read the page's result code and finishing state,
 * started intents, toasts and the installer's file-provider URI. Cashier results arrive as a
 * broadcast to AppReciver_zqhy, which the last test sends itself.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.quavizo.sdk.model.KeyValueCache;
import com.quavizo.sdk.model.PayParams;
import com.quavizo.sdk.model.UserBeanStore;
import com.quavizo.sdk.pay.order.AliPayResult;
import com.quavizo.sdk.pay.wechat.AppReciver_zqhy;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.ui.JavaScriptinterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;


/** Alipay through PayTask (the billing stand-in) and WeChat pay through the SafePay cashier app. */
public class PaymentTest extends SdkTest {

    /**
     * A successful order: state 1 plus the trade number, the Alipay order string and a relative
     * cashier URL, which the cashier intent must carry prefixed with the server's base URL.
     */
    private static final String ORDER = "{\"state\":1,\"msg\":\"ok\",\"data\":{\"out_trade_no\":\"T100\",\"pay_str\":\"order=T100\",\"wx_url\":\"wxpay?no=T100\"}}";

    private H5WebActivity openPayPage() throws Exception {
        PayParams params = new PayParams();
        params.setUsername("player01");
        params.setToken("tk-1");
        params.setAmount(6);
        params.setServername("S1");
        params.setRole_id("12");
        params.setProduct_name("60 gems");
        api.pay(activity, params, payCallBack);
        // api.pay launches the page from the game Activity for a result; startedPage builds and
        // shows it.
        return startedPage();
    }

    private void aliPay(String resultStatus, String json) throws Exception {
        PayTask.setResultStatusForTest(resultStatus);
        H5WebActivity page = openPayPage();
        // Taking the size first lets repeated calls in one test each wait for exactly one new
        // callback entry.
        int before = calls.size();
        bridge(page).aliPay(json);
        waitFor("alipay result", () -> calls.size() > before);
    }

    @Test
    public void aliPayUnpaidIsCancelled() throws Exception {
        init();
        H5WebActivity page = openPayPage();
        // No status is set here, so PayTask keeps 6001, the value stopServer restores after each
        // test; the callback must report a cancel and the page stays open.
        bridge(page).aliPay(ORDER);
        waitFor("alipay result", () -> !calls.isEmpty());
        assertEquals("[cancelled]", calls.toString());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aliPayResults() throws Exception {
        init();
        aliPay("4000", ORDER);
        // Status 4000 is a failure whose message ends with the raw resultStatus after a newline.
        assertEquals("failed 支付失败\nresultStatus=4000", calls.get(0));

        aliPay("9000", ORDER);
        assertEquals("paid 支付成功", calls.get(1));
        // aliPay does not return its page, so the static H5WebActivity.activity reference is used
        // to reach the last one built.
        H5WebActivity page = (H5WebActivity) H5WebActivity.activity;
        assertTrue(page.isFinishing());
        // A paid order finishes the page with result code 36867.
        assertEquals(36867, shadowOf(page).getResultCode());

        // Even with PayTask set to 9000, state 1099 must give a cancel and state 0 a failure
        // carrying the server's message.
        aliPay("9000", "{\"state\":1099}");
        aliPay("9000", "{\"state\":0,\"msg\":\"下单失败\"}");
        assertEquals("[cancelled, failed 下单失败]", calls.subList(2, 4).toString());

        // AliPayResult takes each value from between the braces that follow its key.
        AliPayResult result = new AliPayResult("resultStatus={8000};result={ok};memo={处理中}");
        assertEquals("8000", result.resultStatus);
        assertEquals("ok", result.result);
        assertEquals("处理中", result.memo);
    }

    @Test
    public void buoyAliPayReloadsAPageWithoutPayCallBack() throws Exception {
        PayTask.setResultStatusForTest("9000");
        Intent intent = new Intent(activity, H5WebActivity.class).putExtra("url", server.getUrl() + "payment").putExtra("type", 0);
        // With no sdkCallBack, as on a page opened from the buoy rather than through api.pay, a
        // paid order must reload the WebView instead of finishing the page.
        H5WebActivity.sdkCallBack = null;
        init();
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
        WebView webView = page.findViewById(page.getResources().getIdentifier("cy_wv_load_page", "id", page.getPackageName()));
        bridge(page).buoyAlipay(ORDER);
        waitFor("reload", () -> shadowOf(webView).getReloadInvocations() == 1);
        assertFalse(page.isFinishing());
    }

    /**
     * Registers the package on the application's package manager, so installed-app checks in the
     * SDK find it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void wxPayNeedsWeChatThenTheCashier() throws Exception {
        init();
        H5WebActivity page = openPayPage();
        JavaScriptinterface bridge = bridge(page);
        bridge.wxPay(ORDER);
        assertEquals("您还未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());

        // With WeChat present but no cashier, wxPay must copy the cashier APK from assets into the
        // download folder and start the package installer on it.
        install("com.tencent.mm");
        bridge.wxPay(ORDER);
        Intent installer = shadowOf(page).getNextStartedActivity();
        File apk = new File(UserBeanStore.getInstance().getDownloadDir(), "ZqhySafePay.apk");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // SdkTest clears FileProvider's cache, so this URI resolves against this test's storage
        // folder.
        assertEquals(FileProvider.getUriForFile(page, "com.quavizo.sdkdemo.fileprovider", apk), installer.getData());
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        InputStream in = page.getAssets().open("ZqhySafePay.apk");
        // Reads the asset byte by byte so the copy can be compared exactly.
        for (int b; (b = in.read()) != -1; ) asset.write(b);
        assertArrayEquals(asset.toByteArray(), Files.readAllBytes(apk.toPath()));

        // Once the cashier is installed, wxPay starts its PayActivity with the trade number and
        // the full cashier URL.
        install("com.quavizo.safepay");
        bridge.wxPay(ORDER);
        Intent cashier = shadowOf(page).getNextStartedActivity();
        assertEquals("com.quavizo.safepay.wechatpay.PayActivity", cashier.getComponent().getClassName());
        assertEquals("T100", cashier.getStringExtra("out_trade_no"));
        assertEquals(server.getUrl() + "wxpay?no=T100", cashier.getStringExtra("wx_url"));

        // buoyWxPay also stores the trade number under BUOY_WXPAY before starting the cashier.
        bridge.buoyWxPay(ORDER);
        assertEquals("T100", KeyValueCache.getInstance(page).getString("BUOY_WXPAY"));
        assertEquals("com.quavizo.safepay.wechatpay.PayActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A refused order fails through the callback with the server's message and ends the page
        // with result code 36868.
        bridge.wxPay("{\"state\":0,\"msg\":\"下单失败\"}");
        assertEquals("[failed 下单失败]", calls.toString());
        assertEquals(36868, shadowOf(page).getResultCode());
    }

    @Test
    public void cashierResultsReachThePayCallBack() throws Exception {
        init();
        String[] codes = {"SUCCESS", "FAIL", "CANCEL"};
        // Each code needs a fresh page, since the broadcast finishes the page.
        for (String code : codes) {
            H5WebActivity page = openPayPage();
            // The intent names the receiver class explicitly, so no intent filter is needed for it
            // to arrive.
            Intent result = new Intent().setClassName(page.getPackageName(), AppReciver_zqhy.class.getName())
                    .putExtra("out_trade_no", "T100").putExtra("return_code", code).putExtra("return_msg", "余额不足");
            page.sendBroadcast(result);
            // The page finishing shows the broadcast reached it.
            waitFor("broadcast " + code, () -> page.isFinishing());
            assertEquals(36868, shadowOf(page).getResultCode());
        }
        // SUCCESS reports the trade number, FAIL the return_msg and CANCEL no message.
        assertEquals("[paid T100, failed 余额不足, cancelled]", calls.toString());
    }
}
