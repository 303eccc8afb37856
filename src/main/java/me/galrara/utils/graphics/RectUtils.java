/*
 * Builds squares centred inside a given rectangle.
 */
package me.galrara.utils.graphics;

import android.graphics.Rect;

public class RectUtils {

    private static final String TAG = "RectUtils";

    public static Rect center(int left, int top, int right, int bottom) {
        Rect source = new Rect(left, top, right, bottom);
        // This is half the shorter side, rounded down: a 0,0,10,7 rect gives 3, centre 5,3, and
        // the square 2,0,8,6.
        int length = Math.min(source.width(), source.height()) / 2;
        int cx = source.centerX();
        int cy = source.centerY();
        return new Rect(cx - length, cy - length, cx + length, cy + length);
    }

    public static Rect center(Rect source) {
        return center(source.left, source.top, source.right, source.bottom);
    }
}
