/*
 * Each call gets its own client derived from the shared one, with only positive timeouts
 * overridden. The background path reads the whole body on OkHttp's thread, turns a non-2xx status
 * into an IOException, then posts onSuccess or onError, followed by onAfter, to the main thread.
 */
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in: a request with parameters, a tag and its own timeouts (milliseconds, 0 keeps
 * OkHttp's), run at once (execute()) or in the background (execute(callback)).
 */
public abstract class BaseRequest {

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public BaseRequest connTimeOut(long millis) {
        this.connTimeOut = millis;
        return this;
    }

    public BaseRequest readTimeOut(long millis) {
        this.readTimeOut = millis;
        return this;
    }

    public BaseRequest writeTimeOut(long millis) {
        this.writeTimeOut = millis;
        return this;
    }

    protected abstract Request.Builder builder();

    private Call newCall() {
        OkHttpClient.Builder client = OkHttpUtils.getClient().newBuilder();
        if (connTimeOut > 0) {
            client.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        if (readTimeOut > 0) {
            client.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            client.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        return client.build().newCall(builder().tag(tag).build());
    }

    public Response execute() throws IOException {
        return newCall().execute();
    }

    public void execute(final StringCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, callback, call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(handler, callback, call, response, body, null);
                    } else {
                        deliver(handler, callback, call, response, null, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(handler, callback, call, response, null, e);
                }
            }
        });
    }

    private static void deliver(Handler handler, final StringCallback callback, final Call call,
                                final Response response, final String body, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    callback.onSuccess(body, call, response);
                } else {
                    callback.onError(call, response, e);
                }
                callback.onAfter(body, e);
            }
        });
    }
}
