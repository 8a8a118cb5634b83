/*
 * Replacement for util.ImageItem (photo-picker helper outside the app's own package), written from the
 * app's calls (activity/AlbumActivity, activity/AdviseActivity, activity/GalleryActivity).
 */
package util;

import android.graphics.Bitmap;

/**
 * One picture on the device.
 */
public class ImageItem {
    /** Path of a thumbnail file, or null when there is none (the full image is used then). */
    public String thumbnailPath = null;
    public String imagePath = null;
    private Bitmap bitmap = null;

    public String getImagePath() {
        return imagePath;
    }

    /** The picture decoded at a reduced size on first use (see Bimp.revisionImageSize). */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = Bimp.revisionImageSize(imagePath);
        }
        return bitmap;
    }
}
