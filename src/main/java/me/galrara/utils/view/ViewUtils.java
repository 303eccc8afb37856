/*
 * Reads and writes a view's padding as a Rect. From API 17 on, its left and right fields hold
 * start and end padding; on older versions they hold plain left and right padding.
 */
package me.galrara.utils.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewUtils {

    private ViewUtils() {}

    /**
     * 获取 View 的内间距
     */
    public static Rect getViewPadding(@NonNull View v) {
        int start, end;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            start = v.getPaddingStart();
            end = v.getPaddingEnd();
        } else {
            start = v.getPaddingLeft();
            end = v.getPaddingRight();
        }

        int top = v.getPaddingTop();
        int bottom = v.getPaddingBottom();

        return new Rect(start, top, end, bottom);
    }

    /**
     * 设置 View 的内间距
     */
    public static void setViewPadding(@NonNull View v, @NonNull Rect padding) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The Rect's left and right are applied as start and end, matching what getViewPadding
            // returns, so reading and then writing back keeps the same padding.
            v.setPaddingRelative(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            v.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }
}
