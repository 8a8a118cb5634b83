/*
 * Replacement for util.ImageBucket (photo-picker helper outside the app's own package), written from the
 * app's calls (activity/AlbumActivity).
 */
package util;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder: its name and its pictures (always an ArrayList).
 */
public class ImageBucket {
    public String bucketName = null;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
