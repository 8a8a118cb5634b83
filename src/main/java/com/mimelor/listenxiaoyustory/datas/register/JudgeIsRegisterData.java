/*
 * Model of the registration check; result starts at -1, so a reply without it reads as neither
 * registered nor unregistered.
 */
package com.mimelor.listenxiaoyustory.datas.register;

/**
 * Reply of "is this phone number registered": result 1 registered, 0 not registered.
 */
public class JudgeIsRegisterData {
    private int result = -1;
    private String description = null;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }
}
