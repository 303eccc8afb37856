/* Stand-in for MPAndroidChart's BarChart (the library is not served): only what this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Bars centred on their x, from 0 to their value, with the value above when the set draws values.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return mData;
    }

    /**
     * This stub always pads the x range by half a bar width at each end; MPAndroidChart does so
     * only after setFitBars(true).
     */
    @Override
    protected float getXOffset() {
        return mData.getBarWidth() / 2;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        float base = getPixelY(Math.max(mYMin, Math.min(0, mYMax)));
        mPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            for (BarEntry e : set.getValues()) {
                float top = getPixelY(e.getY() * mPhaseY);
                canvas.drawRect(getPixelX(e.getX() - half), Math.min(top, base),
                        getPixelX(e.getX() + half), Math.max(top, base), mPaint);
                if (set.isDrawValuesEnabled()) {
                    drawText(canvas, set.getValueFormatter().getBarLabel(e), getPixelX(e.getX()),
                            Math.min(top, base) - dp(4), Paint.Align.CENTER);
                }
            }
        }
    }
}
