/*
 * Replacement for util.Bimp (photo-picker helper outside the app's own package), written from the app's
 * calls (activity/AlbumActivity, activity/GalleryActivity).
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * The pictures picked so far, shared by the picker screens.
 */
public class Bimp {
    /** Longest side, in px, of a picture decoded by revisionImageSize. */
    private static final int MAX_SIDE = 1000;
    private static final Bimp INSTANCE = new Bimp();

    public int max = 0;
    public ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    private Bimp() {
    }

    public static Bimp getInstanse() {
        return INSTANCE;
    }

    /**
     * Decodes the picture at path, halved as often as needed for both sides to fit MAX_SIDE;
     * null if it cannot be decoded.
     */
    public static Bitmap revisionImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
