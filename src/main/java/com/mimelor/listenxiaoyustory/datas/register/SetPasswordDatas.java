/*
 * Model of the password reply; a missing result stays -1, apart from success 1, and description
 * may be null.
 */
package com.mimelor.listenxiaoyustory.datas.register;

/**
 * Reply of setting or resetting a password: result 1 on success, else description says why.
 */
public class SetPasswordDatas {
    private int result = -1;
    private String description = null;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }
}
