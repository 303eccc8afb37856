/* Stand-in for MPAndroidChart's BarLineChartBase (the library is not served): only what this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * A chart on x and y axes: x labels below, value labels and grid lines on the left and right
 * axes, and the marker over the selected entry. The data is mapped on the left axis when it is
 * enabled, else on the right one; both label the same values.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>>
        extends Chart<T> {

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private IMarker mMarker;
    protected final RectF mContent = new RectF();
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /** Room left and right of the outermost entries, in x units. */
    protected abstract float getXOffset();

    /** Draws the data sets inside mContent. */
    protected abstract void drawData(Canvas canvas);

    protected float getPixelX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float getPixelY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        YAxis axis = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
        float space = (mData.getYMax() - mData.getYMin()) * 0.1f;
        mYMin = axis.getAxisMinimum(mData.getYMin() - space);
        mYMax = axis.getAxisMaximum(mData.getYMax() + space);
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
        mXMin = mData.getXMin() - getXOffset();
        mXMax = mData.getXMax() + getXOffset();
        if (mXMax <= mXMin) {
            mXMin -= 0.5f;
            mXMax += 0.5f;
        }
        float[] yLabels = axis.computeLabels(mYMin, mYMax);
        float[] xLabels = mXAxis.isEnabled() ? mXAxis.computeLabels(mXMin, mXMax) : new float[0];
        float textSize = mTextPaint.getTextSize();
        float pad = dp(8);
        mContent.set(pad + getLabelWidth(mAxisLeft, yLabels), pad + textSize / 2,
                getWidth() - pad - getLabelWidth(mAxisRight, yLabels),
                getHeight() - pad - (mXAxis.isEnabled() ? textSize + pad / 2 : 0));

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(GRID_COLOR);
        for (float value : yLabels) {
            float y = getPixelY(value);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            drawText(canvas, getLabel(mAxisLeft, value), mContent.left - pad / 2, y + textSize / 3,
                    Paint.Align.RIGHT);
            drawText(canvas, getLabel(mAxisRight, value), mContent.right + pad / 2,
                    y + textSize / 3, Paint.Align.LEFT);
        }
        // Only the x labels are drawn here, with no vertical grid lines, while MPAndroidChart's x
        // axis draws a grid line at each label by default.
        for (float value : xLabels) {
            drawText(canvas, getLabel(mXAxis, value), getPixelX(value), getHeight() - pad,
                    Paint.Align.CENTER);
        }
        drawData(canvas);
        if (mHighlight != null && mMarker != null) {
            mMarker.refreshContent(mHighlight);
            mMarker.draw(canvas, getPixelX(mHighlight.getX()),
                    getPixelY(mHighlight.getY() * mPhaseY));
        }
    }

    /**
     * The touch's y is ignored here: the entry nearest in pixel x wins, the first one on a tie,
     * however far away it is; MPAndroidChart also weighs the y distance and drops touches beyond a
     * maximum highlight distance.
     */
    @Override
    protected Entry getEntryAt(float x, float y) {
        Entry nearest = null;
        float distance = Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                float d = Math.abs(getPixelX(e.getX()) - x);
                if (d < distance) {
                    distance = d;
                    nearest = e;
                }
            }
        }
        return nearest;
    }

    private String getLabel(AxisBase axis, float value) {
        return axis.isEnabled() ? axis.getValueFormatter().getAxisLabel(value, axis) : null;
    }

    private float getLabelWidth(YAxis axis, float[] labels) {
        float width = 0;
        for (float value : labels) {
            String label = getLabel(axis, value);
            if (label != null) {
                width = Math.max(width, mTextPaint.measureText(label) + dp(4));
            }
        }
        return width;
    }
}
