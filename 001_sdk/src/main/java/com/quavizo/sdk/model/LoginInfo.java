/*
 * Holds the uid, username and token of a login result. fromJson copies these three keys with
 * optString, so a missing key yields an empty string rather than null. A null object yields an
 * instance whose fields are all null.
 */
package com.quavizo.sdk.model;

import org.json.JSONObject;

public class LoginInfo {

    private String password;

    private String username;
    private String token;
    private String uid;


    public static LoginInfo fromJson(JSONObject jsonObject) {
        LoginInfo info = new LoginInfo();
        if (jsonObject == null) {
            return info;
        }
        info.setUid(jsonObject.optString("uid"));
        info.setUsername(jsonObject.optString("username"));
        info.setToken(jsonObject.optString("token"));
        return info;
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
