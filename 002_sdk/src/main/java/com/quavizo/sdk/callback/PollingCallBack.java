/*
 * Standalone two-method listener, outside SDKCallBack, reporting success or failure without any
 * data.
 */
package com.quavizo.sdk.callback;

public interface PollingCallBack {
    void onSuccess();

    void onFailure();
}
