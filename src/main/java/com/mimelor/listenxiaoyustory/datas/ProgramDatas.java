/*
 * Model of one paged program list reply. Comparing totalNum with the number of items loaded so far
 * tells whether more pages remain.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.util.List;

/**
 * One page of a program list reply. ReturnCode is "0" on success; totalNum is the size of the
 * whole list on the server, not of this page.
 */
public class ProgramDatas {
    private String returnCode = null;
    /**
     * Stays 0 when the reply omits it.
     */
    private int totalNum = 0;
    /**
     * Null when the reply has no list.
     */
    private List<ProgramList> list = null;

    public String getReturnCode() {
        return returnCode;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public List<ProgramList> getList() {
        return list;
    }
}
