/*
 * Binds each image folder to a row. convert writes the name and count, then either tags the cover
 * view and asks BitmapCache for the folder's first image, or shows the no-pictures icon. The
 * callback sets a bitmap only while the view's tag still matches its first extra parameter.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.activity.AlbumActivity;
import com.mimelor.listenxiaoyustory.util.BitmapCache;

import util.ImageBucket;
import util.ImageItem;

/**
 * Folder list of the album picker: one row per image bucket of AlbumActivity.contentList, with
 * the first image as cover, the folder name and the number of images.
 */
public class ListAdapter extends CommonAdapter<ImageBucket> {
    /**
     * One cache per adapter, shared by every row across binds.
     */
    private BitmapCache mBitmapCache = new BitmapCache();

    private BitmapCache.ImageCallback mCallback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // A recycled row may show another folder by now; its tag says which image it wants.
            if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public ListAdapter(Context context) {
        super(context, AlbumActivity.contentList, R.layout.album_bucket_item);
    }

    @Override
    public void convert(ViewHolder holder, ImageBucket bucket, int position) {
        // A folder whose image list is null counts as empty and gets the placeholder cover.
        int count = bucket.imageList == null ? 0 : bucket.imageList.size();
        holder.setText(R.id.tv_bucket_name, bucket.bucketName);
        holder.setText(R.id.tv_bucket_count, String.valueOf(count));

        ImageView coverView = holder.getView(R.id.iv_bucket_cover);
        if (count > 0) {
            ImageItem cover = bucket.imageList.get(0);
            coverView.setTag(cover.imagePath);
            mBitmapCache.displayBmp(coverView, cover.thumbnailPath, cover.imagePath, mCallback);
        } else {
            // Clearing the tag makes a late callback for this view's former cover fail the match,
            // so it cannot overwrite the placeholder.
            coverView.setTag(null);
            coverView.setImageResource(R.mipmap.plugin_camera_no_pictures);
        }
    }
}
