/*
 * Replacement for util.Res (photo-picker helper outside the app's own package), written from the app's
 * calls (activity/AlbumActivity, activity/GalleryActivity).
 */
package util;

import android.content.Context;

/**
 * Looks up the app's resources by name (0 when there is no such resource).
 */
public class Res {
    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static int getId(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getWidgetID(String name) {
        return getId(name, "id");
    }

    public static int getDrawableID(String name) {
        return getId(name, "drawable");
    }

    public static int getDimenID(String name) {
        return getId(name, "dimen");
    }

    public static String getString(String name) {
        return sContext.getString(getId(name, "string"));
    }
}
