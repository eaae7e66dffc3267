/*
 * Extends SDKCallBack with a success hook and a failure hook that takes a message.
 */
package com.quavizo.sdk.callback;

public interface InitCallBack extends SDKCallBack {
    void onInitSuccess();

    void onInitFailure(String errorMsg);
}
