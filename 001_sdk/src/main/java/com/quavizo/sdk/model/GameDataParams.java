/*
 * Carries one game-data report (account, token, server, role, level and op) and validates it
 * before use. checkGameData applies its rules in order, logs the first one broken through
 * SdkLogger and returns false, or returns true when all hold. It also changes the object while
 * checking. A non-positive role_id becomes 0, and once the required fields pass, null server and
 * role names become empty strings, so later getters and toString see the adjusted values.
 */
package com.quavizo.sdk.model;

import android.text.TextUtils;

import com.quavizo.sdk.utils.logger.SdkLogger;

public class GameDataParams {
    // 用户名（必填）
    private String username = "";

    // token（必填）
    private String token = "";

    // 区服ID（必填）
    private int serverid = 1;

    // 区服名称（serverid为1时必填）
    private String servername = "";

    // 角色ID
    private long role_id = 0;

    // 角色名称（role_id为0时必填）
    private String role_name = "";

    // 人物等级（不能为负数）
    private int game_level = 0;

    // 只能为1,2,3
    private int op = 0;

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

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public long getRole_id() {
        return role_id;
    }

    public void setRole_id(long role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    /**
     * The order matters: the serverid rules come first, then role_id, then username and token,
     * then level and op. For example, serverid 1 with an empty servername fails before role_id is
     * looked at, while role_id -3 is reset to 0 even if a later check then fails. With a positive
     * role_id, role_name may be left empty.
     */
    public boolean checkGameData() {
        if (serverid <= 0) {
            SdkLogger.log("reFreshGameData : serverid不能为0！");
            return false;
        }
        if (serverid == 1 && TextUtils.isEmpty(servername)) {
            SdkLogger.log("reFreshGameData : serverid为1时，servername必填！");
            return false;
        }
        if (role_id <= 0) {
            role_id = 0;
            if (TextUtils.isEmpty(role_name)) {
                SdkLogger.log("reFreshGameData : role_id为0时，role_name必填！");
                return false;
            }
        }
        if (TextUtils.isEmpty(username)) {
            SdkLogger.log("reFreshGameData : username必填！");
            return false;
        }
        if (TextUtils.isEmpty(token)) {
            SdkLogger.log("reFreshGameData : token必填！");
            return false;
        }

        // TextUtils.isEmpty is also true for null, so these two steps turn a null name that the
        // earlier rules allowed into an empty string.
        if (TextUtils.isEmpty(servername)) {
            servername = "";
        }
        if (TextUtils.isEmpty(role_name)) {
            role_name = "";
        }

        if(game_level < 0){
            SdkLogger.log("reFreshGameData : game_level不能为负数！");
            return false;
        }

        // The default op of 0 fails here, so every caller has to set op before validating.
        if(op < 1 || op > 3){
            SdkLogger.log("reFreshGameData : op只能为1,2,3！");
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "GameDataParams{" +
                "username='" + username + '\'' +
                ", token='" + token + '\'' +
                ", serverid=" + serverid +
                ", servername='" + servername + '\'' +
                ", role_id=" + role_id +
                ", role_name='" + role_name + '\'' +
                ", game_level=" + game_level +
                ", op=" + op +
                '}';
    }
}
