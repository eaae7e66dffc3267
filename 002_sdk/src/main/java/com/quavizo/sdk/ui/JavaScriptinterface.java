package com.quavizo.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.quavizo.sdk.screenshot.ScreenShotHelper;
import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.SDKCallBack;
import com.quavizo.sdk.db.UserBean;
import com.quavizo.sdk.model.AppInfo;
import com.quavizo.sdk.model.DataManager;
import com.quavizo.sdk.model.DataModel;
import com.quavizo.sdk.model.LoginInfo;
import com.quavizo.sdk.pay.order.AliPayResult;
import com.quavizo.sdk.pay.order.AlipayManager;
import com.quavizo.sdk.pay.order.PayOrder;
import com.quavizo.sdk.pay.wechat.SafePayInstaller;
import com.quavizo.sdk.pay.wechat.WechatPayParams;
import com.quavizo.sdk.utils.Base64Utils;
import com.quavizo.sdk.utils.ChannelUtil;
import com.quavizo.sdk.utils.SignUtil;
import com.quavizo.sdk.utils.SpStore;
import com.quavizo.sdk.utils.des.DesCipher;
import com.quavizo.sdk.utils.logger.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptinterface {

    private Activity mActivity;

    private SDKCallBack sdkCallBack;

    private String spName = "zq_sdk_sp";

    public JavaScriptinterface(Activity mActivity) {
        this.mActivity = mActivity;
        spName = spName + "_" + DataManager.getInstance().getUserId();
    }

    public void setCallBack(SDKCallBack callBack) {
        sdkCallBack = callBack;
    }

    public SDKCallBack getCallBack() {
        return sdkCallBack;
    }

    @JavascriptInterface
    public String getInterface() {
        return "sdkcall";
    }

    @JavascriptInterface
    public String getSdkData() {
        SpStore store = new SpStore(mActivity, spName);
        String auth = store.get("auth");
        String gameid = DataManager.getInstance().getAppInfo().getGameId();
        String channelid = ChannelUtil.getChannel(mActivity);
        String mobile = store.get("mobile");
        String time = DataManager.getInstance().getAppInfo().getTimestamp();

        if (TextUtils.isEmpty(mobile)) {
            mobile = "";
        }
        if (TextUtils.isEmpty(auth)) {
            auth = "";
        }

        String signRaw = auth + gameid + mobile + channelid + time + DataManager.getInstance().getSignKey();

        String sign = SignUtil.sign(signRaw);

        String str = "gameid=" + gameid
                + "&tgid=" + channelid
                + "&mobile=" + mobile
                + "&time=" + time
                + "&sign=" + sign;

        Logger.log("getSdkData"
                + "\nstr:" + str);

        str = DesCipher.encrypt(DataManager.getInstance().getAppKey(), str);

        String desStr = Base64Utils.encode(str.getBytes());

        Logger.log("desStr:" + desStr);

        return desStr;
    }


    @JavascriptInterface
    public void loginCallBack(final String json) {
        Logger.log("loginCallback");
        Logger.log("json：" + json);

        ((H5WebActivity) mActivity).getType();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    if (sdkCallBack instanceof LoginCallBack) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int state = jsonObject.optInt("state");
                            if (state == 1) {
                                JSONObject loginDataObject = jsonObject.optJSONObject("data");
                                LoginInfo loginInfo = LoginInfo.fromJson(loginDataObject);
                                ((LoginCallBack) sdkCallBack).onLoginSuccess(loginInfo.getUid(), loginInfo.getUsername(), loginInfo.getToken());

                                //保存登录信息
                                DataManager.getInstance().saveLoginInfo(json);

                                //显示悬浮球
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
                }
                Intent data = new Intent();
                data.putExtra("callback_data", json);
                mActivity.setResult(36866, data);
                mActivity.finish();
            }
        });
    }

    @JavascriptInterface
    public void payCallBack(final String json) {
        Logger.log("payCallback");
        Logger.log("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    if (sdkCallBack instanceof PayCallBack) {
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
            }
        });
    }

    @JavascriptInterface
    public void aliPay(final String json) {
        Logger.log("aliPay");
        Logger.log("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    if (sdkCallBack instanceof PayCallBack) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            String msg = jsonObject.optString("msg");
                            int state = jsonObject.optInt("state");
                            if (state == 1 && dataObj != null) {
                                doAliPay(dataObj);
                            } else if (state == 1099) {
                                ((PayCallBack) sdkCallBack).onPayCancel();
                                exitH5Activity(json, 36867);
                            } else {
                                ((PayCallBack) sdkCallBack).onPayFailure(msg);
                                exitH5Activity(json, 36867);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((PayCallBack) sdkCallBack).onPayFailure("数据解析错误");
                            exitH5Activity(json, 36867);
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void wxPay(final String json) {
        Logger.log("wxPay");
        Logger.log("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    int state = jsonObject.optInt("state");
                    String msg = jsonObject.optString("msg");
                    if (state == 1 && dataObject != null) {
                        wechatZqhyPay(dataObject);
                    } else {
                        if (sdkCallBack != null) {
                            if (sdkCallBack instanceof PayCallBack) {
                                ((PayCallBack) sdkCallBack).onPayFailure(msg);
                            }
                        }
                        exitH5Activity(json, 36868);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ((PayCallBack) sdkCallBack).onPayFailure("数据解析错误");
                    exitH5Activity(json, 36868);
                }
            }
        });
    }

    @JavascriptInterface
    public void exitCallback(final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitH5Activity(json, 36869);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.optInt("state");
                    if (sdkCallBack != null) {
                        if (sdkCallBack instanceof ExitCallBack) {
                            if (state == 1) {
                                DataManager.getInstance().clearLoginInfo();
                                FloatViewManager.getInstance(mActivity.getApplicationContext()).destroyFloat();
                                ((ExitCallBack) sdkCallBack).onExit();
                            } else {
                                ((ExitCallBack)sdkCallBack).onContinueGame();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void saveSdkUser(String username, String password) {
        Logger.log("saveSdkUser");

        Logger.log("username：" + username);

        DataModel.getInstance().saveUser(new UserBean(username, password, System.currentTimeMillis()));
    }

    @JavascriptInterface
    public String getSdkUser() {
        List<UserBean> users = DataModel.getInstance().getUsers();

        if (users == null || users.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (UserBean user : users) {
            sb.append("{");
            sb.append("\"username\":" + JSONObject.quote(user.getUsername()) + ",\"password\":" + JSONObject.quote(user.getPassword()));
            sb.append("}");
            sb.append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");

        Logger.log("getSdkUser:" + users.size());

        return sb.toString();
    }


    @JavascriptInterface
    public void delSdkUser(String username) {
        Logger.log("delSdkUser:" + username);
        DataModel.getInstance().deleteUser(username);
    }

    @JavascriptInterface
    public void setSdkData(String mobile, String auth) {
        Logger.log("setSdkData"
                + "\nmobile:" + mobile);

        SpStore store = new SpStore(mActivity, spName);
        store.put("mobile", mobile);
        store.put("auth", auth);
    }

    @JavascriptInterface
    public void copyTxt(String txt) {
        Logger.log("copyTxt :" + txt);
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(txt);
        Toast.makeText(mActivity, "复制成功", Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void autoLogin(String username, String password) {

    }

    ScreenShotHelper screenshot;

    @JavascriptInterface
    public void screenShot() {
        Logger.log("screenShot");

        if (screenshot == null) {
            screenshot = new ScreenShotHelper(mActivity);
        }
        screenshot.capture(mActivity, mActivity.getWindow().getDecorView(), new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);

    }

    @JavascriptInterface
    public void jumpOtherApp(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void closeFloatWindow() {
        FloatViewManager.getInstance(mActivity.getApplicationContext()).destroyFloat();
    }

    @JavascriptInterface
    public void goBackGame() {
        mActivity.finish();
    }

    @JavascriptInterface
    public void qqOnline(String qq) {
        Logger.log("qqOnline  qq:" + qq);
        if (isQQAvilible(mActivity)) {
            session(qq);
        } else {
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void qqZone(String zoneNo, String key) {
        Logger.log("qqZone  zone:" + zoneNo + "----" + "key" + key);
        if (isQQAvilible(mActivity)) {
            joinQQGroup(key);
        } else {
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }


    @JavascriptInterface
    public void telCall(String phone) {
        Logger.log("telCall  phone:" + phone);
        dial(mActivity, phone);
    }

    @JavascriptInterface
    public void buoyAlipay(final String json) {
        Logger.log("buoyAlipay");
        Logger.log("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    jsonObject.optString("msg");
                    int state = jsonObject.optInt("state");
                    if (state == 1 && dataObj != null) {
                        doAliPay(dataObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((PayCallBack) sdkCallBack).onPayFailure("数据解析错误");
                    exitH5Activity(json, 36867);
                }
            }
        });
    }

    @JavascriptInterface
    public void buoyWxPay(final String json) {
        Logger.log("buoyWxPay");
        Logger.log("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    int state = jsonObject.optInt("state");
                    jsonObject.optString("msg");
                    if (state == 1 && dataObject != null) {
                        wechatZqhyPay(dataObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }


    /**
     * 退出H5Activity
     *
     * @param json
     */
    private void exitH5Activity(String json, int RESULT_CODE) {
        Intent data = new Intent();
        data.putExtra("callback_data", json);
        mActivity.setResult(RESULT_CODE, data);
        mActivity.finish();
    }


    public void wechatZqhyPay(JSONObject dataObject) {
        WechatPayParams payParams = WechatPayParams.fromJson(dataObject);
        if (!isWeixinAvilible(mActivity)) {
            Toast.makeText(mActivity, "您还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        if (payParams != null) {
            SafePayInstaller.getInstance().launchPay(mActivity, payParams.getOutTradeNo(), payParams.getPayUrl());
        }
    }

    /*判断微信客户端是否安装*/
    public boolean isWeixinAvilible(Context context) {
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

    /*判断QQ客户端是否安装*/
    public boolean isQQAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


    public void initFloatView(Activity activity) {
        Logger.log("initFloatView start");

        if (!DataManager.getInstance().getAppInfo().isFloatEnabled()) {
            return;
        }

        final AppInfo appInfo = DataManager.getInstance().getAppInfo();
        if (appInfo == null) {
            return;
        }

        final FloatViewManager floatViewManager = FloatViewManager.getInstance(activity.getApplicationContext());

        if (!floatViewManager.isFloat()) {
            floatViewManager.createFloat();
        }

        floatViewManager.setFloatLocal(appInfo.getFloatType() != 1);
        if (appInfo.getFloatType() == 1) {
            ImageView iconImg = new ImageView(activity);
            if (!TextUtils.isEmpty(appInfo.getFloatIconUrl())) {
                Picasso.with(activity).load(appInfo.getFloatIconUrl()).into(iconImg);
            }
            if (!TextUtils.isEmpty(appInfo.getFloatIconSelectedUrl())) {
                Picasso.with(activity).load(appInfo.getFloatIconSelectedUrl()).into(iconImg);
            }
            floatViewManager.setNetworkIcons(
                    appInfo.getFloatName(),
                    appInfo.getFloatIconUrl(),
                    appInfo.getFloatIconSelectedUrl(),
                    appInfo.getFloatIconWidth(),
                    appInfo.getFloatIconHeight());

        }

        Logger.log("initFloatView end");
    }


    //==================================================================================
    // 支付宝支付start
    //==================================================================================

    /**
     * 支付宝支付
     *
     * @param dataObject
     */
    public void doAliPay(JSONObject dataObject) {

        if (loadingAlertDialog == null) {
            loadingAlertDialog = new LoadingDialog(mActivity);
        }
        loadingAlertDialog.showWithMessage("正在跳转支付宝...");

        PayOrder payOrder = PayOrder.fromJson(dataObject);
        AlipayManager alipayManager = AlipayManager.getInstance(mActivity);
        alipayManager.pay(payOrder.getPayStr(), mHandler);
    }

    LoadingDialog loadingAlertDialog;
    private Handler mHandler = new Handler() {
        @Override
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
        switch (msg.what) {
            case 1: {
                AliPayResult payResult = new AliPayResult((String) msg.obj);
                String resultStatus = payResult.resultStatus;
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {

                    TreeMap<String, String> treeMap = new TreeMap<>();
                    treeMap.put("state", "1");
                    treeMap.put("msg", "支付成功");
                    treeMap.put("data", "");

                    String jsonStr = map2Json(treeMap);

                    if (sdkCallBack != null) {
                        if (sdkCallBack instanceof PayCallBack) {
                            ((PayCallBack) sdkCallBack).onPaySuccess("支付成功");
                            doCallback(jsonStr, 36867);
                        }
                    }

                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {

                            TreeMap<String, String> treeMap = new TreeMap<>();
                            treeMap.put("state", "1099");
                            treeMap.put("msg", "取消支付");
                            treeMap.put("data", "");
                            String jsonStr = map2Json(treeMap);
                            if (sdkCallBack != null) {
                                if (sdkCallBack instanceof PayCallBack) {
                                    ((PayCallBack) sdkCallBack).onPayCancel();
                                    doCallback(jsonStr, 36867);
                                }
                            }

                        } else {
                            // 其他值就可以判断为支付失败

                            TreeMap<String, String> treeMap = new TreeMap<>();
                            treeMap.put("state", "-1");
                            treeMap.put("msg", "支付失败");
                            treeMap.put("data", "");
                            String jsonStr = map2Json(treeMap);

                            if (sdkCallBack != null) {
                                if (sdkCallBack instanceof PayCallBack) {
                                    ((PayCallBack) sdkCallBack).onPayFailure("支付失败\n" + "resultStatus=" + resultStatus);
                                    doCallback(jsonStr, 36867);
                                }
                            }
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

    private String map2Json(Map<String, String> treeMap) {
        String jsonstr = "";
        jsonstr += "{";
        Iterator<String> iterator = treeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = treeMap.get(key);
            jsonstr += ("\"" + key + "\"" + ":" + "\"" + value + "\"" + ",");
        }
        jsonstr = jsonstr.substring(0, jsonstr.length() - 1);
        jsonstr += "}";
        return jsonstr;
    }


    //==================================================================================
    // 支付宝支付end
    //==================================================================================
    private void doCallback(String json, int RESULT_CODE) {
        exitH5Activity(json, RESULT_CODE);
    }

    //===============================================================================================
    // QQ 相关start
    //===============================================================================================
    private void session(String qq) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    private void joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            //未安装手Q或安装的版本不支持
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    //===============================================================================================
    // QQ 相关end
    //===============================================================================================

    private void call(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public void dial(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
