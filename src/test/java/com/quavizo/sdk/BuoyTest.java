/*
 * Checks the floating buoy that login adds as a window. The tests cover whether it shows, as the
 * server config says, and where it docks after a drag and how that place is saved and reused. They
 * also cover what a tap does and what a drop on the hide target does. Further tests cover the
 * personal center screen and the account switch that reaches every platform. The helpers find the
 * buoy among the views Robolectric records on the window manager and feed it synthetic touch
 * events. Stored places are read back from KeyValueCache under FloatWindowManager.CACH_KEY.
 * server, api, activity, calls, init, login and waitFor come from SdkTest.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.model.KeyValueCache;
import com.quavizo.sdk.platform.ZqSDKApi;
import com.quavizo.sdk.platform.a07073sy.A07073sySDKApi;
import com.quavizo.sdk.platform.btgame.BTGameSDKApi;
import com.quavizo.sdk.ui.FloatActivity;
import com.quavizo.sdk.ui.FloatViewManager;
import com.quavizo.sdk.ui.FloatWindowManager;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.ui.PersonalCenterActivity;
import com.quavizo.sdk.utils.DisplayUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

import stubserver.PlatformServer;

/** The floating buoy after login, its docking and hiding, and the personal center screen. */
public class BuoyTest extends SdkTest {

    /**
     * The buoy, the caches and the window manager are all reached through this application
     * context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Login results are ignored here; these tests check the buoy, not the callback.
     */
    private final LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess(String uid, String token, String username) {
        }

        @Override
        public void onLoginFailure(String errorMsg) {
        }

        @Override
        public void onLoginCancel() {
        }
    };

    /**
     * ShadowWindowManagerImpl records the views added as windows, so this lists what is shown
     * outside any Activity layout.
     */
    private List<View> windowViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Takes the first ImageView among the window views as the buoy; null means no buoy is shown.
     */
    private ImageView buoy() {
        for (View view : windowViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    /**
     * Down time and event time are both now. The event is recycled after dispatch because obtain
     * takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Presses at (20,20), moves to (x,y) and releases there. It returns the place the buoy saved
     * after docking, as "x#y".
     */
    private String drag(float x, float y) {
        ImageView buoy = buoy();
        touch(buoy, MotionEvent.ACTION_DOWN, 20, 20);
        touch(buoy, MotionEvent.ACTION_MOVE, x, y);
        touch(buoy, MotionEvent.ACTION_UP, x, y);
        return KeyValueCache.getInstance(app).getString(FloatWindowManager.CACH_KEY);
    }

    @Test
    public void buoyShowsAfterLoginWhenTheConfigSaysSo() throws Exception {
        // With "is_show_buoy" at "0", login must leave no buoy.
        server.config.put("is_show_buoy", "0");
        init();
        login(loginCallBack);
        assertFalse(FloatWindowManager.getInstance(app).isFloat());
        assertEquals(null, buoy());

        server.config.put("is_show_buoy", "1");
        // A second startSdkHost, init and login run against the changed config value "1".
        startSdkHost();
        init();
        login(loginCallBack);
        assertTrue(FloatWindowManager.getInstance(app).isFloat());
        assertNotNull(buoy());
    }

    @Test
    public void dragDocksToTheNearestEdgeAndTheNextStartUsesThePlace() throws Exception {
        init();
        login(loginCallBack);
        // Worked example, taking size as 40 px on a 480 by 800 screen. Left gives "10#380", right
        // "430#380", top "220#10" and bottom "220#750".
        int w = DisplayUtils.getScreenWidth(app);
        int h = DisplayUtils.getScreenHeight(app);
        int size = DisplayUtils.dp2px(app, 40);
        int half = size / 2;

        // Each release point lies nearest one edge. The buoy keeps a 10 px margin from that edge
        // and centres itself on the release point along it.
        assertEquals("10#" + (h / 2 - half), drag(30, h / 2));
        assertEquals((w - size - 10) + "#" + (h / 2 - half), drag(w - 20, h / 2));
        assertEquals((w / 2 - half) + "#10", drag(w / 2, 30));
        assertEquals((w / 2 - half) + "#" + (h - size - 10), drag(w / 2, h - 20));

        FloatWindowManager manager = FloatWindowManager.getInstance(app);
        // After destroyFloat no buoy is shown. createFloat then places the buoy from the cached
        // "x#y" text, here 33 and 44.
        manager.destroyFloat();
        assertEquals(null, buoy());
        KeyValueCache.getInstance(app).putString(FloatWindowManager.CACH_KEY, "33#44");
        manager.createFloat();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) buoy().getLayoutParams();
        assertEquals(33, params.x);
        assertEquals(44, params.y);
    }

    @Test
    public void shortTapOpensTheUserCenter() throws Exception {
        init();
        login(loginCallBack);
        ImageView buoy = buoy();
        // A down and an up at the same point, with no move between, counts as a tap.
        touch(buoy, MotionEvent.ACTION_DOWN, 20, 20);
        touch(buoy, MotionEvent.ACTION_UP, 20, 20);
        // Idling runs the posted activity starts before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // getNextStartedActivity pops starts in order, so the user center H5 page is expected
        // first and FloatActivity second.
        Intent userCenter = shadowOf(app).getNextStartedActivity();
        assertEquals(H5WebActivity.class.getName(), userCenter.getComponent().getClassName());
        assertEquals(FloatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The user center URL carries its parameters in an encrypted data query value.
        assertTrue(userCenter.getStringExtra("url").startsWith(server.getUrl() + "usercenter?data="));
    }

    @Test
    public void dropOnTheTargetAsksAndYesRemovesTheBuoy() throws Exception {
        init();
        login(loginCallBack);
        ImageView buoy = buoy();
        touch(buoy, MotionEvent.ACTION_DOWN, 20, 20);
        // The hide target lives in FloatActivity; the buoy is dropped on the target's on-screen
        // centre.
        FloatActivity target = Robolectric.buildActivity(FloatActivity.class).setup().get();
        View hide = target.findViewById(target.getResources().getIdentifier("tv_float_hide", "id", target.getPackageName()));
        int[] at = new int[2];
        hide.getLocationOnScreen(at);
        assertTrue(hide.getWidth() > 0);
        float x = at[0] + hide.getWidth() / 2f;
        float y = at[1] + hide.getHeight() / 2f;
        // A point 5 px above the target is outside it, so setFloatButtonPosition returns false.
        // Moving onto the centre marks the target selected.
        assertFalse(target.setFloatButtonPosition(x, at[1] - 5));
        touch(buoy, MotionEvent.ACTION_MOVE, x, y);
        assertTrue(hide.isSelected());
        touch(buoy, MotionEvent.ACTION_UP, x, y);

        // Releasing over the target shows a dialog. Its positive button removes the buoy and
        // finishes FloatActivity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(FloatWindowManager.getInstance(app).isFloat());
        assertTrue(target.isFinishing());
    }

    private View view(PersonalCenterActivity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    @Test
    public void personalCenterShowsTheAccountAndOpensItsEntries() throws Exception {
        init();
        login(loginCallBack);
        // This path goes through FloatViewManager; onClick(null) opens the personal center without
        // a real view.
        FloatViewManager floatView = FloatViewManager.getInstance(app);
        floatView.createFloat();
        floatView.onClick(null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), open.getComponent().getClassName());

        PersonalCenterActivity screen = Robolectric.buildActivity(PersonalCenterActivity.class, open).setup().get();
        final TextView account = (TextView) view(screen, "tv_account");
        // The account fields are filled from a server answer after the screen starts, so the test
        // waits for the name before reading the others.
        waitFor("buoy info", () -> "player01".equals(account.getText().toString()));
        assertEquals("100", ((TextView) view(screen, "tv_ptb")).getText().toString());
        TextView mobile = (TextView) view(screen, "tv_mobile");
        assertEquals("未绑定", mobile.getText().toString());
        // The buoy info request carries the logged-in user's uid and token.
        Map<String, String> sent = server.received.get(Constant.buoyInfoPath);
        assertEquals("u100", sent.get("uid"));
        assertEquals("tk-1", sent.get("token"));

        // A changed server answer plus a refresh tap must reload the mobile field.
        server.buoyInfo.put("mobile", "13800000000");
        view(screen, "btn_refresh").performClick();
        waitFor("refresh", () -> "13800000000".equals(mobile.getText().toString()));

        view(screen, "btn_payment").performClick();
        // Payment and about us open their pages for result. The payment data decrypts with the
        // SDK's DES key to the user's fields.
        String url = shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("url");
        assertTrue(url, url.startsWith(server.getUrl() + "payment?data="));
        // "data=" is 5 characters long, so the encrypted value starts just after it.
        assertEquals("u100", PlatformServer.decrypt(url.substring(url.indexOf("data=") + 5), api.getDesKey()).get("uid"));
        view(screen, "fl_about_us").performClick();
        assertEquals(server.getUrl() + "aboutus", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("url"));

        // Hiding from the personal center asks in a dialog. Confirming removes the buoy and
        // finishes the screen.
        view(screen, "fl_hide_float").performClick();
        ShadowDialog.getLatestDialog().findViewById(screen.getResources().getIdentifier("btn_confirm", "id", screen.getPackageName())).performClick();
        assertFalse(floatView.isFloat());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void accountSwitchFiresEveryPlatformsReLogin() throws Exception {
        // Each of the three platform APIs registers its own re-login callback, which records that
        // platform's SDK tag.
        for (final ZqSDKApi platform : new ZqSDKApi[]{api, BTGameSDKApi.getInstance(), A07073sySDKApi.getInstance()}) {
            platform.registerReLoginCallBack(new ReLoginCallBack() {
                @Override
                public void onReLogin() {
                    calls.add(platform.getSDKTag());
                }
            });
        }
        init();
        login(loginCallBack);
        PersonalCenterActivity screen = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        view(screen, "fl_account_switch").performClick();
        // One account switch fires all three callbacks, in the order they were registered.
        assertEquals("[lehihi, BTGAME, 07073sy]", calls.toString());
        assertTrue(screen.isFinishing());
    }
}
