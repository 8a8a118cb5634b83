/*
 * Replacement for util.DensityUtil (photo-picker helper outside the app's own package), written from the
 * app's calls (activity/AlbumActivity).
 */
package util;

import android.content.Context;

public class DensityUtil {

    /** dp to px, rounded: 80 dp at density 2 gives 160 px. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
