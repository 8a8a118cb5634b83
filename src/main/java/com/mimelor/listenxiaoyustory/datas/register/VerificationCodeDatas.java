/*
 * Model of the SMS code reply; result stays -1 when absent.
 */
package com.mimelor.listenxiaoyustory.datas.register;

/**
 * Reply of the SMS verification code request: result 1 means the code was sent.
 */
public class VerificationCodeDatas {
    private int result = -1;

    public int getResult() {
        return result;
    }
}
