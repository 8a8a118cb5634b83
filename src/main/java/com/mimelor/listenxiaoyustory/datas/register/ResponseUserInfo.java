/*
 * Model of a profile-update or upload reply; result starts at -1, so a reply without it is not
 * taken as success.
 */
package com.mimelor.listenxiaoyustory.datas.register;

/**
 * Reply of a profile update or file upload: result 1 on success; for an upload resultObj is the
 * URL of the stored file.
 */
public class ResponseUserInfo {
    private int result = -1;
    private String resultObj = null;

    public int getResult() {
        return result;
    }

    public String getResultObj() {
        return resultObj;
    }
}
