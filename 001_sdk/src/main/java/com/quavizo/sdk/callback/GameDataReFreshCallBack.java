/*
 * Declares the two outcomes of a game-data refresh: success, or failure with a message.
 */
package com.quavizo.sdk.callback;

/**
 * description:游戏数据上传回调
 */
public interface GameDataReFreshCallBack extends SDKCallBack {
    void reFreshOk();

    void reFreshFailure(String failure);
}
