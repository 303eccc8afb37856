package me.galrara.enhancedlayout;

import android.graphics.Rect;

/**
 * Interface definition for a callback that will be called when insets change.
 */
public interface OnInsetsCallback {
    /**
     * Receives the new insets, one value per side in the Rect.
     */
    void onInsetsChanged(Rect insets);
}
