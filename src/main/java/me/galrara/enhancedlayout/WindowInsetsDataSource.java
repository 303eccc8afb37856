package me.galrara.enhancedlayout;

import androidx.core.view.WindowInsetsCompat;

/**
 * Indicates the implementation can provide a window insets data.
 *
 */
public interface WindowInsetsDataSource {

    /**
     * Provides the window insets data for caller.
     *
     * @return data object wraps window insets data.
     */
    WindowInsetsCompat getWindowInsets();
}
