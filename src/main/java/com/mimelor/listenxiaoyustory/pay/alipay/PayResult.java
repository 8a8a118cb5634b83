/*
 * Copies the three values of an Alipay payV2 result map into fields once, at construction, so
 * later reads need neither the map nor a null check on it.
 */
package com.mimelor.listenxiaoyustory.pay.alipay;

import java.util.Map;

/**
 * Result of Alipay's PayTask.payV2, read from the map it returns: resultStatus ("9000" means
 * paid), result (the signed reply to verify) and memo.
 */
public class PayResult {
    private String resultStatus = null;
    private String result = null;
    private String memo = null;

    /**
     * @param rawResult the map from payV2; null leaves every value null
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Map.get gives null for a missing key, so an absent status reads the same as a null map.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
