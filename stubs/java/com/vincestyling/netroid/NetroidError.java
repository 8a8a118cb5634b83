/*
 * Replacement for com.vincestyling.netroid.NetroidError (Netroid library), written from the app's calls
 * (service/DownloadService).
 */
package com.vincestyling.netroid;

/**
 * Why a request failed.
 */
public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause);
    }
}
