/*
 * Installs an insets listener that, on each dispatch, swaps the view's top padding for the system
 * window top inset and keeps its other padding.
 */
package me.galrara.enhancedlayout;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class AutoFitsSystemWindows {

    public static void apply(final View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                AutoFitsSystemWindows.fitsSystemWindows(view, insets);
                // Passes the insets on without consuming them.
                return insets;
            }
        });
    }

    private static void fitsSystemWindows(View view, WindowInsetsCompat insets) {
        int left = view.getPaddingLeft();
        int right =view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        // Replaces the old top padding rather than adding to it: padding 10 with inset 63 gives
        // 63.
        int top = insets.getSystemWindowInsetTop();

        view.setPadding(left, top, right, bottom);
    }
}
