package me.galrara.utils.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

public class ViewHelper {

    /**
     * 检查 View {@code v} 是否被设置了 TouchDelegate
     */
    public static boolean hasSetViewTouchRectByDelegate(@NonNull View v) {
        ViewParent parent = v.getParent();
        // This only tells whether the parent has any delegate. A parent holds one, so it may have
        // been set for a sibling.
        return (parent instanceof View && ((View) parent).getTouchDelegate() != null);
    }

    /**
     * 通过 TouchDelegate 设置 {@code v} 的触摸区域
     *
     * @param v    View
     * @param rect 触摸区域
     */
    public static void setViewTouchRectByDelegate(@NonNull final View v, Rect rect) {
        final ViewParent parent = v.getParent();
        if (parent instanceof View) {
            // This replaces any delegate the parent already had, even one set for another child.
            // rect is in parent coordinates.
            final TouchDelegate touchDelegate = new TouchDelegate(rect, v);
            ((View) parent).setTouchDelegate(touchDelegate);
        }
    }

    /**
     * 通过 TouchDelegate 设置 {@code v} 的触摸区域
     *
     * @param v      View
     * @param left   左侧扩展
     * @param top    上侧扩展
     * @param right  右侧扩展
     * @param bottom 下侧扩展
     */
    public static void setViewTouchRectByDelegate(@NonNull final View v, int left, int top, int right, int bottom) {
        final Rect rect = new Rect();
        // The hit rect is in parent coordinates and is only meaningful after layout. A hit rect of
        // (10, 10, 50, 50) with every extension 8 becomes (2, 2, 58, 58).
        v.getHitRect(rect);
        rect.left -= left;
        rect.top -= top;
        rect.right += right;
        rect.bottom += bottom;

        setViewTouchRectByDelegate(v, rect);
    }

    public static void unsetViewTouchRectByDelegate(@NonNull final View v) {
        final ViewParent parent = v.getParent();
        // This clears the parent's delegate whether or not it was set for v.
        if (parent instanceof View) {
            ((View) parent).setTouchDelegate(null);
        }
    }

    /**
     * 拦截指定 View 元素的焦点
     */
    public static void setFocusInterceptor(@NonNull View v) {
        // Being focusable in touch mode lets v take focus that would otherwise go to another view.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
    }
}
