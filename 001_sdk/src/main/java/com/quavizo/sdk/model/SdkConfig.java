/*
 * Holds the SDK's server-side configuration: game identity, service paths, floating-ball (buoy)
 * settings, and version and download data. fromJson fills a new instance from the "data" object of
 * a config response, and the getters hand these values to the rest of the SDK. getAndsPackageNames
 * parses one field as a JSON array on each call.
 */
package com.quavizo.sdk.model;

import com.quavizo.sdk.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server configuration parsed from JSON. The close, login and pay getters prefix Constant.baseUrl;
 * the other getters return the stored values unchanged.
 */
public class SdkConfig {

    /**
     * Raw text of a JSON array of package names, stored as received; getAndsPackageNames turns it
     * into a list.
     */
    private String andsPackageName;


    private String closeUrl;

    private String gameId;

    private String gameName;

    private String loginUrl;

    private String payUrl;

    /**
     * Returned by its getter as received, without the Constant.baseUrl prefix.
     */
    private String requestUrl;

    private String userCenterUrl;


    //是否显示悬浮球
    private boolean showBuoy;

    private String buoyUrl;

    private String buoyIconLeft;

    private int buoyIconRemote;

    private String buoyIconRight;

    private String buoyIconTop;

    private String buoyIconBottom;

    private String buoyIcon;

    /**
     * Stored as the raw text of the "time" key; nothing here parses it.
     */
    private String time;


    private String andsVersion;

    /**
     * Read with optInt, so it is 0 when andsvscode is absent.
     */
    private int andsVersionCode;

    private String downUrl;

    private String showBanner;

    private String showHelp;


    private String appUrl;

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAndsPackageName(String andsPackageName) {
        this.andsPackageName =andsPackageName;
    }

    public String getAndsPackageName() {
        return andsPackageName;
    }

    /**
     * Parses on every call and returns a new list, e.g. ["a.b","c.d"] gives two entries. Text that
     * is not a JSON array, including the empty string fromJson stores for a missing key, is caught
     * and yields an empty list.
     */
    public ArrayList<String> getAndsPackageNames(){
        String s=getAndsPackageName();
        ArrayList<String> packageNames=new ArrayList<>();
        try {
            JSONArray array =new JSONArray(s);
            int length=array.length();
            for (int i=0;i<length;i++){
                 packageNames.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageNames;
    }



    /**
     * A null object yields an instance with null strings, 0 and false. Otherwise each field is
     * read with optString or optInt, so a missing key becomes "" or 0 rather than null, and optInt
     * also gives 0 for a value it cannot read as a number.
     */
    public static SdkConfig fromJson(JSONObject json) {
        SdkConfig config = new SdkConfig();

        if (json == null) {
            return config;
        }
        config.setCloseUrl(json.optString("close_url"));
        config.setGameId(json.optString("gameid"));
        config.setGameName(json.optString("gamename"));
        config.setLoginUrl(json.optString("login_url"));
        config.setPayUrl(json.optString("pay_url"));
        config.setRequestUrl(json.optString("request_url"));

        config.setBuoyUrl(json.optString("buoy_url"));

        config.setUserCenterUrl(json.optString("usercenter_url"));

        // True only when the value reads as "1", meaning the string "1" or the integer 1; anything
        // else, or no key, leaves it false.
        config.setShowBuoy("1".equals(json.optString("is_show_buoy")));

        config.setBuoyIconLeft(json.optString("buoy_icon_left"));
        config.setBuoyIconRemote(json.optInt("buoy_icon_remote"));

        config.setBuoyIconRight(json.optString("buoy_icon_right"));
        config.setBuoyIconTop(json.optString("buoy_icon_top"));
        config.setBuoyIconBottom(json.optString("buoy_icon_bottom"));
        config.setBuoyIcon(json.optString("buoy_iocn"));
        config.setTime(json.optString("time"));

        config.setAndsVersion(json.optString("andsversion"));
        config.setAndsVersionCode(json.optInt("andsvscode"));
        config.setDownUrl(json.optString("down_url"));
        // Kept as the raw string, unlike is_show_buoy, so callers compare the text themselves.
        config.setShowBanner(json.optString("is_show_banner"));
        config.setShowHelp(json.optString("is_show_help"));

        config.setAppUrl(json.optString("app_url"));

        config.setAndsPackageName(json.optString("andspackagename"));
        return config;
    }

    /**
     * If close_url was missing, closeUrl is "" and this returns Constant.baseUrl alone.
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
     * Like the close and pay getters, the result is built from Constant.baseUrl on each call, so
     * it uses that value as it stands at call time.
     */
    public String getLoginUrl() {
        return Constant.baseUrl + loginUrl;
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

    public String getBuoyUrl() {
        return buoyUrl;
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

    public String getBuoyIcon() {
        return buoyIcon;
    }

    public void setBuoyIcon(String buoyIcon) {
        this.buoyIcon = buoyIcon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public void setUserCenterUrl(String userCenterUrl) {
        this.userCenterUrl = userCenterUrl;
    }

    public String getUserCenterPath() {
        return userCenterUrl;
    }
}
