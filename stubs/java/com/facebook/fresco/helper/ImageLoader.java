/*
 * Replacement for com.facebook.fresco.helper.ImageLoader (fresco-helper library), written from the app's
 * calls (activity/AudioPlayerActivity).
 */
package com.facebook.fresco.helper;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Static Fresco loading helpers.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Shows a drawable/mipmap resource through Fresco (res:// URI).
     */
    public static void loadDrawable(SimpleDraweeView simpleDraweeView, int resId) {
        simpleDraweeView.setImageURI(UriUtil.getUriForResourceId(resId));
    }
}
