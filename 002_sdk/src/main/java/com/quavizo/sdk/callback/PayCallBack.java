/*
 * Extends SDKCallBack; success and failure each pass one string, and cancel takes none.
 */
package com.quavizo.sdk.callback;

public interface PayCallBack extends SDKCallBack {

    void onPaySuccess(String message);

    void onPayFailure(String errorMsg);

    void onPayCancel();

}
