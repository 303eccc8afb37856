package me.galrara.enhancedlayout;

import android.graphics.Rect;

/**
 * Provides the insets of a view.
 *
 */
public interface ViewInsetsDelegate {

    /**
     * Returns the insets of the view.
     *
     * @return the source data of view insets.
     */
    Rect getViewInsets();
}
