/*
 * Model of a category tag: a display name that can be replaced after parsing, and a code that only
 * parsing fills.
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * Category tag of a series, an element of the "list" array of the program category reply.
 */
public class ProgramCategoryData {
    private String name = null;
    private String code = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }
}
