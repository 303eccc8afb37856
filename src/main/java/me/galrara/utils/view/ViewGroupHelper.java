/*
 * Measures a child on a ViewGroup's behalf. Each method turns the parent's measure specs into
 * child specs with ViewGroup.getChildMeasureSpec and then calls measure on the child. The plain
 * method first takes away the parent's padding. The margin variant also takes away the child's
 * margins and the space already used.
 */
package me.galrara.utils.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

import androidx.annotation.NonNull;

/**
 * ViewGroup 操作辅助类
 */
public class ViewGroupHelper {

    /**
     * 调用子 View 的 {@link View#measure(int, int)} 用于测量
     */
    public static void measureChild(@NonNull ViewGroup parent, @NonNull View child,
                                    int parentWidthSpec, int parentHeightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // A child without LayoutParams is measured as MATCH_PARENT wide and WRAP_CONTENT high,
            // and this default is not stored on the child.
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // With an EXACTLY 300 width spec, padding of 10 and 10, and MATCH_PARENT width, the child
        // gets EXACTLY 280.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(parentWidthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), lp.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(parentHeightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), lp.height);

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 调用子 View 的 {@link View#measure(int, int)} 用于测量，注意若 {@code child} 的 {@link LayoutParams}
     * 不是 {@link MarginLayoutParams} 的子类，则会抛出 {@link ClassCastException}
     */
    public static void measureChildWithMargins(@NonNull ViewGroup parent, @NonNull View child,
                                               int parentWidthMeasureSpec, int widthUsed,
                                               int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // widthUsed counts as space the child cannot take. For example, 300 minus padding 20,
        // margins 16 and widthUsed 64 leaves 200 for a MATCH_PARENT child.
        final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec,
                parent.getPaddingLeft() + parent.getPaddingRight()
                        + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec,
                parent.getPaddingTop() + parent.getPaddingBottom()
                        + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
