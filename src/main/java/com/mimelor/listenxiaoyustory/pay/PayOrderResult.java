/*
 * Plain holder of a pay server reply, read only through its getters.
 */
package com.mimelor.listenxiaoyustory.pay;

/**
 * Reply of the create-order and pay-order requests: result 1 on success. recordId is the order
 * number after create-order, and the payment parameters after pay-order (the Alipay order string,
 * or a JSON string for WeChat).
 */
public class PayOrderResult {
    /**
     * Starts at -1, not the success value 1, so a reply without a result field never reads as
     * success.
     */
    private int result = -1;
    private String recordId = null;

    public int getResult() {
        return result;
    }

    public String getRecordId() {
        return recordId;
    }
}
