/* Stand-in for MPAndroidChart's AxisBase (the library is not served): only what this app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * An axis: whether it shows, its range limits, and where and how its labels go.
 */
public abstract class AxisBase {

    private ValueFormatter mFormatter = new DefaultAxisValueFormatter(0);
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mEnabled = true;
    private float mGranularity;
    private float mMinimum = Float.NaN;
    private float mMaximum = Float.NaN;

    public void setValueFormatter(ValueFormatter formatter) {
        mFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mFormatter;
    }

    /** At most count labels; with force exactly count, spread evenly over the range. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setAxisMinimum(float min) {
        mMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mMaximum = max;
    }

    /** The fixed minimum, or the given one from the data. */
    public float getAxisMinimum(float dataMin) {
        return Float.isNaN(mMinimum) ? dataMin : mMinimum;
    }

    public float getAxisMaximum(float dataMax) {
        return Float.isNaN(mMaximum) ? dataMax : mMaximum;
    }

    /**
     * The label values within min..max: multiples of a round step (1, 2, 5 times a power of ten)
     * that gives about the label count, e.g. 3, 6, ... 30 for 10 labels over 0.6..31.4.
     */
    public float[] computeLabels(float min, float max) {
        float range = max - min;
        if (mLabelCount <= 0 || !(range > 0) || Float.isInfinite(range)) {
            return new float[0];
        }
        if (mForceLabels) {
            float[] labels = new float[mLabelCount];
            float step = mLabelCount > 1 ? range / (mLabelCount - 1) : 0;
            for (int i = 0; i < mLabelCount; i++) {
                labels[i] = min + i * step;
            }
            return labels;
        }
        double raw = range / mLabelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.round(raw / magnitude) * magnitude;
        if (step / magnitude > 5) {
            step = 10 * magnitude;
        }
        step = Math.max(step, mGranularity);
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] labels = new float[Math.max(n, 0)];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (float) (first + i * step);
        }
        return labels;
    }
}
