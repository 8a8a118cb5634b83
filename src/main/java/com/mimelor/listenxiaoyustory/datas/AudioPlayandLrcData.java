/*
 * Mutable holder pairing a play address with lyrics text. Both start null and are set
 * independently, so a reader checks each one.
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * Carries a play address (a URL or a local file path) together with its lyrics text through a
 * Message to the player.
 */
public class AudioPlayandLrcData {
    private String playUrl = null;
    private String lrcContent = null;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getLrcContent() {
        return lrcContent;
    }

    public void setLrcContent(String lrcContent) {
        this.lrcContent = lrcContent;
    }
}
