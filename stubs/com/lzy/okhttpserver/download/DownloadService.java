package com.lzy.okhttpserver.download;

/**
 * Stand-in for the host app's download library: hands out the one download manager.
 */
public class DownloadService {

    private static final DownloadManager manager = new DownloadManager();

    public static DownloadManager getDownloadManager() {
        return manager;
    }
}
