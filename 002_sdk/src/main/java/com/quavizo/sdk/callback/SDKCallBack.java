/*
 * Empty marker interface extended by the exit, init, login, pay and re-login callbacks.
 */
package com.quavizo.sdk.callback;

public interface SDKCallBack {
}
