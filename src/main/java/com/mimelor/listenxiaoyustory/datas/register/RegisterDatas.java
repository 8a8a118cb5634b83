/*
 * Model of the registration reply with a nested object of follow-up URLs. result defaults to -1 so
 * a missing field never reads as success. resultObj is null when the reply has none, so it is
 * checked before its URLs are read.
 */
package com.mimelor.listenxiaoyustory.datas.register;

/**
 * Reply of the account registration: result 1 on success, description otherwise, and in
 * resultObj the two URLs the registration continues with.
 */
public class RegisterDatas {
    private int result = -1;
    private String description = null;
    private ResultObj resultObj = null;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public ResultObj getResultObj() {
        return resultObj;
    }

    /**
     * Follow-up URLs: where the new password is set, and where the profile is sent.
     */
    public static class ResultObj {
        /**
         * Null when the reply leaves it out, as is the URL below.
         */
        private String setPasswordForMKCURL = null;
        private String updateCustomerAccountURL = null;

        public String getSetPasswordForMKCURL() {
            return setPasswordForMKCURL;
        }

        public String getUpdateCustomerAccountURL() {
            return updateCustomerAccountURL;
        }
    }
}
