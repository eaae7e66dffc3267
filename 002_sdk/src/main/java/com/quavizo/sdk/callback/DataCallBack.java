/*
 * Listener with one method, onData, that receives a single string.
 */
package com.quavizo.sdk.callback;

public interface DataCallBack {
    void onData(String jsonStr);
}
