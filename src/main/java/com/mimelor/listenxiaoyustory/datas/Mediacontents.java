/*
 * Read-only model of one episode media file; playurl is null when the reply omits it.
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * Media file of an episode, an element of the "mediacontents" array; playurl is also the
 * download address.
 */
public class Mediacontents {
    private String playurl = null;

    public String getPlayurl() {
        return playurl;
    }
}
