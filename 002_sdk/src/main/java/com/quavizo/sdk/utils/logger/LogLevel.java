package com.quavizo.sdk.utils.logger;

/**
 * 日志输出级别
 */

public enum LogLevel {


    /**
     * Only two levels: logging is either all or nothing.
     */
    FULL, //全部输出
    NONE //不输出


}
