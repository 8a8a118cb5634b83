/*
 * Provides the banner with Fresco image views: createImageView inflates a layout and returns its
 * SimpleDraweeView, and displayImage later gives that view a URI parsed from the banner's path so
 * Fresco fetches and draws it.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mimelor.listenxiaoyustory.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path must be a String; any other type makes this cast throw.
        Uri uri = Uri.parse((String) path);
        imageView.setImageURI(uri);
    }

    @Override
    public ImageView createImageView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.banner_imageview_layout, null, false);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.banner_img);
        return imageView;
    }
}
