/*
 * Mutable pair of menu title and icon resource id; both start unset (null name, id 0) until the
 * code building the menu fills them.
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * One entry of the "Mine" page menu: its title and icon resource id.
 */
public class SettingMenu {
    private String mName = null;
    private int mIconId = 0;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmIconId() {
        return mIconId;
    }

    public void setmIconId(int mIconId) {
        this.mIconId = mIconId;
    }
}
