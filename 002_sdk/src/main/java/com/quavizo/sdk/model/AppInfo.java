/*
 * Plain holder for game settings that fromJson fills field by field from one JSONObject. It uses
 * optString and optInt, so a missing key becomes an empty string or 0 rather than an error. A null
 * object yields an instance whose strings stay null, whose flag is false and whose numbers are 0.
 * Most getters return the stored value untouched; only the close, login and pay getters build a
 * full address, and they do so at read time.
 */
package com.quavizo.sdk.model;

import com.quavizo.sdk.Constant;

import org.json.JSONObject;

/**
 * Game configuration read from the "data" object of the server response; close, login and pay
 * paths are relative to Constant.baseUrl.
 */
public class AppInfo {

    private String closeUrl;
    private String gameId;
    private String gameName;
    private String loginUrl;
    private String payUrl;
    private String requestUrl;
    private String buoyUrl;
    private boolean showBuoy;
    private String buoyIconLeft;
    private int buoyIconRemote;
    private String buoyIconRight;
    private String buoyIconTop;
    private String buoyIconBottom;
    private String buoyIcon;
    private String time;
    private String andsVersion;
    private int andsVersionCode;
    private String downUrl;
    private String showBanner;
    private String showHelp;

    public AppInfo() {
    }

    /**
     * Concatenates on every call, so a later change to Constant.baseUrl shows up without
     * re-parsing; an unset path appends the text "null", and an empty one returns the base alone.
     */
    public String getCloseUrl() {
        return Constant.baseUrl + closeUrl;
    }

    public void setCloseUrl(String closeUrl) {
        this.closeUrl = closeUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Same read-time prefixing as getCloseUrl.
     */
    public String getLoginUrl() {
        return Constant.baseUrl +loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getPayUrl() {
        return Constant.baseUrl + payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    /**
     * Returned unprefixed, unlike the close, login and pay paths.
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public boolean isShowBuoy() {
        return showBuoy;
    }

    public void setShowBuoy(boolean showBuoy) {
        this.showBuoy = showBuoy;
    }

    public void setBuoyUrl(String buoyUrl) {
        this.buoyUrl = buoyUrl;
    }

    public String getBuoyIconLeft() {
        return buoyIconLeft;
    }

    public void setBuoyIconLeft(String buoyIconLeft) {
        this.buoyIconLeft = buoyIconLeft;
    }

    public int getBuoyIconRemote() {
        return buoyIconRemote;
    }

    public void setBuoyIconRemote(int buoyIconRemote) {
        this.buoyIconRemote = buoyIconRemote;
    }

    public String getBuoyIconRight() {
        return buoyIconRight;
    }

    public void setBuoyIconRight(String buoyIconRight) {
        this.buoyIconRight = buoyIconRight;
    }

    public String getBuoyIcon() {
        return buoyIcon;
    }

    public String getBuoyIconTop() {
        return buoyIconTop;
    }

    public void setBuoyIconTop(String buoyIconTop) {
        this.buoyIconTop = buoyIconTop;
    }

    public String getBuoyIconBottom() {
        return buoyIconBottom;
    }

    public void setBuoyIconBottom(String buoyIconBottom) {
        this.buoyIconBottom = buoyIconBottom;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBuoyIcon(String buoyIcon) {
        this.buoyIcon = buoyIcon;
    }

    public void setAndsVersion(String andsVersion) {
        this.andsVersion = andsVersion;
    }

    public int getAndsVersionCode() {
        return andsVersionCode;
    }

    public void setAndsVersionCode(int andsVersionCode) {
        this.andsVersionCode = andsVersionCode;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getShowBanner() {
        return showBanner;
    }

    public void setShowBanner(String showBanner) {
        this.showBanner = showBanner;
    }

    public String getShowHelp() {
        return showHelp;
    }

    public void setShowHelp(String showHelp) {
        this.showHelp = showHelp;
    }

    /**
     * Never returns null; when there is no object to read, the default instance below comes back
     * as is.
     */
    public static AppInfo fromJson(JSONObject jsonObject) {
        AppInfo appInfo=new AppInfo();
        if (jsonObject == null) {
            return appInfo;
        }
        // Keys are matched exactly and case-sensitively; each setter call maps one key onto one
        // field.
        appInfo.setCloseUrl(jsonObject.optString("close_url"));
        appInfo.setGameId(jsonObject.optString("gameid"));
        appInfo.setGameName(jsonObject.optString("gamename"));
        appInfo.setLoginUrl(jsonObject.optString("login_url"));
        appInfo.setPayUrl(jsonObject.optString("pay_url"));
        appInfo.setRequestUrl(jsonObject.optString("request_url"));
        appInfo.setBuoyUrl(jsonObject.optString("buoy_url"));
        // Only a value that reads as "1" turns the buoy on. Both the string "1" and the number 1
        // qualify, since optString renders 1 as "1"; "true", 2 or a missing key leave it false.
        appInfo.setShowBuoy("1".equals(jsonObject.optString("is_show_buoy")));
        appInfo.setBuoyIconLeft(jsonObject.optString("buoy_icon_left"));
        // optInt accepts a number or a numeric string and falls back to 0 when the key is missing
        // or unparseable.
        appInfo.setBuoyIconRemote(jsonObject.optInt("buoy_icon_remote"));
        appInfo.setBuoyIconRight(jsonObject.optString("buoy_icon_right"));
        appInfo.setBuoyIconTop(jsonObject.optString("buoy_icon_top"));
        appInfo.setBuoyIconBottom(jsonObject.optString("buoy_icon_bottom"));
        // The key is read literally as "buoy_iocn"; changing it changes which payload field fills
        // buoyIcon.
        appInfo.setBuoyIcon(jsonObject.optString("buoy_iocn"));
        appInfo.setTime(jsonObject.optString("time"));
        appInfo.setAndsVersion(jsonObject.optString("andsversion"));
        // A missing or non-numeric version code becomes 0.
        appInfo.setAndsVersionCode(jsonObject.optInt("andsvscode"));
        appInfo.setDownUrl(jsonObject.optString("down_url"));
        // Kept as the raw string, unlike is_show_buoy, so callers must compare it themselves.
        appInfo.setShowBanner(jsonObject.optString("is_show_banner"));
        appInfo.setShowHelp(jsonObject.optString("is_show_help"));
        return appInfo;
    }
}
