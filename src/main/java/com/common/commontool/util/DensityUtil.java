/*
 * Scales dp by the display density and adds 0.5 before the int cast to round. For example, 7 dp at
 * 1.5 gives 10.5 + 0.5 = 11.
 */
package com.common.commontool.util;

import android.content.Context;

/**
 * Unit conversion helpers.
 */
public class DensityUtil {

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public static int dpTopx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
