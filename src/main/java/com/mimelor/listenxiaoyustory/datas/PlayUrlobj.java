/*
 * Read-only model of one play address pair; either string may be null when the reply omits it.
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * Play address of the terminal state reply, an element of the "urlobj" array. Downloads prefer
 * oldplayUrl when it ends in .mp3.
 */
public class PlayUrlobj {
    private String playUrl = null;
    private String oldplayUrl = null;

    public String getPlayUrl() {
        return playUrl;
    }

    public String getOldplayUrl() {
        return oldplayUrl;
    }
}
