package com.quavizo.sdk;

/**
 * Hosts and request paths of the platform. They are public and not final, so that a host app or a
 * run points them at its own server before init. The default hosts are placeholders.
 */
public class Constant {

    // 当前接口地址：轮询到的可用地址，或初始化配置中的 request_url
    public static String httpUrl = "https://sdk.quavizo.invalid/";

    // H5页面地址前缀（登录、支付、退出页面的路径都相对于它）
    public static String baseUrl = "https://h5.quavizo.invalid/";

    /**
     * Each path is appended straight after httpUrl with no separator. httpUrl must keep its
     * trailing "/" and the paths must start without one.
     */
    public static String initPath = "index.php/sdkv8/init";

    public static String init07073Path = "index.php/sdkv8/init07073";

    /**
     * Posted by ApiClient.getBuoyInfo with the keys that init stored, not with keys passed in.
     */
    public static String buoyInfoPath = "index.php/sdkv8/buoy";

    public static String refreshPath = "index.php/sdkv8/refresh";

    // 轮询地址，每个都以 "/" 结尾，轮询时在其后拼接 "ok.txt"
    public static String[] POLLING_HTTPS_LEHIHI = {"https://sdk1.lehihi.invalid/", "https://sdk2.lehihi.invalid/"};

    public static String[] POLLING_HTTPS_BTGAME = {"https://sdk1.btgame.invalid/", "https://sdk2.btgame.invalid/"};

    public static String[] POLLING_HTTPS_07073SY = {"https://sdk1.07073sy.invalid/", "https://sdk2.07073sy.invalid/"};
}
