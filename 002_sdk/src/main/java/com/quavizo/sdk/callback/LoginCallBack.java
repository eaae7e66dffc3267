/*
 * Extends SDKCallBack; success passes uid, token and username, failure a message, cancel nothing.
 */
package com.quavizo.sdk.callback;

public interface LoginCallBack extends SDKCallBack {

    void onLoginSuccess(String uid, String token, String username);

    void onLoginFailure(String errorMsg);

    void onLoginCancel();

}
