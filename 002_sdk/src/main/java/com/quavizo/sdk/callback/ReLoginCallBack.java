/*
 * Extends SDKCallBack with one no-argument method, onReLogin, and nothing else.
 */
package com.quavizo.sdk.callback;

public interface ReLoginCallBack extends SDKCallBack {
    void onReLogin();
}
