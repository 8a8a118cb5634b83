/*
 * Checks for upgrades and downloads APKs over HttpURLConnection. checkUpgrade runs one thread per
 * call: it posts onStart, fetches and parses the XML list, then posts the result. Downloads go
 * through a single DownloadTask held in sDownloadTask. Starting a new one cancels the old one, and
 * cancelling sets a flag that both stops the read loop and drops every callback still queued. A
 * download writes to a temporary file and renames it to the final APK name only when complete and
 * not cancelled.
 */
package com.upgrade.api;

import android.os.Handler;
import android.os.Looper;

import com.common.commontool.update.ApkData;
import com.common.commontool.update.SAXParserXml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Upgrade check and APK download. The check is an HTTP GET of the given URL that returns the
 * update XML read by SAXParserXml (&lt;file&gt; elements). Network work runs on a worker thread;
 * every listener call is made on the main thread.
 */
public class UpgradeApi {

    /**
     * Both values are milliseconds: 10 s to connect and 30 s of silence while reading.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the UpgradeApi class lock, through the static synchronized methods and the
     * synchronized blocks inside DownloadTask.
     */
    private static DownloadTask sDownloadTask = null;

    /**
     * Fetches the package list from the upgrade server.
     *
     * @param url     address of the update XML
     * @param headers extra request headers, or null
     */
    public static void checkUpgrade(final String url, final Map<String, String> headers,
                                    final OnCheckUpgradeListener listener) {
        // onStart is posted before the worker starts, so it always sits ahead of the result in the
        // main queue.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread("checkUpgrade") {
            @Override
            public void run() {
                List<UpgradePackageInfo> list = null;
                try {
                    // Any failure, whether network, HTTP status or XML, leaves the list null,
                    // which the callback reports as success false.
                    list = requestPackageList(url, headers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<UpgradePackageInfo> result = list;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCheckUpgradeCallback(result != null, result);
                    }
                });
            }
        }.start();
    }

    /**
     * Downloads the package's APK into dir (file name: see getApkFile). A running download is
     * cancelled first.
     *
     * @param headers extra request headers, or null
     */
    public static synchronized void downloadApk(String dir, UpgradePackageInfo info,
                                                Map<String, String> headers,
                                                OnDownloadApkListener listener) {
        // Cancelling first means the old task's callbacks are dropped, so the listener never
        // receives events from two downloads.
        cancelDownloadApkRequest();
        sDownloadTask = new DownloadTask(dir, info, headers, listener);
        sDownloadTask.start();
    }

    /**
     * Stops the running download and deletes its partial file. No listener call follows.
     */
    public static synchronized void cancelDownloadApkRequest() {
        if (sDownloadTask != null) {
            // Only a flag is set: the old thread stops at its next read check, then deletes its
            // temporary file itself.
            sDownloadTask.mCancelled = true;
            sDownloadTask = null;
        }
    }

    /**
     * @return the file the APK of the package is downloaded to: dir/packageName_versionCode.apk
     */
    static File getApkFile(String dir, UpgradePackageInfo info) {
        // For example, dir "/data/up" with package "demo.app" and version 12 gives
        // "/data/up/demo.app_12.apk".
        return new File(dir, info.getPackageName() + "_" + info.getVersionCode() + ".apk");
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // getResponseCode performs the connection, so timeouts and network errors surface here as
        // IOException.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn;
    }

    private static List<UpgradePackageInfo> requestPackageList(String url, Map<String, String> headers)
            throws Exception {
        HttpURLConnection conn = open(url, headers);
        SAXParserXml handler = new SAXParserXml();
        try {
            InputStream is = conn.getInputStream();
            // SAXParserXml matches local names, which only a namespace-aware parser reports.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(is, handler);
            // The stream is closed only after a successful parse; the finally block still
            // disconnects on failure.
            is.close();
        } finally {
            conn.disconnect();
        }
        List<UpgradePackageInfo> list = new ArrayList<UpgradePackageInfo>();
        for (ApkData data : handler.getAllParserDatas()) {
            UpgradePackageInfo info = new UpgradePackageInfo();
            info.name = trim(data.getName());
            info.packageName = trim(data.getPackageName());
            info.fileType = trim(data.getFileType());
            // Missing or non-numeric values become 0 instead of failing the whole list.
            info.length = parseLong(data.getLength());
            info.versionCode = (int) parseLong(data.getVersionCode());
            info.versionName = trim(data.getVersionName());
            info.downloadUrl = trim(data.getDownloadUrl());
            // Unlike the other strings, the description is never null.
            info.description = data.getDescription() == null ? "" : data.getDescription().trim();
            info.updateMode = (int) parseLong(data.getUpdateMode());
            list.add(info);
        }
        return list;
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    private static long parseLong(String value) {
        try {
            // A null value throws inside the try as well, so "  42 " gives 42 while "abc" and null
            // give 0.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Worker that downloads one APK. Callbacks are dropped once it is cancelled.
     */
    private static class DownloadTask extends Thread {
        private final String mDir;
        private final UpgradePackageInfo mInfo;
        private final Map<String, String> mHeaders;
        private final OnDownloadApkListener mListener;
        /**
         * Volatile because it is written from the thread calling cancelDownloadApkRequest and read
         * by the worker loop and by main-thread callbacks.
         */
        volatile boolean mCancelled = false;

        DownloadTask(String dir, UpgradePackageInfo info, Map<String, String> headers,
                     OnDownloadApkListener listener) {
            super("downloadApk");
            mDir = dir;
            mInfo = info;
            mHeaders = headers;
            mListener = listener;
        }

        private void post(final Runnable callback) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the callback runs, not when it is posted, so callbacks
                    // already queued before a cancel are dropped too.
                    if (!mCancelled) {
                        callback.run();
                    }
                }
            });
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onStart();
                }
            });
            final File apkFile = getApkFile(mDir, mInfo);
            // The thread id in the name keeps a cancelled task that is still running and its
            // replacement from writing the same temporary file, for example
            // demo.app_12.apk.57.tmp.
            final File tmpFile = new File(apkFile.getPath() + "." + getId() + ".tmp");
            boolean success = false;
            try {
                HttpURLConnection conn = open(mInfo.downloadUrl, mHeaders);
                try {
                    // A Content-Length of -1 (unknown) or 0 falls back to the length from the XML;
                    // if both are 0, no progress is reported.
                    long total = conn.getContentLength() > 0 ? conn.getContentLength() : mInfo.length;
                    File dir = apkFile.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(tmpFile);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int count;
                        // Cancellation is checked before every read, so the loop stops within one
                        // buffer of a cancel.
                        while (!mCancelled && (count = is.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                            done += count;
                            if (total > 0) {
                                // Clamped so a server sending more than the announced length never
                                // reports above 1.
                                final float progress = Math.min(1f, (float) done / total);
                                int percent = (int) (progress * 100);
                                // Progress is posted only when the whole percent changes, at most
                                // 101 times. With 2,000,000 bytes, each 8192-byte read adds about
                                // 0.4%, so roughly every third read posts.
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onDownloadProgress(progress);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        os.close();
                        is.close();
                    }
                    synchronized (UpgradeApi.class) {
                        // The rename happens under the same lock as cancelDownloadApkRequest: a
                        // cancel either comes first and prevents the rename, or comes after and
                        // only drops the callbacks.
                        success = !mCancelled && tmpFile.renameTo(apkFile);
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!success) {
                // Covers failure, cancellation and a failed rename, so no temporary file is left
                // behind.
                tmpFile.delete();
            }
            final boolean ok = success;
            post(new Runnable() {
                @Override
                public void run() {
                    // The second argument is always false, because a cancelled task's callback is
                    // dropped by post.
                    mListener.onDownloadFinish(ok, false, ok ? apkFile : null);
                }
            });
            synchronized (UpgradeApi.class) {
                // Clears the field only if no newer download has replaced this task meanwhile.
                if (sDownloadTask == this) {
                    sDownloadTask = null;
                }
            }
        }
    }

    /**
     * Both methods are called on the main thread, onStart first.
     */
    public interface OnCheckUpgradeListener {
        void onStart();

        /**
         * @param success true when the list was fetched and read
         * @param list    the packages offered by the server, or null on failure
         */
        void onCheckUpgradeCallback(boolean success, List<UpgradePackageInfo> list);
    }

    /**
     * All calls come on the main thread and stop entirely once the download is cancelled.
     */
    public interface OnDownloadApkListener {
        void onStart();

        /**
         * @param progress downloaded fraction, 0 to 1
         */
        void onDownloadProgress(float progress);

        /**
         * @param success   true when the whole file was saved
         * @param isCancell true when the download was cancelled (not reported: a cancelled
         *                  download delivers no more calls)
         * @param apkFile   the saved APK, or null
         */
        void onDownloadFinish(boolean success, boolean isCancell, File apkFile);
    }
}
