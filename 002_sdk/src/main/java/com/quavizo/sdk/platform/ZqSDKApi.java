package com.quavizo.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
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
import com.quavizo.sdk.Constant;
import com.quavizo.sdk.api.ApiClient;
import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.InitCallBack;
import com.quavizo.sdk.callback.LocalExitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.PollingCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.model.PayParams;
import com.quavizo.sdk.model.AppInfo;
import com.quavizo.sdk.model.DataManager;
import com.quavizo.sdk.model.DataModel;
import com.quavizo.sdk.ui.CommonDialog;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.utils.ApkInstaller;
import com.quavizo.sdk.utils.AppUtils;
import com.quavizo.sdk.utils.Base64Utils;
import com.quavizo.sdk.utils.ChannelUtil;
import com.quavizo.sdk.utils.DisplayUtils;
import com.quavizo.sdk.utils.ResourceUtils;
import com.quavizo.sdk.utils.SignUtil;
import com.quavizo.sdk.utils.des.DesCipher;
import com.quavizo.sdk.utils.logger.LogLevel;
import com.quavizo.sdk.utils.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZqSDKApi {
    private String sdkVersion = "v7.0.3";
    public static final String PLATFORM_LEHIHI = "lehihi";
    public static final String PLATFORM_BTGAME = "BTGAME";
    public static final String PLATFORM_A07073SY = "07073sy";

    //是否打印悬浮窗日志(default false)
    public boolean isFloatWindowLog;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public abstract String getSDKTag();

    public abstract String getPf(Context mContext);

    public abstract String[] getPollingHttps();

    public abstract String getDesKey();

    public abstract String getSignKey();

    public abstract String getKefuInfo();

    public void setLogger(boolean isDebugMode) {
        Logger.getInstance().getConfig()
                .setStackDepth(1)
                .setLogLevel(isDebugMode ? LogLevel.FULL : LogLevel.NONE);
    }

    public void setFloatWindowLogger(boolean isFloatWindowLog) {
        this.isFloatWindowLog = isFloatWindowLog;
    }

    public boolean isFloatWindowLogger() {
        return this.isFloatWindowLog;
    }

    public void init(final Activity t, final int pid, final String appkey, final InitCallBack initCallBack) {
        if (checkInit()) {
            Logger.log("SDK已经初始化了");
            return;
        }
        OkHttpUtils.init(t.getApplication());
        //初始化文件下载路径
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        downloadManager.setTargetFolder(DataModel.getInstance().getPath().getPath());

        pollingUrls(new PollingCallBack() {
            @Override
            public void onSuccess() {
                Logger.log("pollingUrls onSuccess");
                Logger.log("Constant.httpUrl = " + Constant.httpUrl);
                doInit(t, pid, appkey, initCallBack);
            }

            @Override
            public void onFailure() {
                if (initCallBack != null) {
                    initCallBack.onInitFailure("网络异常，请检查网络");
                }
            }
        });
    }

    protected void doInit(final Activity t, final int pid, String SDKAppKey, final InitCallBack initCallBack) {
        String pf = this.getPf(t);
        DataManager.getInstance().setSdkTag(this.getSDKTag());
        DataManager.getInstance().setSdkVersion(this.getSdkVersion());
        ApiClient.getInstance().requestSdkInfo(pf, pid, SDKAppKey, getDesKey(), this.getSignKey(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleSDKInfo(s, pid, t, initCallBack);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (initCallBack != null) {
                    initCallBack.onInitFailure("服务器数据异常");
                }
                Logger.log("onError:" + e.getMessage());
            }
        });
    }

    public void init07073(final Activity t, final int pid, final String gameid, final InitCallBack initCallBack) {
        if (checkInit()) {
            Logger.log("SDK已经初始化了");
            return;
        }
        OkHttpUtils.init(t.getApplication());
        //初始化文件下载路径
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        downloadManager.setTargetFolder(DataModel.getInstance().getPath().getPath());

        pollingUrls(new PollingCallBack() {
            @Override
            public void onSuccess() {
                Logger.log("pollingUrls onSuccess");
                Logger.log("Constant.httpUrl = " + Constant.httpUrl);
                String channel = ChannelUtil.getChannel(t);
                doInit07073(t, pid, gameid, channel, initCallBack);
            }

            @Override
            public void onFailure() {
                if (initCallBack != null) {
                    initCallBack.onInitFailure("网络异常，请检查网络");
                }
            }
        });
    }

    protected void doInit07073(final Activity t, final int pid, String gameId, String channel, final InitCallBack initCallBack) {
        String pf = this.getPf(t);
        DataManager.getInstance().setSdkTag(this.getSDKTag());
        DataManager.getInstance().setSdkVersion(this.getSdkVersion());
        ApiClient.getInstance().requestSdkInfo07073(pf, pid, gameId, channel, getDesKey(), this.getSignKey(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleSDKInfo(s, pid, t, initCallBack);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (initCallBack != null) {
                    initCallBack.onInitFailure("服务器数据异常");
                }
                Logger.log("onError:" + e.getMessage());
            }
        });
    }

    private void handleSDKInfo(String response, int pid, Activity t, InitCallBack initCallBack) {
        Logger.log("response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int state = jsonObject.optInt("state");
            String msg = jsonObject.optString("msg");
            JSONObject data = jsonObject.getJSONObject("data");
            if (state == 1) {
                DataManager.getInstance().setPid(pid);
                DataManager.getInstance().setSdkInfo(response);
                AppInfo appInfo = AppInfo.fromJson(data);
                String dataHttpUrl = appInfo.getHttpUrl();
                if (!TextUtils.isEmpty(dataHttpUrl)) {
                    Constant.httpUrl = dataHttpUrl;
                }
                //是否需要检查更新
                //获取当前app的versionCode
                AppUtils.AppVersion appVersion = AppUtils.getAppVersion(t);
                int versionCode = appVersion.getVersionCode();
                String saveName = appVersion.getAppName() + "v" + appVersion.getVersionName() + ".apk";


                String down_url = appInfo.getDownloadUrl() + "&tgid=" + ChannelUtil.getChannel(t);
                Logger.log("down_url:" + down_url);
                Logger.log("versionCode:" + versionCode);
                Logger.log("Andsvscode:" + appInfo.getVersionCode());
                if (appInfo.getVersionCode() > versionCode) {
                    showDownloadTipsDialog(t, down_url, saveName);
                }
                if (initCallBack != null) {
                    initCallBack.onInitSuccess();
                }
            } else if (initCallBack != null) {
                initCallBack.onInitFailure(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (initCallBack != null) {
                initCallBack.onInitFailure("服务器数据异常");
            }
            Logger.log("JSONException:" + e.getMessage());
        }
    }

    public void login(Activity t, LoginCallBack loginCallBack) {

        if (!checkInit()) {
            Logger.log("SDK还未初始化");
            return;
        }
        String login_url = DataManager.getInstance().getModel().getLoginUrl();
        Logger.log("login_url:" + login_url);
        H5WebActivity.goToWebActivity(t, login_url, 2, getKefuInfo(), loginCallBack);
    }

    public void pay(Activity t, PayParams params, PayCallBack payCallBack) {
        if (!checkInit()) {
            Logger.log("SDK还未初始化");
            return;
        }
        String gameId = DataManager.getInstance().getModel().getGameId();
        String pid = String.valueOf(DataManager.getInstance().getPid());
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String username = params.getUsername();
        String token = params.getToken();
        String amount = String.valueOf(params.getAmount());
        String serverid = params.getServerid();
        String extendsinfo = params.getExtendsinfo();
        if (TextUtils.isEmpty(extendsinfo)) {
            String result = "1";
            return;
        }
        if (TextUtils.isEmpty(serverid)) {
            String result = "1";
            return;
        }
        String signSrc = amount + extendsinfo + gameId + pid + serverid + time + token + username + getSignKey();
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("amount", amount);
        signParams.put("extendsinfo", extendsinfo);
        signParams.put("pid", pid);
        signParams.put("serverid", serverid);
        signParams.put("time", time);
        signParams.put("token", token);
        signParams.put("username", username);
        signParams.put("gameid", gameId);
        String sign = SignUtil.sign(signSrc);
        signParams.put("sign", sign);
        Logger.log("sign:" + sign);
        try {
            String plainTextData = mapAndString(signParams);
            Logger.log("plainTextData:" + plainTextData);
            String descEncode = DesCipher.encrypt(getDesKey(), plainTextData);
            String pay_url = DataManager.getInstance().getModel().getPayUrl() + "?data=" + Base64Utils.encode(descEncode.getBytes());
            Logger.log("pay_url:" + pay_url);
            H5WebActivity.goToWebActivity(t, pay_url, 1, payCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("pay error :" + e.getMessage());
        }
    }

    protected ReLoginCallBack reLoginCallBack;

    public void registerReLoginCallBack(ReLoginCallBack reLoginCallBack) {
        this.reLoginCallBack = reLoginCallBack;
    }

    public ReLoginCallBack getReLoginCallBack() {
        return reLoginCallBack;
    }

    public void exit(Activity t, ExitCallBack exitCallBack, LocalExitCallBack localExitCallBack) {
        if (localExitCallBack != null) {
            localExitCallBack.onLocalExit();
            return;
        }

        if (!checkInit()) {
            Logger.log("SDK还未初始化");
            return;
        }
        String channel = ChannelUtil.getChannel(t);
        String gameId = DataManager.getInstance().getModel().getGameId();
        String exit_url = DataManager.getInstance().getModel().getBaseUrl();
        exit_url += "index.php/sdkv7/close" + "?gameid=" + gameId + "&tgid=" + channel;
        Logger.log("exit_url:" + exit_url);
        H5WebActivity.goToWebActivity(t, exit_url, -1, getKefuInfo(), exitCallBack);
    }

    public final int POLLING_SUCCESS = 0;
    public final int POLLING_FAILURE = 1;
    public Handler mHandler;

    protected void pollingUrls(final PollingCallBack pollingCallBack) {
        if (mHandler == null) {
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
        }
        new Thread(runnable).start();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String[] httpUrls = getPollingHttps();
            for (int i = 0; i < httpUrls.length; i++) {
                String url = httpUrls[i] + "ok.txt";
                try {
                    Response response = OkHttpUtils.get(url)
                            .connTimeOut(3000)
                            .execute();
                    if (response.isSuccessful()) {
                        Constant.httpUrl = httpUrls[i];
                        mHandler.sendEmptyMessage(POLLING_SUCCESS);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            mHandler.sendEmptyMessage(POLLING_FAILURE);
        }
    };

    private CommonDialog commonDialog;

    private void showDownloadTipsDialog(final Context mContext, final String down_url, final String saveName) {

        if (commonDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            int layout_id = ResourceUtils.getResId(mContext, "layout", "zq_sdk_layout_dialog_download_tips");
            View contentView = inflater.inflate(layout_id, null);
            commonDialog = new CommonDialog(mContext, contentView,
                    DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dp2px(mContext, 24),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(false);
            int btn_cancel_id = ResourceUtils.getResId(mContext, "id", "btn_cancel");
            commonDialog.findViewById(btn_cancel_id).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.dismiss();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            int btn_confirm_id = ResourceUtils.getResId(mContext, "id", "btn_confirm");
            commonDialog.findViewById(btn_confirm_id).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.dismiss();
                    }
                    fileDownload(mContext, down_url, saveName);
                }
            });
        }
        commonDialog.show();
    }

    ProgressBar progressBar;
    TextView tvProgress;
    TextView tvFileSize;
    TextView tvNetSpeed;
    ImageView btnCancel;
    Button btnConfirm;
    CommonDialog downloadDialog;

    private void fileDownload(final Context mContext, final String urlPath, String saveName) {
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        BaseRequest baseRequest = OkHttpUtils.get(urlPath).tag(urlPath);
        initDownloadDialog(mContext, urlPath);
        downloadManager.addTask(saveName, urlPath, baseRequest, new DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                    long currentOffset = downloadInfo.getDownloadLength();
                    long totalLength = downloadInfo.getTotalLength();
                    float progress = downloadInfo.getProgress();
                    long networkSpeed = downloadInfo.getNetworkSpeed();
                    progressBar.setMax(100);
                    progressBar.setProgress((int) (progress * 100));
                    tvProgress.setText(String.valueOf((int) (progress * 100)) + "%");
                    String netSpeed = Formatter.formatFileSize(mContext, networkSpeed);
                    tvNetSpeed.setText(netSpeed + "/s");
                    String strCurrentOffset = Formatter.formatFileSize(mContext, currentOffset);
                    String strTotalLength = Formatter.formatFileSize(mContext, totalLength);
                    tvFileSize.setText(strCurrentOffset + "/" + strTotalLength);
                } else {
                    tvNetSpeed.setText("暂停中...");
                }
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                tvNetSpeed.setText("下载完成");
                btnConfirm.setText("安装");
                String targetPath = downloadInfo.getTargetPath();//文件绝对路径
                File file = new File(targetPath);
                ApkInstaller.install(mContext, file);

            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                e.printStackTrace();
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                Toast.makeText(mContext, "更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initDownloadDialog(final Context mContext, final String urlPath) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int layout_id = ResourceUtils.getResId(mContext, "layout", "zq_sdk_layout_download");
        View contentView = inflater.inflate(layout_id, null);

        int progress_bar_id = ResourceUtils.getResId(mContext, "id", "progress_bar");
        progressBar = (ProgressBar) contentView.findViewById(progress_bar_id);

        int tv_progress_id = ResourceUtils.getResId(mContext, "id", "tv_progress");
        tvProgress = (TextView) contentView.findViewById(tv_progress_id);

        int tv_file_size_id = ResourceUtils.getResId(mContext, "id", "tv_file_size");
        tvFileSize = (TextView) contentView.findViewById(tv_file_size_id);

        int tv_net_speed_id = ResourceUtils.getResId(mContext, "id", "tv_net_speed");
        tvNetSpeed = (TextView) contentView.findViewById(tv_net_speed_id);

        int iv_cancel_id = ResourceUtils.getResId(mContext, "id", "btn_cancel");
        btnCancel = (ImageView) contentView.findViewById(iv_cancel_id);

        int tv_down_control_id = ResourceUtils.getResId(mContext, "id", "btn_confirm");
        btnConfirm = (Button) contentView.findViewById(tv_down_control_id);

        downloadDialog = new CommonDialog(mContext, contentView,
                DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dp2px(mContext, 24),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                DownloadService.getDownloadManager().removeTask(urlPath, true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 控制按钮的点击
                DownloadManager downloadManager = DownloadService.getDownloadManager();
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(urlPath);
                if (downloadInfo == null) {
                    return;
                }
                if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                    btnConfirm.setText("继续");
                    downloadManager.pauseTask(urlPath);
                } else if (downloadInfo.getState() == DownloadManager.PAUSE) {
                    btnConfirm.setText("暂停");
                    downloadManager.addTask(downloadInfo.getUrl(), downloadInfo.getRequest(), downloadInfo.getListener());
                } else if (downloadInfo.getState() == DownloadManager.FINISH) {
                    String targetPath = downloadInfo.getTargetPath();//文件绝对路径
                    File file = new File(targetPath);
                    ApkInstaller.install(mContext, file);
                }
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }


    public boolean checkInit() {
        return DataManager.getInstance().isInit();
    }

    protected String mapAndString(Map<String, String> map) {
        String result = "";
        for (String key : map.keySet()) {
            String value = map.get(key);
            result += key + "=" + value + "&";
        }
        result = result.substring(0, result.length() - 1);
        return result;
    }
}
