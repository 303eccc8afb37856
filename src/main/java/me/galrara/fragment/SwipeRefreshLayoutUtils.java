/*
 * Colors a SwipeRefreshLayout's progress spinner with the colorAccent theme value from the
 * layout's own context, passing black to ThemeUtils as the fallback.
 */
package me.galrara.fragment;

import android.graphics.Color;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import me.galrara.utils.app.ThemeUtils;

public class SwipeRefreshLayoutUtils {

    public static void applyAccentColor(SwipeRefreshLayout refreshLayout) {
        final int colorAccent = ThemeUtils.getColor(
                refreshLayout.getContext(), R.attr.colorAccent, Color.BLACK);
        refreshLayout.setColorSchemeColors(colorAccent);
    }
}
