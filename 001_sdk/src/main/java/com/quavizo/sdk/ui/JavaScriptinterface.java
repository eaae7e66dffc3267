/*
 * Connects an H5 page in a WebView to the game SDK: the page calls these @JavascriptInterface
 * methods to read signed, encrypted SDK data, store saved accounts and mobile/auth values, start
 * Alipay or WeChat payments, and report login, payment and exit results. WebView calls these
 * methods off the UI thread, so most result handlers move onto the Activity's UI thread with
 * runOnUiThread. They then pass the result to the SDKCallBack given through setCallBack, and many
 * finish the Activity with a result code and the raw JSON under "callback_data". Alipay results
 * come back through mHandler, and handlerAlipay reads a type digit appended to each result. Shared
 * state is the callback, the per-game preferences name, the loading dialog and a screenshot helper
 * that is built on first use.
 */
package com.quavizo.sdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.callback.SDKCallBack;
import com.quavizo.sdk.db.UserBean;
import com.quavizo.sdk.model.KeyValueCache;
import com.quavizo.sdk.model.LoginInfo;
import com.quavizo.sdk.model.SdkConfig;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.model.UserBeanStore;
import com.quavizo.sdk.pay.order.AliPayResult;
import com.quavizo.sdk.pay.order.AlipayManager;
import com.quavizo.sdk.pay.order.PayOrder;
import com.quavizo.sdk.pay.wechat.SafePayInstaller;
import com.quavizo.sdk.pay.wechat.WechatPayParams;
import com.quavizo.sdk.platform.lehihi.LehihiSDKApi;
import com.quavizo.sdk.screenshot.ScreenShotHelper;
import com.quavizo.sdk.utils.AppUtils;
import com.quavizo.sdk.utils.Base64Utils;
import com.quavizo.sdk.utils.ChannelUtil;
import com.quavizo.sdk.utils.DeviceUtils;
import com.quavizo.sdk.utils.DisplayUtils;
import com.quavizo.sdk.utils.Md5Utils;
import com.quavizo.sdk.utils.ResourceUtils;
import com.quavizo.sdk.utils.SpHelper;
import com.quavizo.sdk.utils.des.DesCipher;
import com.quavizo.sdk.utils.logger.SdkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用方法类
 */
public class JavaScriptinterface {

    /**
     * The single listener for all events. Each handler checks its runtime type (LoginCallBack,
     * PayCallBack or ExitCallBack), so only a listener of the matching kind is told; the Activity
     * can still be finished when none matches.
     */
    private SDKCallBack sdkCallBack;

    private Activity mActivity;

    /**
     * Created on the first screenShot call and reused after that.
     */
    ScreenShotHelper screenshot;

    /**
     * Shown by doAliPay while Alipay starts, and closed by mHandler when the result arrives or by
     * dismiss().
     */
    LoadingDialog loadingAlertDialog;

    /**
     * Only a base name: the constructor appends "_" and the game id, so mobile and auth are stored
     * separately for each game, e.g. game id 1001 gives "zq_sdk_sp_1001".
     */
    private String spName = "zq_sdk_sp";

    /**
     * SdkManager must already hold an app config, because its game id is read here with no null
     * check.
     */
    public JavaScriptinterface(Activity activity) {
        mActivity = activity;
        // The field has no initializer, so this check is always true here and every instance
        // creates its own dialog.
        if (loadingAlertDialog == null) {
            loadingAlertDialog = new LoadingDialog(mActivity);
        }
        spName = spName + "_" + SdkManager.getInstance().getAppConfig().getGameId();
    }

    public void setCallBack(SDKCallBack callBack) {
        this.sdkCallBack = callBack;
    }

    public SDKCallBack getCallBack() {
        return this.sdkCallBack;
    }

    /**
     * js访问sdk出口
     *
     * @return
     */
    @JavascriptInterface
    public String getInterface() {
        return "sdkcall";//字符串要和js访问SDK接口名称相同
    }

    /**
     * Returns DES-encrypted, Base64-encoded query text that the page can pass on; both steps use
     * keys held by SdkManager.
     */
    @JavascriptInterface
    public String getSdkData() {
        SpHelper spHelper = new SpHelper(mActivity, spName);
        String auth = spHelper.get("auth");
        String game_id = SdkManager.getInstance().getAppConfig().getGameId();
        String tgid = ChannelUtil.getChannel(mActivity);
        String mobile = spHelper.get("mobile");
        String time = SdkManager.getInstance().getAppConfig().getTime();

        // TextUtils.isEmpty covers null as well as "", so a missing value adds nothing to the
        // signature and the query, and never adds the text "null".
        mobile = TextUtils.isEmpty(mobile) ? "" : mobile;
        auth = TextUtils.isEmpty(auth) ? "" : auth;
        // The MD5 input order is fixed: auth, game id, mobile, channel, time, then the sign key.
        // Anyone checking the signature must join the values in the same order. Example: empty
        // auth and mobile, game 1001, channel ch1, time t and key k hash "1001ch1tk".
        String sign = Md5Utils.md5(auth + game_id + mobile + tgid + time + SdkManager.getInstance().getSignKey());

        // auth is part of the signature but is not sent as a field in this query text.
        String str = "gameid=" + game_id + "&"
                + "tgid=" + tgid + "&"
                + "mobile=" + mobile + "&"
                + "time=" + time + "&"
                + "sign=" + sign;
        SdkLogger.log("getSdkData" + "\nstr" + ":" + str);
        String desStr = DesCipher.encrypt(SdkManager.getInstance().getGameKey(), str);
        // The cipher result is a String; its bytes in the default charset are Base64-encoded again
        // before being returned.
        desStr = Base64Utils.encode(desStr.getBytes());
        SdkLogger.log("desStr" + ":" + desStr);

        return desStr;
    }

    /**
     * 登录回调方法
     * json:{
     * "state": "1",
     * "msg": "登录成功",
     * "data": 用户数据
     * }
     *
     * @param json
     */
    @JavascriptInterface
    public void loginCallBack(final String json) {
        // Tells the login listener the outcome, then always closes the page with resultCode_login
        // and the raw JSON, even when no LoginCallBack is set or parsing fails.
        SdkLogger.log("loginCallback");
        SdkLogger.log("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null && sdkCallBack instanceof LoginCallBack) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt returns 0 when "state" is missing or not numeric, so such input
                        // takes the failure branch; a numeric string such as "1" is converted to
                        // 1.
                        int state = jsonObject.optInt("state");
                        if (state == 1) {
                            LoginInfo info = LoginInfo.fromJson(jsonObject.optJSONObject("data"));
                            ((LoginCallBack) sdkCallBack).onLoginSuccess(info.getUid(), info.getToken(), info.getUsername());

                            SdkManager.getInstance().loadUserInfo(json);
                            initFloatView(mActivity);
                        } else {
                            String msg = jsonObject.optString("msg");
                            ((LoginCallBack) sdkCallBack).onLoginFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((LoginCallBack) sdkCallBack).onLoginFailure("数据解析错误");
                    }
                }

                // Runs outside the callback check, so the host Activity always gets the JSON back.
                Intent intent = new Intent();
                intent.putExtra("callback_data", json);
                mActivity.setResult(H5WebActivity.resultCode_login, intent);
                mActivity.finish();
            }
        });

    }

    /**
     * Goes through the same steps as loginCallBack, including parsing "data", loading user info,
     * setting up the floating window and always finishing with resultCode_login.
     */
    @JavascriptInterface
    public void loginTestCallBack(final String json) {
        SdkLogger.log("loginCallback");
        SdkLogger.log("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null && sdkCallBack instanceof LoginCallBack) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.optInt("state");
                        if (state == 1) {
                            LoginInfo info = LoginInfo.fromJson(jsonObject.optJSONObject("data"));
                            ((LoginCallBack) sdkCallBack).onLoginSuccess(info.getUid(), info.getToken(), info.getUsername());
                            SdkManager.getInstance().loadUserInfo(json);
                            initFloatView(mActivity);
                        } else {
                            String msg = jsonObject.optString("msg");
                            ((LoginCallBack) sdkCallBack).onLoginFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((LoginCallBack) sdkCallBack).onLoginFailure("数据解析错误");
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("callback_data", json);
                mActivity.setResult(H5WebActivity.resultCode_login, intent);
                mActivity.finish();
            }
        });
    }

    /**
     * 支付回调方法
     * json:{
     * "state": "1",
     * "msg": "支付成功"
     * }
     *
     * @param json
     */
    @JavascriptInterface
    public void payCallBack(final String json) {
        // Only reports to the listener and does not close the Activity: state 1 means success,
        // 1099 means cancel, and any other value, including a missing state (0), means failure.
        SdkLogger.log("payCallback");
        SdkLogger.log("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null && sdkCallBack instanceof PayCallBack) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String msg = jsonObject.optString("msg");
                        int state = jsonObject.optInt("state");
                        if (state == 1) {
                            ((PayCallBack) sdkCallBack).onPaySuccess(msg);
                        } else if (state == 1099) {
                            ((PayCallBack) sdkCallBack).onPayCancel();
                        } else {
                            ((PayCallBack) sdkCallBack).onPayFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((PayCallBack) sdkCallBack).onPayFailure("数据解析错误");
                    }
                }
            }
        });
    }

    /**
     * 支付宝支付回调方法
     * json:{
     * state:1,
     * msg:"返回信息",
     * data:订单数据，状态码为1的时候使用
     * }
     *
     * @param json
     */
    @JavascriptInterface
    public void aliPay(final String json) {
        // With state 1 and a "data" object, Alipay starts with type 0 and the page stays open; the
        // real outcome arrives later through mHandler. Cancel, failure and parse errors close the
        // page with resultCode_pay. If no PayCallBack is set, nothing at all happens.
        SdkLogger.log("aliPay");
        SdkLogger.log("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null && sdkCallBack instanceof PayCallBack) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.optJSONObject("data");
                        String msg = jsonObject.optString("msg");
                        int state = jsonObject.optInt("state");
                        // A state of 1 with no "data" object falls through to the failure branch.
                        if (state == 1 && data != null) {
                            doAliPay(data, 0);
                        } else if (state == 1099) {
                            ((PayCallBack) sdkCallBack).onPayCancel();
                            exitH5Activity(json, H5WebActivity.resultCode_pay);
                        } else {
                            ((PayCallBack) sdkCallBack).onPayFailure(msg);
                            exitH5Activity(json, H5WebActivity.resultCode_pay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((PayCallBack) sdkCallBack).onPayFailure("数据解析错误");
                        exitH5Activity(json, H5WebActivity.resultCode_pay);
                    }
                }
            }
        });
    }

    /**
     * 微信支付回调方法
     * json:{
     * state:1,
     * msg:"返回信息",
     * data:订单数据，状态码为1的时候使用
     * }
     *
     * @param json
     */
    @JavascriptInterface
    public void wxPay(final String json) {
        // Unlike aliPay, the WeChat launch does not need a PayCallBack, and a launched payment
        // leaves the page open. Failure and parse errors close it with resultCode_wechat_pay.
        SdkLogger.log("wxPay");
        SdkLogger.log("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int state = jsonObject.optInt("state");
                    String msg = jsonObject.optString("msg");
                    if (state == 1 && data != null) {
                        wechatZqhyPay(data);

                    } else {
                        if (sdkCallBack != null && sdkCallBack instanceof PayCallBack) {
                            ((PayCallBack) sdkCallBack).onPayFailure(msg);
                        }
                        exitH5Activity(json, H5WebActivity.resultCode_wechat_pay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((PayCallBack) sdkCallBack).onPayFailure("数据解析错误");
                    exitH5Activity(json, H5WebActivity.resultCode_wechat_pay);
                }
            }
        });

    }

    /**
     * 退出回调方法
     * json:{
     * "state": "1"
     * }
     *
     * @param json
     */
    @JavascriptInterface
    public void exitCallback(final String json) {
        // State 1 means the player leaves the game; any other value, including a missing state,
        // means they keep playing.
        SdkLogger.log("exitCallback");
        SdkLogger.log("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing only schedules the Activity to close, so the listener code below still
                // runs after this call.
                exitH5Activity(json, H5WebActivity.resultCode_exit);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.optInt("state");
                    if (sdkCallBack != null && sdkCallBack instanceof ExitCallBack) {
                        if (state == 1) {//退出游戏
                            //回调给游戏方
                            SdkManager.getInstance().reset();
                            FloatWindowManager.getInstance(mActivity.getApplicationContext()).destroyFloat();
                            ((ExitCallBack) sdkCallBack).onExit();
                        } else {//继续游戏
                            ((ExitCallBack) sdkCallBack).onContinueGame();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存用户账号
     *
     * @param username
     * @param password
     */
    @JavascriptInterface
    public void saveSdkUser(String username, String password) {
        SdkLogger.log("saveSdkUser");
        SdkLogger.log("username：" + username);
        SdkLogger.log("password：" + "******");
        // The current time is stored as the add time, and getSdkUser sorts saved accounts by it.
        UserBeanStore.getInstance().save(new UserBean(username, password, System.currentTimeMillis()));
    }

    @JavascriptInterface
    public String getSdkUser() {
        // Returns "" when nothing is stored. Otherwise it returns a JSON array sorted by add time
        // from oldest to newest, e.g.
        // [{"username":"a","password":"p"},{"username":"b","password":"q"}].
        List<UserBean> list = UserBeanStore.getInstance().getAll();
        if (list == null || list.size() == 0) {
            return "";
        }
        Collections.sort(list, new Comparator<UserBean>() {
            @Override
            public int compare(UserBean o1, UserBean o2) {
                return compareByAddTime(o1, o2);
            }

            public int compareByAddTime(UserBean userBean1, UserBean userBean2) {
                return Long.compare(userBean1.getAddTime(), userBean2.getAddTime());
            }
        });
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for (UserBean bean : list) {
            sb.append("{");
            // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so
            // stored values cannot break the array text.
            sb.append("\"username\":" + JSONObject.quote(bean.getUsername()) + ",\"password\":" + JSONObject.quote(bean.getPassword()));
            sb.append("}");
            sb.append(",");
        }
        // The earlier empty check means the loop ran at least once, so the last character is
        // always a trailing comma.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        SdkLogger.log("getSdkUser:" + list.size());
        return sb.toString();
    }

    @JavascriptInterface
    public void delSdkUser(String userName) {
        SdkLogger.log("delSdkUser:" + userName);
        UserBeanStore.getInstance().delete(userName);
    }

    @JavascriptInterface
    public void setSdkData(String mobile, String auth) {
        SdkLogger.log("setSdkData" + "\n" + "mobile" + ":" + mobile + "\n" + "auth" + ":" + "******");
        SpHelper spHelper = new SpHelper(mActivity, spName);
        spHelper.put("mobile", mobile);
        spHelper.put("auth", auth);
    }

    /**
     * 复制到粘贴板
     *
     * @param txt
     */
    @JavascriptInterface
    public void copyTxt(String txt) {
        SdkLogger.log("copyTxt :" + txt);
        // Uses the older android.text clipboard API; setText replaces the clipboard's current
        // content.
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(txt);
        Toast.makeText(mActivity, "复制成功", Toast.LENGTH_LONG).show();
    }

    /**
     * 游戏自动登录，此处不做处理
     *
     * @param username
     * @param password
     */
    @JavascriptInterface
    public void autoLogin(String username, String password) {
    }

    /**
     * 截屏
     */
    @JavascriptInterface
    public void screenShot() {
        // Any later call reuses the helper. The completion Runnable passed below is empty, so
        // nothing runs after the capture finishes.
        SdkLogger.log("screenShot");
        if (screenshot == null) {
            screenshot = new ScreenShotHelper(mActivity);
        }
        screenshot.takeScreenshot(mActivity,
                mActivity.getWindow().getDecorView(),
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }, true, true);
    }

    /**
     * 打开另外的app
     *
     * @param packageName
     * @param className
     */
    @JavascriptInterface
    public void jumpOtherApp(String packageName, String className) {
        // An explicit component is used, so startActivity throws ActivityNotFoundException when
        // that package or class is not there; nothing here catches it.
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        mActivity.startActivity(intent);
    }

    /**
     * 关闭悬浮窗
     */
    @JavascriptInterface
    public void closeFloatWindow() {
        FloatWindowManager.getInstance(mActivity.getApplicationContext()).destroyFloat();
    }

    /**
     * 返回游戏
     */
    @JavascriptInterface
    public void goBackGame() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * QQ联系客服
     *
     * @param qq
     */
    @JavascriptInterface
    public void qqOnline(String qq) {
        // Checks the installed package list first; session also catches launch errors on its own.
        SdkLogger.log("qqOnline" + "  qq:" + qq);
        if (isQQAvilible(mActivity)) {
            session(qq);
        } else {
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void qqZone(String zone, String key) {
        // zone is only logged; only key is used to build the group link.
        SdkLogger.log("qqZone" + "  zone:" + zone + "----key" + key);
        if (isQQAvilible(mActivity)) {
            joinQQGroup(key);
        } else {
            //没安装qq客户端
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void telCall(String phone) {
        SdkLogger.log("telCall" + "  phone:" + phone);
        // Uses dial, which opens the dialer with the number filled in and does not place the call.
        dial(mActivity, phone);
    }

    /**
     * 悬浮窗支付宝支付
     *
     * @param json
     */
    @JavascriptInterface
    public void buoyAlipay(final String json) {
        // Type 1 marks a payment started from the floating window. In handlerAlipay, a successful
        // type 1 payment with no PayCallBack reloads the page instead of closing it. A state other
        // than 1 is ignored without any message.
        SdkLogger.log("buoyAlipay");
        SdkLogger.log("json:" + json);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String msg = jsonObject.optString("msg");
                    int state = jsonObject.optInt("state");
                    if (state == 1 && data != null) {
                        doAliPay(data, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((PayCallBack) sdkCallBack).onPayFailure("数据解析错误");
                    exitH5Activity(json, H5WebActivity.resultCode_pay);
                }
            }
        });
    }

    /**
     * 悬浮窗微信支付
     *
     * @param json
     */
    @JavascriptInterface
    public void buoyWxPay(final String json) {
        // Stores the order number under "BUOY_WXPAY", replacing any earlier value, before WeChat
        // pay starts. getString throws when out_trade_no is missing, and the catch only logs it,
        // so no payment starts. An empty value is not stored, but the payment still starts.
        SdkLogger.log("buoyWxPay");
        SdkLogger.log("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int state = jsonObject.optInt("state");
                    String msg = jsonObject.optString("msg");
                    if (state == 1 && data != null) {
                        String out_trade_no = data.getString("out_trade_no");
                        Log.e("BuoyPay-Wx", "out_trade_no : " + out_trade_no);
                        if (!TextUtils.isEmpty(out_trade_no)) {
                            if (mActivity != null) {
                                KeyValueCache.getInstance(mActivity).remove("BUOY_WXPAY");
                                KeyValueCache.getInstance(mActivity).putString("BUOY_WXPAY", out_trade_no);
                            }
                        }
                        wechatZqhyPay(data);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(String urlStr) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the browser open in its own task, separate from this Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(urlStr));
        mActivity.startActivity(intent);
    }

    /**
     * The shared exit path: it returns the given JSON to the caller under "callback_data" with the
     * given result code, then closes the page.
     */
    private void exitH5Activity(String json, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("callback_data", json);
        mActivity.setResult(resultCode, intent);
        mActivity.finish();
    }

    @JavascriptInterface
    public void toast(String text) {
        if (mActivity != null) {
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.e("Toast failed , because mActivity is null!");
        }
    }

    @JavascriptInterface
    public void logout() {
        // The floating window is removed and the page closes with result code 1 and empty data
        // before the game's re-login listener, if one is set, is called.
        Log.e("LOGOUT", "xxxxLogOut");
        FloatWindowManager.getInstance(mActivity).destroyFloat();
        exitH5Activity("", 1);
        ReLoginCallBack callBack = LehihiSDKApi.getInstance().getReLoginCallBack();
        if (callBack != null) {
            callBack.onReLogin();
        }
    }

    @JavascriptInterface
    public void loadUrl(String url) {
        SdkLogger.log("---JSInterFace---", "loadUrl : " + url);

        // The intent is started from the application context, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.getApplicationContext().startActivity(intent);
    }

    @JavascriptInterface
    public void loadLocalUrl(String url, int type) {
        SdkLogger.log("---JSInterFace---", "loadUrl : " + url);

        // Opens another instance of the web Activity for the given url; type is passed on
        // unchanged.
        H5WebActivity.goToWebActivity(mActivity, url, type);
    }

    /**
     * 获取设备ID
     *
     * @return
     */
    @JavascriptInterface
    public String getDeviceIdA() {
        return DeviceUtils.getDeviceId(mActivity);
    }

    /**
     * 判断指定app是否安装
     *
     * @return 1已安装 0未安装
     */
    @JavascriptInterface
    public int isAppInstall() {
        // Returns 1 as soon as any configured package is installed, and 0 when none are installed
        // or the list is empty.
        ArrayList<String> appPackages = SdkManager.getInstance().getAppConfig().getAndsPackageNames();
        for (String packageName : appPackages) {
            boolean appInstalled = AppUtils.isAppInstalled(mActivity, packageName);
            if (appInstalled) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * 开启指定app
     */
    @JavascriptInterface
    public void openApp(String packageName) {
        // Launches through the first installed package in the config list and passes the requested
        // packageName on. If none is installed, it shows the download dialog with the config's
        // download URL.
        ArrayList<String> appPackages = SdkManager.getInstance().getAppConfig().getAndsPackageNames();

        SdkLogger.log("---JSInterFace---", "openApp-JSON : " + packageName);
        SdkLogger.log("---JSInterFace---", "openApp-JSON : " + appPackages.toString());

        for (String appPackage : appPackages) {
            boolean appInstalled = AppUtils.isAppInstalled(mActivity, appPackage);
            if (appInstalled) {
                AppUtils.launchSdkSplash(mActivity, packageName, appPackage);
                return;
            }
        }

        showDownloadApp("示例应用", "http://img.example/2017/09/21/59c313301c5aa.png", SdkManager.getInstance().getAppConfig().getDownUrl());
    }

    /**
     * The layout and button ids are looked up by name at runtime, so they must exist in the host
     * app's resources. Both buttons close the dialog. The dialog cannot be cancelled by touching
     * outside it or pressing back, so the user has to pick one button.
     */
    private void showDownloadApp(String appName, String appIcon, String downloadUrl) {

        LayoutInflater from = LayoutInflater.from(mActivity);
        final DownloadDialog dialog = new DownloadDialog(mActivity,
                from.inflate(ResourceUtils.getResourceId(mActivity, "layout", "zq_sdk_dialog_no_app"), null),
                DisplayUtils.dp2px(mActivity, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        );
        dialog.findViewById(ResourceUtils.getResourceId(mActivity, "id", "btnCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(ResourceUtils.getResourceId(mActivity, "id", "btnDownload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 下载app...
                Log.e("OPENAPP", appName + "---" + appIcon + "---" + downloadUrl);
                download(appName, appIcon, downloadUrl);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    @JavascriptInterface
    public void download(String appName, String appIcon, String downloadUrl) {
        LehihiSDKApi.getInstance().fileDownload(mActivity, downloadUrl, appName, appIcon);
    }

    /**
     * 悬浮窗是否展示
     *
     * @return 1已展示  2未展示
     */
    @JavascriptInterface
    public int isFloatShow() {
        // Returns 1 when the floating window is showing and 2 when it is not, never 0.
        return FloatWindowManager.getInstance(mActivity.getApplicationContext()).isFloat() ? 1 : 2;
    }


    /**************************************************************
     *****************自定义方法*******************************************
     **************************************************************/

    /**
     * 根据JSON数据执行微信支付
     *
     * @param data
     */
    public void wechatZqhyPay(JSONObject data) {
        // The install check runs before the parameter check, so a missing WeChat app shows a toast
        // even when the data would not parse. Parameters that fail to parse start nothing and
        // report nothing.
        WechatPayParams payParams = WechatPayParams.fromJson(data);
        boolean isWXAppInstalled = isWeixinAvilible(mActivity);
        if (!isWXAppInstalled) {
            Toast.makeText(mActivity, "您还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        if (payParams != null) {
            SafePayInstaller.getInstance().launchPay(mActivity, payParams.getOutTradeNo(), payParams.getPayUrl());
        }

    }

    /**
     * 判断微信是否安装
     *
     * @param context
     * @return
     */
    public boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact package-name match and returns false if the
        // list is null.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断手机是否安装QQ
     *
     * @param context
     * @return
     */
    public boolean isQQAvilible(Context context) {
        // Same linear scan as isWeixinAvilible, with a different package name.
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> installedPackages = pManager.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName
                        .equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs after a successful login. It does nothing when the config disables the floating button,
     * creates the window only if it is not already showing, and then picks local or remote icons.
     */
    public void initFloatView(Activity activity) {
        SdkLogger.log("initFloatView start");
        if (!SdkManager.getInstance().getAppConfig().isShowBuoy()) {
            return;
        }

        SdkConfig config = SdkManager.getInstance().getAppConfig();
        if (config == null) {
            return;
        }
        FloatWindowManager manager = FloatWindowManager.getInstance(activity.getApplicationContext());

        if (!manager.isFloat()) {
            manager.createFloat();
        }

        // Local icons are used unless getBuoyIconRemote() is exactly 1.
        manager.setFloatLocal(config.getBuoyIconRemote() != 1);
        //设置浮动图标
        if (config.getBuoyIconRemote() == 1) {

            // The left and right icon URLs are each loaded into this ImageView, which is never
            // added to a view. The manager then gets all five icon URLs.
            ImageView imageView = new ImageView(activity);

            if (!TextUtils.isEmpty(config.getBuoyIconLeft())) {
                Picasso.with(activity).load(config.getBuoyIconLeft()).into(imageView);
            }
            if (!TextUtils.isEmpty(config.getBuoyIconRight())) {
                Picasso.with(activity).load(config.getBuoyIconRight()).into(imageView);
            }

            manager.setNetworkIcons(config.getBuoyIcon(), config.getBuoyIconLeft(),
                    config.getBuoyIconRight(), config.getBuoyIconTop(), config.getBuoyIconBottom());
        }

        SdkLogger.log("initFloatView end");
    }

    /**
     * The dialog call is wrapped in try/catch so an error while showing it does not stop the
     * payment. type goes to AlipayManager along with mHandler, and comes back as the last
     * character of the result text.
     */
    public void doAliPay(JSONObject data, int type) {
        try {
            if (loadingAlertDialog != null) {
                loadingAlertDialog.showWithMessage("正在跳转支付宝...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PayOrder pay = PayOrder.fromJson(data);

        AlipayManager.getInstance(mActivity).pay(pay.getPayStr(), mHandler, type);
    }

    /***************************支付宝支付**************************/
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (loadingAlertDialog != null && loadingAlertDialog.isShowing()) {
                    loadingAlertDialog.dismiss();
                }

                handlerAlipay(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void handlerAlipay(Message msg) {
        // 最后一位字符为支付类型，其余为支付结果
        String result = (String) msg.obj;
        // The last character must be one digit. For example, an obj of "XYZ1" gives type 1 and
        // result "XYZ". A null, empty or non-digit obj throws, and mHandler catches and logs that.
        int type = Integer.valueOf(String.valueOf(result.charAt(result.length() - 1)));
        result = result.substring(0, result.length() - 1);

        // Parsing runs before the switch, so the type digit is also removed for what 2, although
        // that case shows msg.obj unchanged, digit included.
        switch (msg.what) {
            case 1: {
                AliPayResult payResult = new AliPayResult(result);
                String resultStatus = payResult.resultStatus;
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Map<String, String> paramMap = new TreeMap<String, String>();
                    paramMap.put("state", "1");
                    paramMap.put("msg", "支付成功");
                    paramMap.put("data", "");
                    String json = map2Json(paramMap);
                    if (this.sdkCallBack != null && sdkCallBack instanceof PayCallBack) {
                        ((PayCallBack) sdkCallBack).onPaySuccess("支付成功");
                        doCallback(json, H5WebActivity.resultCode_pay);
                    } else {
                        if (type == 1) {
                            if (mActivity != null) {
                                ((H5WebActivity) mActivity).reload();
                            } else {
                                doCallback(json, H5WebActivity.resultCode_pay);
                            }
                        } else {
                            doCallback(json, H5WebActivity.resultCode_pay);
                        }
                    }
                } else {
                    // 8000 only shows a toast and leaves the page open. 6001 reports a cancel.
                    // Every other status reports failure with the status text. None of these three
                    // branches closes the page.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Map<String, String> paramMap = new TreeMap<String, String>();
                        paramMap.put("state", "1099");
                        paramMap.put("msg", "取消支付");
                        paramMap.put("data", "");
                        String json = map2Json(paramMap);
                        if (this.sdkCallBack != null && sdkCallBack instanceof PayCallBack) {
                            ((PayCallBack) sdkCallBack).onPayCancel();
                        }

                    } else {
                        // 其它值判断为支付失败
                        Map<String, String> paramMap = new TreeMap<String, String>();
                        paramMap.put("state", "-1");
                        paramMap.put("msg", "支付失败");
                        paramMap.put("data", "");
                        String json = map2Json(paramMap);
                        if (this.sdkCallBack != null && sdkCallBack instanceof PayCallBack) {
                            ((PayCallBack) sdkCallBack).onPayFailure("支付失败\nresultStatus=" + resultStatus);
                        }
                    }
                }

                break;
            }
            case 2: {
                Toast.makeText(mActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a flat JSON object from string values without escaping. A TreeMap sorts the keys,
     * e.g. {"data":"","msg":"支付成功","state":"1"}. Callers here always pass three entries, so the
     * trim always removes a trailing comma.
     */
    private String map2Json(Map<String, String> map) {
        String json = "";

        json += "{";

        for (String key : map.keySet()) {
            String value = map.get(key);
            json += ("\"" + key + "\"" + ":" + "\"" + value + "\"" + ",");

        }
        json = json.substring(0, json.length() - 1);
        json += "}";

        return json;
    }

    /**
     * Passes straight to exitH5Activity with the same JSON and result code.
     */
    private void doCallback(String json, int resultCode) {
        exitH5Activity(json, resultCode);
    }

    /**
     * Opens a chat through a custom URI scheme. Any launch error shows a toast instead of
     * crashing.
     */
    private void session(String uin) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + uin)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * key is added to an already encoded link as is. A missing handler is caught, logged and shown
     * as a toast.
     */
    private void joinQQGroup(String key) {
        Intent i = new Intent();
        i.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            mActivity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission; telCall uses dial
     * instead.
     */
    private void call(Context mContext, String phoneNume) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNume));
        mContext.startActivity(intent);
    }

    public void dial(Context ctx, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        ctx.startActivity(intent);
    }

    /**
     * Lets the host close the loading dialog, for example when leaving the page. Errors are logged
     * and ignored.
     */
    public void dismiss() {
        try {
            if (loadingAlertDialog != null) {
                loadingAlertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
