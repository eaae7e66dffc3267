/*
 * Extends the empty SDKCallBack with three no-argument methods: onExit, onContinueGame, onCancel.
 */
package com.quavizo.sdk.callback;

public interface ExitCallBack extends SDKCallBack {
    void onExit();

    void onContinueGame();

    void onCancel();
}
