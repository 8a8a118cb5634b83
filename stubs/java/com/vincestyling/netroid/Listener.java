/*
 * Replacement for com.vincestyling.netroid.Listener (Netroid library, with the initFileSize callback of
 * the fork the app used), written from the app's calls (service/DownloadService).
 */
package com.vincestyling.netroid;

/**
 * Callbacks of one request, all delivered on the main thread. Every method does nothing by default.
 */
public abstract class Listener<T> {

    /** Before the request is sent. */
    public void onPreExecute() {
    }

    /** Total size in bytes once the server has answered (-1 when it does not say). */
    public void initFileSize(long fileSize) {
    }

    /** Bytes received so far out of fileSize. */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }

    public void onSuccess(T response) {
    }

    public void onError(NetroidError error) {
    }

    /** The request was paused or discarded; no onFinish follows. */
    public void onCancel() {
    }

    /** After onSuccess or onError. */
    public void onFinish() {
    }
}
