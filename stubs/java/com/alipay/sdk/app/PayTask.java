/*
 * Replacement for the Alipay SDK's PayTask, written from the app's calls, not the SDK's code.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay payment. The Alipay app and servers do not exist here, so every payment answers
 * "cancelled by the user" (resultStatus 6001) unless a test set a status through
 * {@link #setTestResultStatus(String)}.
 */
public class PayTask {
    private static String sTestResultStatus = null;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the resultStatus of every following payment ("9000" paid, "4000" failed, "6001"
     * cancelled), until set to null.
     */
    public static synchronized void setTestResultStatus(String resultStatus) {
        sTestResultStatus = resultStatus;
    }

    private static synchronized String getTestResultStatus() {
        return sTestResultStatus;
    }

    /**
     * Pays the order, blocking; call it off the main thread.
     *
     * @return the keys "resultStatus", "result" (the paid order, empty unless paid) and "memo"
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Nothing is shown, showLoading is ignored and orderInfo is never checked, whereas
        // Alipay's SDK opens its payment screen from the given activity.
        String status = getTestResultStatus();
        if (status == null) {
            status = "6001";
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : ("6001".equals(status)
                ? "Payment cancelled by the user" : "Payment failed"));
        return result;
    }
}
