/* Stand-in for MPAndroidChart's IMarker (the library is not served): only what this app calls. */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;

/**
 * Drawn by a chart over the entry the user selected.
 */
public interface IMarker {

    /** Shows the entry; called before draw. */
    void refreshContent(Entry e);

    /** Draws the marker pointing at posX, posY of the chart. */
    void draw(Canvas canvas, float posX, float posY);
}
