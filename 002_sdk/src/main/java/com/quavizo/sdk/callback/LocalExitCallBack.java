/*
 * Standalone listener, not an SDKCallBack, with one no-argument method, onLocalExit.
 */
package com.quavizo.sdk.callback;

public interface LocalExitCallBack {
    void onLocalExit();
}
