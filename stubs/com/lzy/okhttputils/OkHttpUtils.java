package com.lzy.okhttputils;

import android.app.Application;

import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the host app's HTTP helper library, on top of OkHttp: only what the SDK calls.
 */
public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static void init(Application application) {
        // The stand-in keeps nothing per app: one OkHttp client serves every request.
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
