/*
 * Holds one shared Config whose level and method count every static log call reads. The print
 * overloads only forward to log, and Config setters return the Config so that calls can be
 * chained.
 */
package com.quavizo.sdk.utils.logger;

import android.util.Log;

/**
 * SDK log. Nothing is written until the level is FULL (ZqSDKApi.setLogger(true)); each line then
 * ends with the place of as many calling methods as the method count says.
 */
public class SdkLogger {

    private static final String TAG = "ZqSDK";

    private static final SdkLogger instance = new SdkLogger();

    private final Config config = new Config();

    public static SdkLogger getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Config config = instance.config;
        if (config.logLevel == LogLevel.FULL) {
            Log.d(tag, msg + callers(config.methodCount));
        }
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    private static String callers(int count) {
        StringBuilder sb = new StringBuilder();
        // The trace starts with frames inside SdkLogger itself. Those are skipped, so the first
        // place counted is the caller's: a count of 1 appends just " (Foo.java:42)" for a call
        // from that line.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (count > 0 && !element.getClassName().equals(SdkLogger.class.getName())) {
                sb.append(" (").append(element.getFileName()).append(':').append(element.getLineNumber()).append(')');
                count--;
            }
        }
        return sb.toString();
    }

    public static class Config {
        private int methodCount = 1;
        private LogLevel logLevel = LogLevel.NONE;

        public Config setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Config setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
