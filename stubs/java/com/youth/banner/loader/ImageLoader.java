/*
 * Replacement for com.youth.banner.loader.ImageLoader (Banner library), written from the app's calls:
 * widget/BannerImageLoader extends it and overrides displayImage and createImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes the view for one banner page and shows an image path in it.
 */
public abstract class ImageLoader {

    /**
     * Shows the image at path (whatever the caller handed to Banner.setImages) in imageView.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /**
     * Creates the view of one page; a plain ImageView unless a subclass supplies its own.
     */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
