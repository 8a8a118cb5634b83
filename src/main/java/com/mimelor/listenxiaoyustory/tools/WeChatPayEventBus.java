/*
 * Message object carrying only a type string, such as one of the three payment constants below,
 * fixed at construction and read back by getType.
 */
package com.mimelor.listenxiaoyustory.tools;

public class WeChatPayEventBus {
    public static final String PAY_SUCCESS = "paySuccess";
    public static final String RETRY_PAY = "retryPay";
    public static final String LISTENER = "listener";
    private String mType = null;

    public WeChatPayEventBus(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
