/*
 * Builds and sends the platform's init, 07073 init and buoy requests. Each request method puts its
 * fields in a TreeMap, has ZqSDKApi.getEncryptData turn them into one string with a DES key and a
 * sign key, and passes that string to post. The two init methods take both keys as arguments,
 * while getBuoyInfo reads them from SdkManager. Replies go only to the caller's StringCallback;
 * this class keeps no state besides the singleton.
 */
package com.quavizo.sdk.api;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.quavizo.sdk.Constant;
import com.quavizo.sdk.callback.DataCallBack;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.platform.ZqSDKApi;

import java.util.Map;
import java.util.TreeMap;

/**
 * Platform requests. Each one posts a single "data" parameter, the parameters sorted by name
 * and encrypted by ZqSDKApi.getEncryptData.
 */
public class ApiClient {

    private static volatile ApiClient instance;

    private ApiClient() {
    }

    /**
     * Double-checked locking: the volatile field means a thread that sees a non-null instance also
     * sees it fully constructed.
     */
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

    /**
     * The channel travels as "tgid", and pid goes as its decimal string, so pid 7 is sent as "7".
     */
    public void requestInit(String channel, String pf, int pid, String appkey, String desKey, String signKey, StringCallback callback) {
        Map<String, String> map = new TreeMap<>();
        map.put("appkey", appkey);
        map.put("pf", pf);
        map.put("pid", String.valueOf(pid));
        map.put("tgid", channel);
        post(Constant.initPath, ZqSDKApi.getEncryptData(map, desKey, signKey), callback);
    }

    public void requestSdkInfo07073(String pf, int pid, String gameId, String channel, String desKey, String signKey, StringCallback callback) {
        Map<String, String> map = new TreeMap<>();
        map.put("gameid", gameId);
        map.put("pf", pf);
        map.put("pid", String.valueOf(pid));
        map.put("tgid", channel);
        post(Constant.init07073Path, ZqSDKApi.getEncryptData(map, desKey, signKey), callback);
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
        String data = ZqSDKApi.getEncryptData(map, SdkManager.getInstance().getGameKey(), SdkManager.getInstance().getSignKey());
        // dataCallBack gets the string before the post starts, so it is called even when the
        // request later fails.
        dataCallBack.onData(data);
        post(Constant.buoyInfoPath, data, callback);
    }

    private void post(String path, String data, StringCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("data", data);
        OkHttpUtils.post(Constant.httpUrl + path).params(params).execute(callback);
    }
}
