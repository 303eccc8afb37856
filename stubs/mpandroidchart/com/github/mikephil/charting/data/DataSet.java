/* Stand-in for MPAndroidChart's DataSet (the library is not served): only what this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries drawn in one colour.
 */
public abstract class DataSet<E extends Entry> {

    private final List<E> mValues;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private ValueFormatter mValueFormatter;
    private boolean mDrawValues = true;

    public DataSet(List<E> values, String label) {
        mValues = values != null ? values : new ArrayList<>();
        mLabel = label;
    }

    public List<E> getValues() {
        return mValues;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        // When no formatter is set, this stub returns a new zero-decimal formatter on each call;
        // MPAndroidChart returns a shared one-decimal default.
        return mValueFormatter != null ? mValueFormatter : new DefaultValueFormatter(0);
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
