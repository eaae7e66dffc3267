package com.lzy.okhttpserver.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

/**
 * Stand-in: downloads run one thread each into the target folder, through OkHttp, and report
 * progress (at most every 100 ms and once at the end), finish or error on the main thread.
 */
public class DownloadManager {

    /**
     * This stub defines only these four states, and a new task goes straight to DOWNLOADING; the
     * library also has WAITING (1) and PAUSE (3).
     */
    public static final int NONE = 0;
    public static final int DOWNLOADING = 2;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private final Map<String, DownloadInfo> tasks = new ConcurrentHashMap<>();
    private String targetFolder;

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public DownloadInfo getDownloadInfo(String url) {
        return tasks.get(url);
    }

    public void removeTask(String url) {
        removeTask(url, false);
    }

    /**
     * Stops the download; with deleteFile the file goes too.
     */
    public void removeTask(String url, boolean deleteFile) {
        DownloadInfo info = tasks.remove(url);
        if (info != null && deleteFile) {
            new File(info.targetPath).delete();
        }
    }

    /**
     * A url that is already downloading is left to go on.
     */
    public void addTask(String fileName, String url, final BaseRequest request, final DownloadListener listener) {
        DownloadInfo running = tasks.get(url);
        if (running != null && running.state == DOWNLOADING) {
            return;
        }
        final DownloadInfo info = new DownloadInfo(url, new File(targetFolder, fileName).getPath());
        info.state = DOWNLOADING;
        tasks.put(url, info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info, request, listener, new Handler(Looper.getMainLooper()));
            }
        }).start();
    }

    private void download(final DownloadInfo info, BaseRequest request, final DownloadListener listener, Handler handler) {
        File file = new File(info.targetPath);
        file.getParentFile().mkdirs();
        long start = SystemClock.elapsedRealtime();
        long lastReport = 0;
        try (Response response = request.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            info.totalLength = response.body().contentLength();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (tasks.get(info.url) != info) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    info.downloadLength += read;
                    long now = SystemClock.elapsedRealtime();
                    info.networkSpeed = info.downloadLength * 1000 / Math.max(1, now - start);
                    if (now - lastReport >= 100) {
                        lastReport = now;
                        post(handler, info, listener, false, null);
                    }
                }
            }
            post(handler, info, listener, true, null);
        } catch (final IOException e) {
            post(handler, info, listener, false, e);
        }
    }

    private void post(Handler handler, final DownloadInfo info, final DownloadListener listener,
                      final boolean finished, final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tasks.get(info.url) != info) {
                    return;
                }
                if (error != null) {
                    info.state = ERROR;
                    listener.onError(info, error.getMessage(), error);
                    return;
                }
                listener.onProgress(info);
                if (finished) {
                    info.state = FINISH;
                    listener.onFinish(info);
                }
            }
        });
    }
}
