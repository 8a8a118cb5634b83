/*
 * Replacement for com.youth.banner.listener.OnBannerListener (Banner library), written from the app's
 * calls: fragment/StoryFragment implements it.
 */
package com.youth.banner.listener;

/**
 * Told when a banner page is clicked.
 */
public interface OnBannerListener {
    /**
     * @param position index of the clicked image in the list given to the banner
     */
    void OnBannerClick(int position);
}
