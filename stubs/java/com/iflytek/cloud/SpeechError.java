/*
 * Replacement for iFlytek MSC's SpeechError, written from the app's calls, not the SDK's code.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** No speech was heard. */
    public static final int ERROR_NO_SPEECH = 10118;

    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return getMessage() + " (error code " + mErrorCode + ")";
    }
}
