/*
 * Replacement for com.vincestyling.netroid.toolbox.FileDownloader (Netroid library, in the shape of the
 * fork the app used: tasks keyed by store path and id), written from the app's calls
 * (service/DownloadService, download/Netroid).
 */
package com.vincestyling.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads URLs straight into their store files, at most parallelTaskCount at a time; the others
 * wait in the queue. A file that already has bytes is continued with a Range request (a server that
 * answers 200 instead makes it start over). Listener callbacks run on the main thread.
 */
public class FileDownloader {
    private static final int STATUS_WAITING = 0;
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_PAUSE = 2;
    private static final int STATUS_DONE = 3;
    private static final int STATUS_DISCARD = 4;
    /** Least time between two progress callbacks. */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final LinkedList<DownloadController> mTaskQueue = new LinkedList<>();
    private final int mParallelTaskCount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FileDownloader");
            thread.setDaemon(true);
            return thread;
        }
    });

    public FileDownloader(int parallelTaskCount) {
        mParallelTaskCount = parallelTaskCount;
    }

    /**
     * Queues a download of url into storeFile.
     *
     * @param tag not used by this replacement (the app passes "")
     * @param id  the caller's id for the task, used with the path by get
     */
    public synchronized DownloadController add(File storeFile, String url, String tag, int id, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFile, url, id, listener);
        mTaskQueue.add(controller);
        schedule();
        return controller;
    }

    public DownloadController add(String storeFilePath, String url, String tag, int id, Listener<Void> listener) {
        return add(new File(storeFilePath), url, tag, id, listener);
    }

    /** The queued, running or paused task for this path and id, or null. */
    public synchronized DownloadController get(String storeFilePath, int id) {
        for (DownloadController controller : mTaskQueue) {
            if (controller.mId == id && controller.mStoreFile.getPath().equals(new File(storeFilePath).getPath())) {
                return controller;
            }
        }
        return null;
    }

    /** Discards every task and stops the worker threads; the downloader is not used afterwards. */
    public synchronized void clearAll() {
        for (DownloadController controller : new ArrayList<>(mTaskQueue)) {
            controller.discard();
        }
        mExecutor.shutdown();
    }

    private synchronized void schedule() {
        int running = 0;
        for (DownloadController controller : mTaskQueue) {
            if (controller.mStatus == STATUS_DOWNLOADING) {
                running++;
            }
        }
        for (DownloadController controller : mTaskQueue) {
            if (running >= mParallelTaskCount) {
                break;
            }
            if (controller.mStatus == STATUS_WAITING) {
                controller.deploy();
                running++;
            }
        }
    }

    /**
     * One run of a task; cancelled by pause or discard, after which it delivers nothing more.
     */
    private static class Run {
        volatile boolean canceled = false;
    }

    public class DownloadController {
        private final File mStoreFile;
        private final String mUrl;
        private final int mId;
        private final Listener<Void> mListener;
        private int mStatus = STATUS_WAITING;
        private Run mRun = null;
        /** Held by a worker while it writes the file, so a resumed run waits for the paused one. */
        private final Object mFileLock = new Object();

        DownloadController(File storeFile, String url, int id, Listener<Void> listener) {
            mStoreFile = storeFile;
            mUrl = url;
            mId = id;
            mListener = listener;
        }

        /** Stops a running task (onCancel) or holds a waiting one; false if neither. */
        public boolean pause() {
            synchronized (FileDownloader.this) {
                if (mStatus != STATUS_DOWNLOADING && mStatus != STATUS_WAITING) {
                    return false;
                }
                cancelRun();
                mStatus = STATUS_PAUSE;
                schedule();
                return true;
            }
        }

        /** Puts a paused task back in the queue; false if it was not paused. */
        public boolean resume() {
            synchronized (FileDownloader.this) {
                if (mStatus != STATUS_PAUSE) {
                    return false;
                }
                mStatus = STATUS_WAITING;
                schedule();
                return true;
            }
        }

        /** Stops the task and drops it from the queue; the partial file is left to the caller. */
        public boolean discard() {
            synchronized (FileDownloader.this) {
                if (mStatus == STATUS_DISCARD || mStatus == STATUS_DONE) {
                    return false;
                }
                cancelRun();
                mStatus = STATUS_DISCARD;
                mTaskQueue.remove(this);
                schedule();
                return true;
            }
        }

        private void cancelRun() {
            if (mRun != null) {
                mRun.canceled = true;
                mRun = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCancel();
                    }
                });
            }
        }

        private void deploy() {
            mStatus = STATUS_DOWNLOADING;
            final Run run = new Run();
            mRun = run;
            deliver(run, new Runnable() {
                @Override
                public void run() {
                    mListener.onPreExecute();
                }
            });
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mFileLock) {
                        if (!run.canceled) {
                            download(run);
                        }
                    }
                }
            });
        }

        /** Runs r on the main thread unless the run has been cancelled by then. */
        private void deliver(final Run run, final Runnable r) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!run.canceled) {
                        r.run();
                    }
                }
            });
        }

        private void deliverProgress(Run run, final long fileSize, final long downloadedSize) {
            deliver(run, new Runnable() {
                @Override
                public void run() {
                    mListener.onProgressChange(fileSize, downloadedSize);
                }
            });
        }

        /** Ends the run: success when error is null. */
        private void deliverEnd(final Run run, final NetroidError error) {
            deliver(run, new Runnable() {
                @Override
                public void run() {
                    synchronized (FileDownloader.this) {
                        mStatus = STATUS_DONE;
                        mRun = null;
                        mTaskQueue.remove(DownloadController.this);
                    }
                    if (error == null) {
                        mListener.onSuccess(null);
                    } else {
                        mListener.onError(error);
                    }
                    mListener.onFinish();
                    schedule();
                }
            });
        }

        /** Worker thread: fetches the URL into the store file. */
        private void download(Run run) {
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                File parent = mStoreFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long existing = mStoreFile.length();
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                if (existing > 0) {
                    connection.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int code = connection.getResponseCode();
                if (code == 416 && existing > 0) {
                    // Nothing left past the bytes already on disk: the file is complete.
                    final long size = existing;
                    deliver(run, new Runnable() {
                        @Override
                        public void run() {
                            mListener.initFileSize(size);
                        }
                    });
                    deliverEnd(run, null);
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + mUrl);
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long downloaded = append ? existing : 0;
                long length = connection.getContentLengthLong();
                final long total = length < 0 ? -1 : downloaded + length;
                deliver(run, new Runnable() {
                    @Override
                    public void run() {
                        mListener.initFileSize(total);
                    }
                });
                in = connection.getInputStream();
                out = new FileOutputStream(mStoreFile, append);
                byte[] buffer = new byte[8192];
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (run.canceled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        deliverProgress(run, total, downloaded);
                    }
                }
                out.flush();
                if (total >= 0 && downloaded < total) {
                    throw new IOException("Connection closed at " + downloaded + " of " + total + " bytes");
                }
                deliverProgress(run, total < 0 ? downloaded : total, downloaded);
                deliverEnd(run, null);
            } catch (IOException e) {
                deliverEnd(run, new NetroidError(e));
            } finally {
                close(in);
                close(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
