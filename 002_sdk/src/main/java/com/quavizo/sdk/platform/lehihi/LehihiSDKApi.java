/*
 * Supplies channel-specific configuration to the shared ZqSDKApi base by overriding its getters.
 * It returns the inherited PLATFORM_LEHIHI tag, the LEHIHI polling URL array from Constant, and a
 * pf value that ChannelUtil derives from the given Context. It also returns fixed key strings and
 * a three-line support text.
 */
package com.quavizo.sdk.platform.lehihi;

import android.content.Context;

import com.quavizo.sdk.Constant;
import com.quavizo.sdk.platform.ZqSDKApi;
import com.quavizo.sdk.utils.ChannelUtil;

public class LehihiSDKApi extends ZqSDKApi {

    private static volatile LehihiSDKApi instance;

    private LehihiSDKApi() {
        super();
    }

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked first check see a fully
     * built instance, and the locked second check keeps creation to one.
     */
    public static LehihiSDKApi getInstance() {
        if (instance == null) {
            synchronized (LehihiSDKApi.class) {
                if (instance == null) {
                    instance = new LehihiSDKApi();
                }
            }
        }
        return instance;
    }

    @Override
    public String getSDKTag() {
        return PLATFORM_LEHIHI;
    }

    @Override
    public String[] getPollingHttps() {
        return Constant.POLLING_HTTPS_LEHIHI;
    }

    @Override
    public String getPf(Context context) {
        return ChannelUtil.getPfLehihi(context);
    }

    @Override
    public String getDesKey() {
        // Returns the same DES and sign literals as A07073sySDKApi.
        return "DES_KEY_PLACEHOLDER_A";
    }

    @Override
    public String getSignKey() {
        return "SIGN_KEY_PLACEHOLDER_A";
    }

    @Override
    public String getKefuInfo() {
        return "客服-阿蓝：10000003\n官方玩家群：20000002\n客服电话：000-00000002";
    }
}
