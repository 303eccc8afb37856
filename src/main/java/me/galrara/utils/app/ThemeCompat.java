/*
 * Reads list, color and action bar values from the context's theme, each with a fallback when the
 * theme leaves the attribute undefined. The drawable getters delegate to ThemeUtils.getDrawable
 * without a default resource, so they return null when unresolved, while the sizes are read
 * directly from a TypedArray.
 */
package me.galrara.utils.app;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeCompat {

    private static final String TAG = "ThemeCompat";

    /** Divider height from the theme, falling back to divider_size_sharpen */
    public static int getListDividerHeight(Context context) {
        final Resources res = context.getResources();
        // The fallback is resolved first so it can be passed as the default to
        // getDimensionPixelOffset.
        final int defaultHeight = res.getDimensionPixelOffset(R.dimen.divider_size_sharpen);
        final int[] attrs = new int[]{
                android.R.attr.dividerHeight
        };

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // Offset conversion truncates, so a theme value of 1.5px yields 1.
        final int dividerHeight = ta.getDimensionPixelOffset(0, defaultHeight);
        ta.recycle();

        return dividerHeight;
    }

    public static Drawable getListDividerDrawable(Context context) {
        return ThemeUtils.getDrawable(context, android.R.attr.listDivider);
    }

    public static Drawable getListSelectorDrawable(Context context) {
        return ThemeUtils.getDrawable(context, android.R.attr.listSelector);
    }

    public static int getColorAccent(Context context) {
        // White is returned when the theme defines no colorAccent.
        int defaultColor = context.getResources().getColor(android.R.color.white);
        return ThemeUtils.getColor(context, R.attr.colorAccent, defaultColor);
    }

    public static int getColorPrimary(Context context) {
        int defaultColor = context.getResources().getColor(android.R.color.white);
        return ThemeUtils.getColor(context, R.attr.colorPrimary, defaultColor);
    }

    public static int getActionBarSize(Context context) {
        final int[] attrs = new int[]{
                R.attr.actionBarSize
        };

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // A theme without actionBarSize yields 0 rather than throwing.
        final int abSize = ta.getDimensionPixelOffset(0, 0);
        ta.recycle();

        return abSize;
    }

    public static Drawable getActionBarShadow(Context context) {
        return ThemeUtils.getDrawable(context, android.R.attr.windowContentOverlay);
    }

}
