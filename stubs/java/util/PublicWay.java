/*
 * Replacement for util.PublicWay (photo-picker helper outside the app's own package), written from the
 * app's calls (activity/AlbumActivity, activity/GalleryActivity).
 */
package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker-wide settings: the most pictures one may pick, and the open picker screens.
 */
public class PublicWay {
    private static final PublicWay INSTANCE = new PublicWay();

    /** Most pictures that may be picked (the picker's own message says 5). */
    public int num = 5;
    private final List<Activity> mActivityList = new ArrayList<Activity>();

    private PublicWay() {
    }

    public static PublicWay getInstance() {
        return INSTANCE;
    }

    public void addList(Activity activity) {
        mActivityList.add(activity);
    }

    public void remove(Activity activity) {
        mActivityList.remove(activity);
    }
}
