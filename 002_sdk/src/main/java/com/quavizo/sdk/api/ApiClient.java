package com.quavizo.sdk.api;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.quavizo.sdk.Constant;
import com.quavizo.sdk.callback.DataCallBack;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.utils.Base64Utils;
import com.quavizo.sdk.utils.Md5Utils;
import com.quavizo.sdk.utils.des.DesCipher;
import com.quavizo.sdk.utils.logger.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

/**
 * Platform requests. Each one posts a single "data" parameter: the parameters sorted by name
 * with the time added, signed with MD5 of their values and the sign key, DES-encrypted with the
 * DES key, then Base64 encoded.
 */
public class ApiClient {

    private static volatile ApiClient instance;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public void requestInit(String channel, String pf, int pid, String appkey, String desKey, String signKey, StringCallback callback) {
        Map<String, String> map = new TreeMap<>();
        map.put("appkey", appkey);
        map.put("pf", pf);
        map.put("pid", String.valueOf(pid));
        map.put("tgid", channel);
        post(Constant.initPath, getEncryptData(map, desKey, signKey), callback);
    }

    public void requestSdkInfo07073(String pf, int pid, String gameId, String channel, String desKey, String signKey, StringCallback callback) {
        Map<String, String> map = new TreeMap<>();
        map.put("gameid", gameId);
        map.put("pf", pf);
        map.put("pid", String.valueOf(pid));
        map.put("tgid", channel);
        post(Constant.init07073Path, getEncryptData(map, desKey, signKey), callback);
    }

    /**
     * Posts gameid, uid and token with the keys that init stored; the same data is handed to
     * dataCallBack, since the buoy's pages take it as their "data" parameter.
     */
    public void getBuoyInfo(String gameId, String uid, String token, StringCallback callback, DataCallBack dataCallBack) {
        Map<String, String> map = new TreeMap<>();
        map.put("gameid", gameId);
        map.put("token", token);
        map.put("uid", uid);
        String data = getEncryptData(map, SdkManager.getInstance().getGameKey(), SdkManager.getInstance().getSignKey());
        dataCallBack.onData(data);
        post(Constant.buoyInfoPath, data, callback);
    }

    public static String getEncryptData(Map<String, String> map, String desKey, String signKey) {
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder values = new StringBuilder();
        StringBuilder plainText = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            values.append(entry.getValue());
            plainText.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        plainText.append("sign=").append(Md5Utils.md5(values + signKey));
        SdkLogger.print("before encrypt:" + plainText);
        return Base64Utils.encode(DesCipher.encrypt(desKey, plainText.toString()).getBytes());
    }

    private void post(String path, String data, StringCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("data", data);
        OkHttpUtils.post(Constant.httpUrl + path).params(params).execute(callback);
    }
}
