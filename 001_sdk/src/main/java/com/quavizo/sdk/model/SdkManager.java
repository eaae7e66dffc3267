/*
 * Process-wide holder for SDK state: the parsed configuration, the logged-in user, and identifiers
 * set by callers such as game key, secret, channel, signature, pid, tag, version and code.
 * loadConfig and loadUserInfo parse server JSON and store results only when its state is 1. reset
 * clears the config, its loaded flag and the user so they can be loaded again.
 */
package com.quavizo.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK上下文
 */
public class SdkManager {

    private volatile static SdkManager instance;
    /**
     * Static, unlike the other fields, and set only by loadConfig and reset.
     */
    private static boolean configLoaded = false;
    private volatile SdkConfig appConfig;
    private volatile LoginInfo userInfo;


    public String gameKey;
    public String gameSecret;
    private String channelId;
    private String signature;

    private SdkManager() {
    }


    /**
     * Double-checked locking: the volatile instance lets the unlocked first check see a fully
     * constructed object, and the lock makes sure only one is created.
     */
    public static SdkManager getInstance() {

        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }

        return instance;
    }


    public synchronized SdkConfig getAppConfig() {
        return appConfig;
    }

    public void loadConfig(String jsonStr) {

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // getInt throws JSONException when state is missing or not numeric, and getJSONObject
            // throws when data is not an object. In both cases the catch leaves the previous
            // config and flag in place.
            if (jsonObject.getInt("state") == 1) {
                appConfig = SdkConfig.fromJson(jsonObject.getJSONObject("data"));
                setConfigLoaded(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setConfigLoaded(boolean status) {
        configLoaded = status;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public void loadUserInfo(String jsonstr) {


        try {
            JSONObject jsonObject = new JSONObject(jsonstr);

            // Unlike loadConfig, this uses optInt and optJSONObject. A missing state reads as 0
            // and stores nothing, while state 1 without a data object stores an empty LoginInfo
            // whose fields are null.
            if (jsonObject.optInt("state") == 1) {
                this.userInfo = LoginInfo.fromJson(jsonObject.optJSONObject("data"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public LoginInfo getUserInfo() {
        return userInfo;
    }

    private int sdkCode;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignKey() {
        return signature;
    }

    private int pid;
    private String sdkTag;
    private String sdkVersion;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getSdkTag() {
        return sdkTag;
    }

    public void setSdkTag(String sdkTag) {
        this.sdkTag = sdkTag;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Keys, channel, signature, pid, tag, version and sdkCode are kept; only the loaded server
     * data is cleared.
     */
    public void reset() {

        configLoaded = false;
        this.appConfig = null;
        this.userInfo = null;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode=sdkCode;
    }

    public int getSdkCode() {
        return this.sdkCode;
    }
}
