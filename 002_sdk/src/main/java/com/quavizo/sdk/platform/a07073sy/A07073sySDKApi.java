/*
 * Supplies channel-specific configuration to the shared ZqSDKApi base by overriding its getters
 * with fixed values. These are the inherited PLATFORM_A07073SY tag, this channel's polling URL
 * array from Constant, and a pf value read through ChannelUtil with the caller's Context. They
 * also include two key strings and a multi-line support text. getInstance hands out one lazily
 * built instance.
 */
package com.quavizo.sdk.platform.a07073sy;

import android.content.Context;

import com.quavizo.sdk.Constant;
import com.quavizo.sdk.platform.ZqSDKApi;
import com.quavizo.sdk.utils.ChannelUtil;

public class A07073sySDKApi extends ZqSDKApi {

    private static volatile A07073sySDKApi instance;

    /**
     * Private, so callers can only get the object through getInstance.
     */
    private A07073sySDKApi() {
        super();
    }

    /**
     * Double-checked lazy singleton. The volatile field lets the unlocked first check see a fully
     * constructed instance.
     */
    public static A07073sySDKApi getInstance() {
        if (instance == null) {
            synchronized (A07073sySDKApi.class) {
                if (instance == null) {
                    instance = new A07073sySDKApi();
                }
            }
        }
        return instance;
    }

    @Override
    public String getSDKTag() {
        return PLATFORM_A07073SY;
    }

    @Override
    public String[] getPollingHttps() {
        return Constant.POLLING_HTTPS_07073SY;
    }

    @Override
    public String getPf(Context context) {
        return ChannelUtil.getPf07073sy(context);
    }

    @Override
    public String getDesKey() {
        // Returns the same literal as LehihiSDKApi.getDesKey, and getSignKey likewise matches
        // Lehihi's; BTGameSDKApi returns different strings for both.
        return "DES_KEY_PLACEHOLDER_A";
    }

    @Override
    public String getSignKey() {
        return "SIGN_KEY_PLACEHOLDER_A";
    }

    @Override
    public String getKefuInfo() {
        // The newline characters split the text into separate display lines.
        return "客服-阿青：10000001\n客服电话：000-00000001";
    }
}
