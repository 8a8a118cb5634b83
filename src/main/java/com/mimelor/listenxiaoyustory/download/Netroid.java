/*
 * Keeps one static FileDownloader for the whole app: initFileDownload creates it,
 * getFileDownloader hands it out and destroy clears it. getFileDownloader returns null before init
 * and after destroy, so init has to run first.
 */
package com.mimelor.listenxiaoyustory.download;

import com.vincestyling.netroid.toolbox.FileDownloader;

/**
 * Holds the one Netroid FileDownloader that DownloadService uses.
 */
public class Netroid {
    private static FileDownloader mFileDownloader = null;

    /**
     * Creates the downloader once; later calls keep the running one.
     *
     * @param requestQueue      not used: the downloader runs its own worker threads (callers pass null)
     * @param parallelTaskCount how many files download at the same time
     */
    public static void initFileDownload(Object requestQueue, int parallelTaskCount) {
        // A later call with a different parallelTaskCount has no effect until destroy has run.
        if (mFileDownloader == null) {
            mFileDownloader = new FileDownloader(parallelTaskCount);
        }
    }

    public static FileDownloader getFileDownloader() {
        return mFileDownloader;
    }

    /**
     * Discards every task and drops the downloader, so the next initFileDownload starts afresh.
     */
    public static void destroy() {
        if (mFileDownloader != null) {
            mFileDownloader.clearAll();
            mFileDownloader = null;
        }
    }
}
