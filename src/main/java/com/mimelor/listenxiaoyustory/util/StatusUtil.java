/*
 * Wraps the version-dependent window calls for the status and navigation bars; each method checks
 * the API level itself, so callers can use them on any version.
 */
package com.mimelor.listenxiaoyustory.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类: status bar height, colours and drawing mode.
 */
public class StatusUtil {

    /**
     * Height of the system status bar in pixels, or 0 when the platform does not name one.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the name is unknown, which is why the dimension is read
        // only for a positive id.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Colours the status bar and the navigation bar (API 21+); on API 19-20 the status bar is
     * only made translucent, as those versions cannot colour it.
     */
    public static void setUseStatusBarColor(Activity activity, int statusColor, int navigationColor) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The bar colours only take effect while the window draws the system bar backgrounds,
            // and a translucent status flag would override the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
            window.setNavigationBarColor(navigationColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below API 19 the window is left unchanged.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * @param isLayoutFullScreen true draws the layout beneath the status bar
     * @param isDarkIcons        true asks for dark status bar icons (API 23+), for light pages
     */
    public static void setSystemStatus(Activity activity, boolean isLayoutFullScreen, boolean isDarkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // LAYOUT_STABLE keeps the content insets fixed as the bars show and hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isLayoutFullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (isDarkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // These flags replace any earlier system UI visibility, so each call must state both
        // options again.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
