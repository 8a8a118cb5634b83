/*
 * Replacement for iFlytek MSC's RecognizerResult, written from the app's calls, not the SDK's code.
 */
package com.iflytek.cloud;

/**
 * One piece of dictation result, in the JSON result format.
 */
public class RecognizerResult {
    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
