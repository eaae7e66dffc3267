/*
 * Drives a game SDK's startup, login, payment, exit, user centre, role-data reporting and APK
 * update, while subclasses supply the keys, platform tag, candidate server URLs and support info.
 * Startup first probes the candidate URLs on a background thread and keeps the first reachable one
 * in Constant.httpUrl. It reports the result back through mHandler, then requests the server
 * config; once SdkManager holds that config, checkInit passes and the other entry points go ahead.
 * Payment, user centre and refresh put their parameters in a TreeMap, sign them with MD5 over the
 * values plus the sign key, DES-encrypt the text and Base64-encode it. Most flows then open a page
 * in H5WebActivity, and the update path downloads an APK while a dialog built on mHandler shows
 * progress.
 */
package com.quavizo.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.squareup.picasso.Picasso;
import com.quavizo.sdk.Constant;
import com.quavizo.sdk.api.ApiClient;
import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.GameDataReFreshCallBack;
import com.quavizo.sdk.callback.InitCallBack;
import com.quavizo.sdk.callback.LocalExitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.PollingCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.model.GameDataParams;
import com.quavizo.sdk.model.LoginInfo;
import com.quavizo.sdk.model.PayParams;
import com.quavizo.sdk.model.SdkConfig;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.model.UserBeanStore;
import com.quavizo.sdk.ui.DownloadDialog;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.ui.IconTransform;
import com.quavizo.sdk.ui.NumberProgressView;
import com.quavizo.sdk.utils.ApkInstallUtils;
import com.quavizo.sdk.utils.AppUtils;
import com.quavizo.sdk.utils.AppUtils.AppInfo;
import com.quavizo.sdk.utils.Base64Utils;
import com.quavizo.sdk.utils.ChannelUtil;
import com.quavizo.sdk.utils.DisplayUtils;
import com.quavizo.sdk.utils.Md5Utils;
import com.quavizo.sdk.utils.NetworkUtils;
import com.quavizo.sdk.utils.ResourceUtils;
import com.quavizo.sdk.utils.des.DesCipher;
import com.quavizo.sdk.utils.logger.LogLevel;
import com.quavizo.sdk.utils.logger.SdkLogger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZqSDKApi {
    /**
     * Returned by getSdkVersion and copied into SdkManager by doInit and doInit07073 before the
     * config request is sent.
     */
    private String sdkVersion = "v8.0";

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public abstract String getSDKTag();

    /**
     * Debug mode turns on every log level; otherwise SdkLogger prints nothing. In both cases each
     * log entry shows one stack method.
     */
    public void setLogger(boolean isDebugMode) {
        SdkLogger.getInstance().getConfig().setMethodCount(1).setLogLevel(isDebugMode ? LogLevel.FULL : LogLevel.NONE);
    }

    /**
     * This class only stores this flag and returns it from isFloatWindowLogger; nothing here acts
     * on it.
     */
    public void setFloatWindowLogger(boolean isFloatWindowLog) {
        this.isFloatWindowLog = isFloatWindowLog;
    }

    public boolean isFloatWindowLogger() {
        return this.isFloatWindowLog;
    }

    /**
     * mPid and mAppkey are saved by init and reused by login when it has to run init again. Until
     * init is called they stay -1 and an empty string.
     */
    private int mPid = -1;
    private String mAppkey = "";
    public static final String PLATFORM_LEHIHI = "lehihi";
    public static final String PLATFORM_BTGAME = "BTGAME";
    public static final String PLATFORM_A07073SY = "07073sy";
    public boolean isFloatWindowLog;

    /**
     * Created anew by each pollingUrls call. fileDownload also posts to it, so pollingUrls must
     * have run before an update download starts.
     */
    public Handler mHandler;

    /**
     * Message codes that the probe thread sends to mHandler to report whether a reachable server
     * was found.
     */
    public final int POLLING_SUCCESS = 0;
    public final int POLLING_FAILURE = 1;

    /**
     * Runs off the main thread. It probes each candidate base URL in array order and stops at the
     * first one that answers with a success status.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String[] dynamicHttps = getPollingHttps();
            for (int i = 0; i < dynamicHttps.length; i++) {
                try {
                    // The probe URL is built by appending "ok.txt" straight onto the base, so each
                    // base must already end where that path can follow. Each attempt has a 3000 ms
                    // connect timeout, so three dead hosts can cost about 9 s.
                    Response response = OkHttpUtils.get(dynamicHttps[i] + "ok.txt")
                            .connTimeOut(3000)
                            .execute();
                    // Closing the response first only frees the body; isSuccessful reads the
                    // status code, which has already arrived.
                    response.close();
                    if (response.isSuccessful()) {
                        // Later requests build on this global base URL. handleSDKInfo may
                        // overwrite it with the server's own request URL.
                        Constant.httpUrl = dynamicHttps[i];
                        mHandler.sendEmptyMessage(POLLING_SUCCESS);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when every candidate threw an IOException or gave a non-success status.
            // An empty array reaches it at once.
            mHandler.sendEmptyMessage(POLLING_FAILURE);
        }
    };

    /**
     * Candidate server base URLs, tried in order by the probe runnable. The first reachable one
     * becomes Constant.httpUrl.
     */
    abstract public String[] getPollingHttps();

    /**
     * Starts the probe in the background and calls exactly one method of pollingCallBack, on the
     * Handler's thread, once the probe ends.
     */
    protected void pollingUrls(final PollingCallBack pollingCallBack) {
        // A new handler each time, so the result reaches this call's callback, not the first one's.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case POLLING_SUCCESS:
                        pollingCallBack.onSuccess();
                        break;
                    case POLLING_FAILURE:
                        pollingCallBack.onFailure();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The probe calls the blocking execute(), and Android does not allow network calls on the
        // main thread, so the runnable gets its own thread.
        new Thread(runnable).start();
    }

    /**
     * SDK初始化
     *
     * @param activity
     * @param pid
     * @param appkey
     * @param initCallBack
     */
    public void init(final Activity activity, final int pid, final String appkey, final InitCallBack initCallBack) {
        // pid and appkey are saved before the already-initialised check, so login's retry path can
        // reuse them. When checkInit is already true, init returns without calling initCallBack at
        // all.
        this.mPid = pid;
        this.mAppkey = appkey;
        if (checkInit()) {
            SdkLogger.print("SDK已经初始化了");
            return;
        }

        // With no network the init fails at once and no probe starts.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            SdkLogger.print("网络不可用。");
            if (initCallBack != null) {
                initCallBack.onInitFailure("网络不可用，请连接网络后再试。");
            }
            return;
        }

        // The HTTP client and the download folder must be set up before pollingUrls and the config
        // request use them.
        OkHttpUtils.init(activity.getApplication());
        DownloadService.getDownloadManager().setTargetFolder(UserBeanStore.getInstance().getDownloadDir().getPath());
        // The config request waits until a reachable base URL is found, because it is sent to
        // Constant.httpUrl.
        pollingUrls(
                new PollingCallBack() {
                    @Override
                    public void onSuccess() {
                        SdkLogger.print("pollingUrls onSuccess");
                        SdkLogger.print("Constant.httpUrl = " + Constant.httpUrl);
                        doInit(activity, pid, appkey, initCallBack);
                    }

                    @Override
                    public void onFailure() {
                        if (initCallBack != null) {
                            initCallBack.onInitFailure("网络异常，请检查网络");
                        }
                    }
                }
        );
    }

    /**
     * Copies the tag, version and keys into SdkManager, then asks the server for the SDK config.
     * The reply goes to handleSDKInfo, which decides whether the SDK counts as initialised.
     */
    protected void doInit(final Activity activity, final int pid, String appkey, final InitCallBack initCallBack) {
        String pf = getPf(activity);
        SdkManager.getInstance().setSdkTag(getSDKTag());
        SdkManager.getInstance().setSdkVersion(getSdkVersion());
        SdkManager.getInstance().setGameKey(getDesKey());
        SdkManager.getInstance().setSignature(getSignKey());
        // The request carries the channel, the platform string from getPf, pid, appkey and both
        // keys.
        ApiClient.getInstance().requestInit(
                ChannelUtil.getChannel(activity),
                pf,
                pid,
                appkey,
                getDesKey(),
                getSignKey(),
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleSDKInfo(s, pid, activity, initCallBack);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Any transport or HTTP error is reported to the game as a server-data
                        // failure, and the SDK stays uninitialised.
                        super.onError(call, response, e);
                        if (initCallBack != null) {
                            initCallBack.onInitFailure("服务器数据异常");

                        }
                        SdkLogger.print("onError:" + e.getMessage());
                    }
                }
        );
    }

    /**
     * Variant of init that sends a game id instead of an appkey. Unlike init, it does not save pid
     * or appkey for login's retry and does not check the network first.
     */
    public void init07073(final Activity activity, final int pid, final String gameid, final InitCallBack initCallBack) {
        if (checkInit()) {
            SdkLogger.print("SDK已经初始化了");
            return;
        }
        OkHttpUtils.init(activity.getApplication());
        //初始化文件下载路径
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        downloadManager.setTargetFolder(UserBeanStore.getInstance().getDownloadDir().getPath());

        pollingUrls(new PollingCallBack() {
            @Override
            public void onSuccess() {
                SdkLogger.print("pollingUrls onSuccess");
                SdkLogger.print("Constant.httpUrl = " + Constant.httpUrl);
                String channel = ChannelUtil.getChannel(activity);
                // The channel is read after probing and passed to doInit07073, which sends it to
                // the server.
                doInit07073(activity, pid, gameid, channel, initCallBack);
            }

            @Override
            public void onFailure() {
                if (initCallBack != null) {
                    initCallBack.onInitFailure("网络异常，请检查网络");
                }
            }
        });
    }

    /**
     * Same setup as doInit, but it uses the requestSdkInfo07073 endpoint, and its reply also goes
     * through handleSDKInfo.
     */
    protected void doInit07073(final Activity activity, final int pid, String gameId, String channel, final InitCallBack initCallBack) {
        String pf = this.getPf(activity);
        SdkManager.getInstance().setSdkTag(this.getSDKTag());
        SdkManager.getInstance().setSdkVersion(this.getSdkVersion());
        SdkManager.getInstance().setGameKey(getDesKey());
        SdkManager.getInstance().setSignature(getSignKey());
        ApiClient.getInstance().requestSdkInfo07073(pf, pid, gameId, channel, getDesKey(), this.getSignKey(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleSDKInfo(s, pid, activity, initCallBack);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (initCallBack != null) {
                    initCallBack.onInitFailure("服务器数据异常");
                }
                SdkLogger.print("onError:" + e.getMessage());
            }
        });
    }

    /**
     * 处理SDK初始化时服务器返回信息
     *
     * @param response
     * @param initCallBack
     */
    private void handleSDKInfo(String response, int pid, Activity activity, InitCallBack initCallBack) {
        // Shared by both init paths. It parses the server reply, loads it as the SDK config when
        // state is 1, may show an update prompt, and reports success or failure to initCallBack.
        SdkLogger.print("response:" + response);
        try {
            JSONObject jObj = new JSONObject(response);
            // optInt gives 0 when "state" is absent, so a reply without it takes the failure
            // branch with its msg.
            int state = jObj.optInt("state");
            String msg = jObj.optString("msg");
            if (state == 1) {
                // getJSONObject throws when "data" is missing or is not an object. That lands in
                // the catch below and reports a server-data failure.
                SdkConfig config = SdkConfig.fromJson(jObj.getJSONObject("data"));
                SdkManager.getInstance().setPid(pid);
                // loadConfig receives the whole reply, not just "data". From here on checkInit
                // returns true.
                SdkManager.getInstance().loadConfig(response);

                String http_url = config.getRequestUrl();
                // An empty request URL leaves the probed base URL in place.
                if (!TextUtils.isEmpty(http_url)) {
                    Constant.httpUrl = http_url;
                }

                AppInfo appInfo = AppUtils.getAppInfo(activity);
                int versionCode = appInfo.getVersionCode();
                // For an app named "Demo" at version name "1.2", this gives "Demov1.2.apk", the
                // file name for the update download.
                String versionName = appInfo.getAppName() + "v" + appInfo.getVersionName() + ".apk";

                // "&tgid=" is appended directly, so the server's down URL is expected to already
                // have a query string.
                String down_url = config.getDownUrl() + "&tgid=" + ChannelUtil.getChannel(activity);
                SdkLogger.print("down_url:" + down_url);
                SdkLogger.print("versionCode:" + versionCode);
                SdkLogger.print("Andsvscode:" + config.getAndsVersionCode());
                // The prompt appears only when the server's version code is higher than the
                // installed one. For example, server 12 against installed 11 shows it, while 11
                // against 11 does not.
                if (config.getAndsVersionCode() > versionCode) {
                    showDownloadTipsDialog(activity, down_url, versionName);
                }

                // Success is reported even when the update prompt is showing, so the game carries
                // on behind it.
                if (initCallBack != null) {
                    initCallBack.onInitSuccess();
                }
            } else {
                if (initCallBack != null) {
                    initCallBack.onInitFailure(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (initCallBack != null) {
                initCallBack.onInitFailure("服务器数据异常");
            }
            SdkLogger.print("JSONException:" + e.getMessage());
        }
    }

    /**
     * Platform string sent with both config requests.
     */
    public abstract String getPf(Context context);

    /**
     * Needs a network; without one it only shows a toast and calls no callback. When the SDK is
     * not yet initialised, it runs init with the saved pid and appkey and calls itself again on
     * success.
     */
    public void login(final Activity activity, final LoginCallBack loginCallBack) {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            SdkLogger.print("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkInit()) {
            // If init was never called, mPid is -1 and mAppkey is empty, and these are the values
            // sent.
            init(activity, mPid, mAppkey, new InitCallBack() {
                @Override
                public void onInitSuccess() {
                    Log.e("SDK", "init succeed");
                    login(activity, loginCallBack);
                }

                @Override
                public void onInitFailure(String msg) {
                    Log.e("SDK", "init failuer");
                    if (loginCallBack != null) {
                        loginCallBack.onLoginFailure(msg);
                    }
                }
            });

            return;
        }
        // Login happens in the web page at the config's login URL. The support info and
        // loginCallBack are passed along so that activity can report the result.
        String login_url = SdkManager.getInstance().getAppConfig().getLoginUrl();
        SdkLogger.print("login_url:" + login_url);
        H5WebActivity.goToWebActivity(activity, login_url, 2, getKefuInfo(), loginCallBack);
    }

    /**
     * 支付
     */
    public void pay(Activity activity, PayParams payParams, PayCallBack payCallBack) {
        // Before init, or without a network, pay returns quietly apart from a log line or toast,
        // and payCallBack is never called.
        if (!checkInit()) {
            SdkLogger.print("SDK还未初始化");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            SdkLogger.print("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }

        String gameid = SdkManager.getInstance().getAppConfig().getGameId();
        String pid = String.valueOf(SdkManager.getInstance().getPid());
        // The timestamp is in seconds, for example 1700000000123 ms becomes "1700000000".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String username = payParams.getUsername();
        String token = payParams.getToken();
        String amount = String.valueOf(payParams.getAmount());
        String serverid = payParams.getServerid(); // 默认1
        String extendsinfo = payParams.getExtendsinfo(); // 非必填 默认 '1'
        String servername = payParams.getServername(); // 服务器名称 必填
        String role_id = payParams.getRole_id(); // 角色ID
        String role_name = payParams.getRole_name(); // 角色名称
        String product_name = payParams.getProduct_name(); // 商品名称 必填

        // Empty extendsinfo and serverid fall back to "1". servername, username, token and
        // product_name have no fallback and stop the payment with a toast.
        if (TextUtils.isEmpty(extendsinfo)) {
            extendsinfo = "1";
        }
        if (TextUtils.isEmpty(serverid)) {
            serverid = "1";
        }
        if (TextUtils.isEmpty(servername)) {
            SdkLogger.print("servername必填");
            Toast.makeText(activity, "servername必填", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(username)) {
            SdkLogger.print("username必填");
            Toast.makeText(activity, "username必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(token)) {
            SdkLogger.print("token必填");
            Toast.makeText(activity, "token必填", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(product_name)) {
            SdkLogger.print("product_name必填");
            Toast.makeText(activity, "product_name必填", Toast.LENGTH_SHORT).show();
            return;
        }

        // gameid and pid must parse as integers of at least 1. A pid still at its -1 default stops
        // the payment here.
        if (Integer.valueOf(gameid) < 1) {
            SdkLogger.print("初始化gameid参数错误");
            Toast.makeText(activity, "初始化gameid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Integer.valueOf(pid) < 1) {
            SdkLogger.print("初始化pid参数错误");
            Toast.makeText(activity, "初始化pid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // A role is named by role_id, by role_name, or by both. An empty role_id becomes "0", and
        // "0" is allowed only with a non-empty role_name; for example, role_id "" with role_name
        // "Hero" is sent as role_id "0".
        if (TextUtils.isEmpty(role_id)) {
            role_id = "0";
            if (TextUtils.isEmpty(role_name)) {
                SdkLogger.print("role_name 和 role_id 必填一个");
                Toast.makeText(activity, "支付失败-参数错误。", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (role_id.equals("0")) {
                if (TextUtils.isEmpty(role_name)) {
                    SdkLogger.print("role_id为默认值时，role_name必填");
                    Toast.makeText(activity, "支付失败-参数错误。", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }


        // The values are joined in ascending key order, the same order the TreeMap below uses, and
        // the sign key is added last. The server can then rebuild the same string from the sorted
        // fields.
        String preSign = amount + extendsinfo + gameid + pid + product_name + role_id + role_name + serverid + servername + time + token + username + getSignKey();
        Map<String, String> map = new TreeMap<>();
        map.put("amount", amount);
        map.put("extendsinfo", extendsinfo);
        map.put("gameid", gameid);
        map.put("pid", pid);
        map.put("product_name", product_name);
        map.put("role_id", role_id);
        map.put("role_name", role_name);
        map.put("serverid", serverid);
        map.put("servername", servername);
        map.put("time", time);
        map.put("token", token);
        map.put("username", username);
        // The TreeMap places "sign" between "servername" and "time", so the sign is part of the
        // encrypted text.
        map.put("sign", Md5Utils.md5(preSign));
        SdkLogger.print("sign:" + map.get("sign"));

        try {
            // Gives sorted key=value pairs joined by "&", for example
            // "amount=6&extendsinfo=1&...&username=u".
            String plainTextData = mapAndString(map);
            SdkLogger.print("plainTextData:" + plainTextData);
            String encryptTextData = DesCipher.encrypt(this.getDesKey(), plainTextData);

            // The DES output string is turned into bytes and Base64-encoded, then passed as the
            // single "data" query parameter of the pay URL.
            String p_url = SdkManager.getInstance().getAppConfig().getPayUrl() + "?data=" + Base64Utils.encode(encryptTextData.getBytes());
            SdkLogger.print("pay_url:" + p_url);
            H5WebActivity.goToWebActivity(activity, p_url, 1, payCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.print("pay error :" + e.getMessage());
        }

    }

    /**
     * Added at the end of every MD5 sign string here and sent with the config requests.
     */
    public abstract String getSignKey();

    /**
     * DES key for the pay, user centre and refresh payloads, also stored in SdkManager as the game
     * key.
     */
    public abstract String getDesKey();

    /**
     * A non-null localExitCallBack takes priority: it is called, and no exit page opens. Otherwise
     * the exit page is built from Constant.baseUrl, not from the loaded config.
     */
    public void exit(Activity activity, ExitCallBack exitCallBack, LocalExitCallBack localExitCallBack) {
        if (localExitCallBack != null) {
            localExitCallBack.onLocalExit();
            return;
        }

        if (!checkInit()) {
            SdkLogger.print("SDK还未初始化");
            return;
        }
        String channel = ChannelUtil.getChannel(activity);
        String gameId = SdkManager.getInstance().getAppConfig().getGameId();
        String exit_url = Constant.baseUrl;
        exit_url += "index.php/sdkv7/close" + "?gameid=" + gameId + "&tgid=" + channel;
        SdkLogger.print("exit_url:" + exit_url);
        H5WebActivity.goToWebActivity(activity, exit_url, -1, getKefuInfo(), exitCallBack);
    }

    // 退出方法
    public void exit(final Activity activity, int eventCode, ExitCallBack exitCallBack, LocalExitCallBack localExitCallBack) {
        // A non-null localExitCallBack is called instead of opening any page. Without a network,
        // the activity is finished and the process is killed.
        if (localExitCallBack != null) {
            localExitCallBack.onLocalExit();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (!checkInit()) {
            SdkLogger.print("SDK还未初始化");
            return;
        }

        String tgid = ChannelUtil.getChannel(activity);
        String game_id = SdkManager.getInstance().getAppConfig().getGameId();
        // Unlike the other exit method, this one takes its close URL from the loaded config and
        // passes eventCode on to H5WebActivity.
        String url = SdkManager.getInstance().getAppConfig().getCloseUrl() + "?gameid=" + game_id + "&tgid=" + tgid;
        SdkLogger.print("exit_url:" + url);
        H5WebActivity.goToWebActivity(activity, url, eventCode, -1, getKefuInfo(), exitCallBack);
    }

    /**
     * Support info handed to the login and exit web pages.
     */
    public abstract String getKefuInfo();

    public void logStartTime() {

    }

    public void exitStartTime() {

    }

    /**
     * Set by the game through registerReLoginCallBack. This class only stores it and returns it.
     */
    protected ReLoginCallBack reLoginCallBack;

    public void registerReLoginCallBack(ReLoginCallBack reLoginCallBack) {
        this.reLoginCallBack = reLoginCallBack;
    }

    public ReLoginCallBack getReLoginCallBack() {
        return this.reLoginCallBack;
    }

    /**
     * The update prompt is created once and then reused.
     */
    private DownloadDialog commonDialog;

    /**
     * Shows a prompt that cannot be dismissed by tapping outside it or pressing back. Its update
     * button starts fileDownload.
     */
    public void showDownloadTipsDialog(final Context context, final String down_url, final String apkFileName) {
        // The click listener keeps the down_url and file name from the first call, so later calls
        // show the same dialog with the same download.
        if (commonDialog == null) {
            commonDialog = new DownloadDialog(context,
                    LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "zq_sdk_layout_dialog_download_tips"), null),
                    DisplayUtils.dp2px(context, 320),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(false);
            View view = commonDialog.findViewById(ResourceUtils.getResourceId(context, "id", "tvUpdate"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileDownload(context, down_url, apkFileName, "");
                }
            });
        }
        commonDialog.show();
    }

    /**
     * Downloads an APK through the shared DownloadManager and shows a progress dialog. When the
     * download finishes it starts installing the file; on error it closes the dialog and shows a
     * toast.
     */
    public void fileDownload(final Context mContext, final String urlPath, String apkFileName, final String apkIcon) {

        // Adds ".apk" only when it is missing, so "game" and "game.apk" both become "game.apk".
        final String finalFileName = apkFileName.endsWith(".apk") ? apkFileName :
                apkFileName + ".apk";
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        BaseRequest request = OkHttpUtils.get(urlPath)
                .tag(urlPath);

        // The dialog is built on mHandler's thread, and the listener below draws its progress into
        // the views this step creates.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initDownloadDialog(mContext, urlPath, finalFileName.replace(".apk", ""), apkIcon);
            }
        });

        // A task that already finished for this URL is removed, so addTask starts a new download
        // instead of reusing the old one.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(urlPath);
        if (downloadInfo != null && downloadInfo.getState() == DownloadManager.FINISH) {
            downloadManager.removeTask(urlPath);
        }

        // The task is keyed by urlPath, the same key used above and by the cancel button.
        downloadManager.addTask(finalFileName, urlPath, request, new DownloadListener(){
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                    long down_step = downloadInfo.getDownloadLength(); //当前下载的大小
                    long totalSize = downloadInfo.getTotalLength();//文件的总大小
                    float progress = downloadInfo.getProgress(); //已经下载的百分比
                    long networkSpeed = downloadInfo.getNetworkSpeed(); //下载的网速
                    progressBar.setMax(100);
                    // Progress is treated as a fraction of 1 and scaled to the bar's 0–100 range.
                    // For example, 0.375 becomes (int) 37.5, which is 37.
                    progressBar.setProgress((int) (progress * 100));
                    tvProgress.setProgress((int) (progress * 100));
                }
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                // The finished file at its target path is handed to the installer before the
                // dialog closes.
                File file = new File(downloadInfo.getTargetPath());
                ApkInstallUtils.installApk(mContext, file);
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                e.printStackTrace();
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                Toast.makeText(mContext, "下载安装包失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Views of the download dialog, filled in by initDownloadDialog and updated by fileDownload's
     * listener. Each call to initDownloadDialog replaces them.
     */
    ImageView ivIcon;
    Button btnCancel;
    TextView tvName;
    Button btnConfirm;
    ProgressBar progressBar;
    NumberProgressView tvProgress;
    DownloadDialog downloadDialog;

    /**
     * Inflates the download layout, fills in the icon and name, and shows a dialog that cannot be
     * dismissed by tapping outside it or pressing back.
     */
    private void initDownloadDialog(final Context mContext, final String urlPath, String appName, final String icon) {
        View mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getResourceId(mContext, "layout",
                "zq_sdk_layout_download"), null);

        ivIcon = (ImageView) mView.findViewById(ResourceUtils.getResourceId(mContext, "id", "ivIcon"));
        btnCancel = (Button) mView.findViewById(ResourceUtils.getResourceId(mContext, "id", "btnCancel"));
        tvName = (TextView) mView.findViewById(ResourceUtils.getResourceId(mContext, "id", "tvName"));
        btnConfirm = (Button) mView.findViewById(ResourceUtils.getResourceId(mContext, "id", "btnDownload"));
        progressBar = (ProgressBar) mView.findViewById(ResourceUtils.getResourceId(mContext, "id", "progress_bar"));
        tvProgress = (NumberProgressView) mView.findViewById(ResourceUtils.getResourceId(mContext, "id", "tv_progress"));

        // No icon means the SDK's own update path, so the installed app's icon and name are shown.
        // Otherwise Picasso loads the remote icon and appName is used.
        if (icon == null || icon.isEmpty()) {
            AppInfo appInfo = AppUtils.getAppInfo(mContext);
            ivIcon.setImageDrawable(appInfo.getIcon());
            tvName.setText(appInfo.getAppName());
        } else {
            Picasso.with(mContext).load(icon)
                    .transform(new IconTransform())
                    .into(ivIcon);
            tvName.setText(appName);
        }
        downloadDialog = new DownloadDialog(mContext, mView, DisplayUtils.dp2px(mContext, 320),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                // Cancelling removes the download task for this URL.
                DownloadService.getDownloadManager().removeTask(urlPath, true);
                // On the update path with no icon, cancelling also kills the app, so the game
                // cannot go on without updating.
                if (icon == null || icon.isEmpty()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        // This button only closes the dialog; the download keeps running, and onFinish still
        // starts the install.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });

        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    /**
     * True once SdkManager has loaded a config, which handleSDKInfo does only for a state-1 reply.
     */
    public boolean checkInit() {
        return SdkManager.getInstance().isConfigLoaded();
    }

    /**
     * Joins the pairs in map iteration order, which is ascending key order for the TreeMaps used
     * here. For example, {a=1, b=2} gives "a=1&b=2&", and the substring step then cuts the
     * trailing "&".
     */
    protected static String mapAndString(Map<String, String> map) {
        String plainText = "";
        for (String key : map.keySet()) {
            String value = map.get(key);
            plainText += key + "=" + value + "&";
        }
        // 这里应该去[&]
        plainText = plainText.substring(0, plainText.length() - 1);
        return plainText;
    }

    /**
     * 获取值
     *
     * @param map
     * @return
     */
    private static String getAllValueMap(Map<String, String> map) {
        // Joins only the values, in map iteration order, so a TreeMap {a=1, b=2} gives "12".
        // getEncryptData signs this string.
        String str = "";
        for (String key : map.keySet()) {
            String value = map.get(key);
            str += value;
        }
        return str;
    }

    /**
     * 跳转到用户中心
     *
     * @param activity
     */
    public void goToUserCenter(Context activity) {
        // Needs an initialised SDK and a logged-in user in SdkManager; otherwise it only logs and
        // returns.
        if (!checkInit()) {
            SdkLogger.print("SDK还未初始化");
            return;
        }

        LoginInfo loginInfo = SdkManager.getInstance().getUserInfo();
        if (loginInfo == null) {
            SdkLogger.print("您还未登录！");
            return;
        }
        String token = loginInfo.getToken();
        String username = loginInfo.getUsername();
        String gameid = SdkManager.getInstance().getAppConfig().getGameId();
        // This sign is only logged. The sign actually sent is computed in getEncryptData over all
        // map values, including the time it sets.
        String preSign = gameid + token + username + getSignKey();
        String time = System.currentTimeMillis() / 1000 + "";
        SdkLogger.print("USERCENTER", Md5Utils.md5(preSign));
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("time", time);
        map.put("username", username);
        map.put("gameid", gameid);
        SdkLogger.print("sign:" + Md5Utils.md5(preSign));
        try {
            // The JSON form is built only for logging; the request carries the encrypted data.
            JSONObject jsonObject = new JSONObject(map);
            String json = jsonObject.toString();
            SdkLogger.print("json-->" + json);

            // getEncryptData overwrites "time" with its own timestamp and returns text that is
            // already Base64-encoded.
            String encryptData = getEncryptData(map, this.getDesKey(), this.getSignKey());
            String p_url = Constant.httpUrl + SdkManager.getInstance().getAppConfig().getUserCenterPath() + "?data=" + encryptData;
            SdkLogger.print("usercenter_url:" + p_url);
            H5WebActivity.goToWebActivity(activity, p_url, 0);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.print("floatButton error :" + e.getMessage());
        }
    }

    /**
     * 传入参数
     *
     * @param map 客户端需要传入的参数（键值对）
     * @return
     */
    public static String getEncryptData(Map<String, String> map, String DES_KEY, String SIGN_KEY) {
        // Adds or replaces "time" in the caller's map, so the caller sees the change too.
        if (map != null) {
            map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        }
        // With sorted keys gameid=7, time=100, token=t, username=u, this gives "7100tu", and the
        // sign key is then appended before MD5.
        String key = getAllValueMap(map);
        key += SIGN_KEY;
        String md5Str = Md5Utils.md5(key);
        SdkLogger.print("after sign:" + md5Str);

        String plainText = mapAndString(map);
        // The sign is appended after the sorted pairs instead of being sorted in, for example
        // "gameid=7&time=100&...&sign=<md5>".
        plainText += "&sign=" + md5Str;
        SdkLogger.print("before encrypt:" + plainText);
        String encryptText = DesCipher.encrypt(DES_KEY, plainText);
        // The DES output string is turned into bytes and Base64-encoded for use as a URL or form
        // parameter.
        return Base64Utils.encode(encryptText.getBytes());
    }


    /**
     * 刷新游戏参数
     *
     * @param mActivity
     * @param gameDataParams
     * @param gameDataReFreshCallBack
     */
    public void reFreshGameData(Activity mActivity, GameDataParams gameDataParams, GameDataReFreshCallBack gameDataReFreshCallBack) {

        // Reports the player's role data to Constant.httpUrl plus the refresh path. Before init it
        // returns with only a log line, and a null gameDataParams sends nothing and calls no
        // callback.
        if (!checkInit()) {
            SdkLogger.print("您还没有初始化。");
            return;
        }

        if (gameDataParams != null) {

            // The callback is used here without a null check, so it must be non-null whenever
            // invalid params are passed.
            if (!gameDataParams.checkGameData()) {
                gameDataReFreshCallBack.reFreshFailure("GameDataParams : 传入参数错误。");
                return;
            }

            SdkLogger.print(gameDataParams.toString());
            String gameid = SdkManager.getInstance().getAppConfig().getGameId();
            String pid = String.valueOf(SdkManager.getInstance().getPid());
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String username = gameDataParams.getUsername();
            String token = gameDataParams.getToken();
            String game_level = String.valueOf(gameDataParams.getGame_level());
            String serverid = String.valueOf(gameDataParams.getServerid());
            String op = String.valueOf(gameDataParams.getOp());
            String servername = gameDataParams.getServername();
            String role_id = String.valueOf(gameDataParams.getRole_id());
            String role_name = gameDataParams.getRole_name();
            // The fixed client type is part of the signed values, like every other entry in the
            // map.
            String client_type = "android";
            Map<String, String> map = new TreeMap<>();
            map.put("client_type", client_type);
            map.put("gameid", gameid);
            map.put("game_level", game_level);
            map.put("op", op);
            map.put("pid", pid);
            map.put("role_id", role_id);
            map.put("role_name", role_name);
            map.put("servername", servername);
            map.put("serverid", serverid);
            map.put("token", token);
            map.put("username", username);

            PostRequest request = OkHttpUtils.post(Constant.httpUrl + Constant.refreshPath);
            JSONObject jsonObject = new JSONObject(map);
            String json = jsonObject.toString();
            SdkLogger.print("json-->" + json);
            SdkLogger.print("url-->" + Constant.httpUrl + Constant.refreshPath);
            // The "time" entry is added inside getEncryptData, so the local time variable above is
            // not what gets sent.
            String encryptData = getEncryptData(map, this.getDesKey(), this.getSignKey());
            Map<String, String> params = new TreeMap<>();
            params.put("data", encryptData);
            SdkLogger.print("after encrypt:" + encryptData);
            // Connect and read timeouts are 20 s each, and the write timeout is 100 × 6000 =
            // 600000 ms, or 10 minutes.
            request.params(params)
                    .connTimeOut(1000 * 20)
                    .readTimeOut(1000 * 20)
                    .writeTimeOut(100 * 6000)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
//                             state	int	状态值 (1-正常)
//                             msg	string	提示内容
                            if (gameDataReFreshCallBack != null) {
                                try {
                                    JSONObject jObj = new JSONObject(s);
                                    int state = jObj.optInt("state");
                                    String msg = jObj.optString("msg");
                                    // State 1 means success; any other state, or a missing one,
                                    // passes msg to reFreshFailure.
                                    if (state == 1) {
                                        gameDataReFreshCallBack.reFreshOk();
                                    } else {
                                        gameDataReFreshCallBack.reFreshFailure(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // On a reply that is not JSON, the callback gets the raw reply
                                    // together with the parser's message.
                                    gameDataReFreshCallBack.reFreshFailure("Json ： " + s + "\n" + "Json 解析错误 ： " + e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // Transport and HTTP errors reach the callback with the exception
                            // message.
                            if (gameDataReFreshCallBack != null) {
                                gameDataReFreshCallBack.reFreshFailure("请求失败： " + e.getMessage());
                            }
                            SdkLogger.print("onError:" + e.getMessage());
                        }
                    });
        }
    }
}
