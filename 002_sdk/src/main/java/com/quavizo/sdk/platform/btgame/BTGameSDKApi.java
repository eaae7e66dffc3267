/*
 * Supplies channel-specific configuration to the shared ZqSDKApi base by overriding its getters.
 * It returns the inherited PLATFORM_BTGAME tag, the BTGAME polling URL array from Constant, and a
 * pf value that ChannelUtil reads from the given Context. It also returns fixed key strings and a
 * three-line support text.
 */
package com.quavizo.sdk.platform.btgame;

import android.content.Context;

import com.quavizo.sdk.Constant;
import com.quavizo.sdk.platform.ZqSDKApi;
import com.quavizo.sdk.utils.ChannelUtil;

public class BTGameSDKApi extends ZqSDKApi {

    private static volatile BTGameSDKApi instance;

    private BTGameSDKApi() {
        super();
    }

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked first check see a fully
     * built instance, and the second check inside the lock stops two threads from each building
     * one.
     */
    public static BTGameSDKApi getInstance() {
        if (instance == null) {
            synchronized (BTGameSDKApi.class) {
                if (instance == null) {
                    instance = new BTGameSDKApi();
                }
            }
        }
        return instance;
    }

    @Override
    public String getSDKTag() {
        return PLATFORM_BTGAME;
    }

    @Override
    public String[] getPollingHttps() {
        return Constant.POLLING_HTTPS_BTGAME;
    }

    @Override
    public String getPf(Context context) {
        return ChannelUtil.getPfBtgame(context);
    }

    @Override
    public String getDesKey() {
        // This literal and the sign key below differ from those returned by the other two channel
        // classes.
        return "DES_KEY_PLACEHOLDER_B";
    }

    @Override
    public String getSignKey() {
        return "SIGN_KEY_PLACEHOLDER_B";
    }

    @Override
    public String getKefuInfo() {
        return "客服-阿橙：10000002\n官方玩家群：20000001\n客服电话：000-00000001";
    }
}
