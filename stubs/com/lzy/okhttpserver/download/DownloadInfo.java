package com.lzy.okhttpserver.download;

/**
 * Stand-in: the state and progress of one download.
 */
public class DownloadInfo {

    final String url;
    final String targetPath;
    volatile int state = DownloadManager.NONE;
    volatile long downloadLength;
    volatile long totalLength;
    volatile long networkSpeed;

    DownloadInfo(String url, String targetPath) {
        this.url = url;
        this.targetPath = targetPath;
    }

    public int getState() {
        return state;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Fraction done, 0 to 1; 0 while the length is unknown.
     */
    public float getProgress() {
        return totalLength > 0 ? (float) downloadLength / totalLength : 0;
    }

    /**
     * Bytes per second since the download started.
     */
    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
