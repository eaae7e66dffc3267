package com.quavizo.sdk.model;

import org.json.JSONObject;

/**
 * Session identity taken from the login response "data" object.
 */
public class LoginInfo {
    private String uid;
    private String username;
    private String token;
    private String password;

    public LoginInfo() {
    }
    /**
     * A null object gives all-null fields; missing keys become "" through optString.
     */
    public static LoginInfo fromJson(JSONObject jsonObject) {
        LoginInfo loginInfo = new LoginInfo();
        if (jsonObject == null) {
            return loginInfo;
        }
        loginInfo.setUid(jsonObject.optString("uid"));
        loginInfo.setUsername(jsonObject.optString("username"));
        loginInfo.setToken(jsonObject.optString("token"));
        return loginInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "ZqUserInfoBean{" +
                "password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
