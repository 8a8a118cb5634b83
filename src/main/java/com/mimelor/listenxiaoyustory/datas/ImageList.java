/*
 * Model of one program picture; MoreProgramAdapter takes the type-0 entry as an album cover and
 * otherwise the first entry.
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * One picture of a program, an element of the "imageList" array.
 */
public class ImageList {
    /**
     * Picture kind: 4 is the banner/recommend picture, 0 the cover.
     */
    private int type = 0;
    private String fileurl = null;

    public int getType() {
        return type;
    }

    public String getFileurl() {
        return fileurl;
    }
}
