/*
 * Holds the share-page reply's two strings; both stay null when the reply omits them, so success
 * means returnCode equals "0".
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * Reply of the share-page request: returnCode "0" on success and the share page URL in resultObj.
 */
public class CustomerDatas {
    private String returnCode = null;
    private String resultObj = null;

    public String getReturnCode() {
        return returnCode;
    }

    public String getResultObj() {
        return resultObj;
    }
}
