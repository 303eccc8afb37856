/* Stand-in for MPAndroidChart's LineRadarDataSet (the library is not served): only what this app calls. */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Line width and the fill under the line, shared by line and radar data sets.
 */
public abstract class LineRadarDataSet<E extends Entry> extends DataSet<E> {

    private float mLineWidth = 2.5f;
    private boolean mDrawFilled;
    private int mFillColor = 0xFF8CEAFF;
    private int mFillAlpha = 85;
    private boolean mDrawHighlightIndicators = true;

    public LineRadarDataSet(List<E> values, String label) {
        super(values, label);
    }

    /** Width of the line in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    /** Alpha of the fill, 0 to 255. */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    /** Whether a line is drawn to the selected value. */
    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return mDrawHighlightIndicators;
    }
}
