/*
 * Replacement for iFlytek MSC's InitListener, written from the app's calls, not the SDK's code.
 */
package com.iflytek.cloud;

public interface InitListener {

    /**
     * @param code 0 on success
     */
    void onInit(int code);
}
