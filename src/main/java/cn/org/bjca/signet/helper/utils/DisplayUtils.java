/*
 * Reads the screen size in pixels, and converts pixels to density-independent units, using the
 * context's display metrics.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtils {

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Divides by the density factor; for example, 300 px at density 2.0 gives 150 dp.
     */
    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
