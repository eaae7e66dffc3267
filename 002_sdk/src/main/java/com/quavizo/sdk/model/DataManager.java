/*
 * Lazily created singleton that holds the parsed game config and user info, plus plain session
 * values set by callers. applyGameConfig and parseUserInfo each parse a raw response and replace
 * their field only when its state is 1. A successful config also raises the loggedIn flag. reset
 * clears config, user info and that flag, but keeps token, sign, channel, game key and login type.
 */
package com.quavizo.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static volatile DataManager INSTANCE;
    private volatile AppInfo gameConfig;
    private volatile LoginInfo userInfo;
    private static boolean loggedIn = false;
    public String channel;
    public String gameKey;
    private String token;
    private String sign;
    private int loginType;

    private DataManager() {

    }

    /**
     * Double-checked locking; because INSTANCE is volatile, other threads see a fully built
     * instance after the second null check.
     */
    public static DataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataManager();
                }
            }
        }
        return INSTANCE;
    }


    public void applyGameConfig(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt and getJSONObject throw on a missing or mistyped state or data, so such a
            // response is swallowed and leaves config and flag unchanged.
            if (jsonObject.getInt("state") == 1) {
                gameConfig = AppInfo.fromJson(jsonObject.getJSONObject("data"));
                setLoggedIn(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized AppInfo getGameConfig() {
        return gameConfig;
    }

    private void setLoggedIn(boolean loggedIn) {
        DataManager.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void parseUserInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Unlike applyGameConfig, optInt turns a missing state into 0 and optJSONObject a
            // missing data into null instead of throwing; user info is replaced only on state 1.
            if (jsonObject.optInt("state") == 1) {
                userInfo = LoginInfo.fromJson(jsonObject.optJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LoginInfo getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }


    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void reset() {
        loggedIn = false;
        gameConfig = null;
        userInfo = null;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
