/*
 * Converts between pixels, dp and sp using the display metrics of the given context's resources,
 * read afresh on each call.
 */
package me.galrara.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Wrap system dimension actions
 */
@SuppressWarnings("unused")
public class DisplayMetricsUtils {
    private static final String TAG = "DisplayMetricsUtils";

    public static DisplayMetrics get(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getHeightInPx(Context context) {
        return get(context).heightPixels;
    }

    public static int getWidthInPx(Context context) {
        return get(context).widthPixels;
    }

    public static float getHeightInDp(Context context) {
        return px2dip(context, get(context).heightPixels);
    }

    public static float getWidthInDp(Context context) {
        return px2dip(context, get(context).widthPixels);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = get(context).density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28; negative values truncate toward zero.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2dip(Context context, int pxValue) {
        final float scale = get(context).density;
        // Not rounded: 1080 px at density 3 gives 360.0.
        return pxValue / scale;
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so sp results follow it.
        float scale = get(context).scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static float px2sp(Context context, int pxValue) {
        final float fontScale = get(context).scaledDensity;
        return pxValue / fontScale;
    }
}
