/* Stand-in for MPAndroidChart's RadarChart (the library is not served): only what this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import java.util.Arrays;
import java.util.List;

/**
 * A web of five rings with one spoke per entry position, clockwise from the top, each labelled
 * by the x axis formatter with its position; each data set is a polygon on it, its radius
 * running over the y axis range. A touch selects the nearest spoke.
 */
public class RadarChart extends Chart<RadarData> {

    private final YAxis mYAxis = new YAxis();
    private int mHighlightIndex = -1;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private int mCount;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        mCount = 0;
        for (RadarDataSet set : mData.getDataSets()) {
            mCount = Math.max(mCount, set.getValues().size());
        }
        float min = mYAxis.getAxisMinimum(Math.min(0, mData.getYMin()));
        float max = mYAxis.getAxisMaximum(mData.getYMax());
        if (max <= min) {
            max = min + 1;
        }
        float textSize = mTextPaint.getTextSize();
        mCenterX = getWidth() / 2f;
        mCenterY = getHeight() / 2f;
        mRadius = Math.min(mCenterX, mCenterY) - 2 * textSize;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(GRID_COLOR);
        // This stub always draws five rings; MPAndroidChart draws one ring per y axis label.
        for (int ring = 1; ring <= 5; ring++) {
            float[] radii = new float[mCount];
            Arrays.fill(radii, mRadius * ring / 5);
            canvas.drawPath(createPolygon(radii), mPaint);
        }
        for (int i = 0; i < mCount; i++) {
            canvas.drawLine(mCenterX, mCenterY, getX(i, mRadius), getY(i, mRadius), mPaint);
            drawText(canvas, mXAxis.getValueFormatter().getAxisLabel(i, mXAxis),
                    getX(i, mRadius + textSize), getY(i, mRadius + textSize) + textSize / 3,
                    Paint.Align.CENTER);
        }

        for (RadarDataSet set : mData.getDataSets()) {
            List<RadarEntry> values = set.getValues();
            float[] radii = new float[values.size()];
            for (int i = 0; i < radii.length; i++) {
                radii[i] = (values.get(i).getY() - min) / (max - min) * mRadius * mPhaseY;
            }
            Path polygon = createPolygon(radii);
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(polygon, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            canvas.drawPath(polygon, mPaint);
            for (int i = 0; i < radii.length; i++) {
                if (set.isDrawValuesEnabled()) {
                    drawText(canvas, set.getValueFormatter().getFormattedValue(values.get(i).getY()),
                            getX(i, radii[i]), getY(i, radii[i]), Paint.Align.CENTER);
                }
                if (mHighlight != null && i == mHighlightIndex) {
                    drawHighlight(canvas, set, getX(i, radii[i]), getY(i, radii[i]));
                }
            }
        }
    }

    /**
     * Here a touch selects by angle alone, even outside the web, and the first set with an entry
     * on that spoke wins; MPAndroidChart ignores touches beyond the radius, picks the set whose
     * point lies nearest, and by default turns the chart when it is dragged.
     */
    @Override
    protected Entry getEntryAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX)) + 90;
        float slice = 360f / Math.max(mCount, 1);
        mHighlightIndex = (int) Math.round((angle + 360) % 360 / slice) % Math.max(mCount, 1);
        for (RadarDataSet set : mData.getDataSets()) {
            if (mHighlightIndex < set.getValues().size()) {
                return set.getValues().get(mHighlightIndex);
            }
        }
        return null;
    }

    private void drawHighlight(Canvas canvas, RadarDataSet set, float x, float y) {
        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(set.getColor());
        if (set.isDrawHighlightIndicatorsEnabled()) {
            canvas.drawLine(mCenterX, mCenterY, x, y, mPaint);
        }
        if (set.isDrawHighlightCircleEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, dp(4), mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            canvas.drawCircle(x, y, dp(4), mPaint);
        }
    }

    /** The closed path through the corners at the given radii, one per spoke. */
    private Path createPolygon(float[] radii) {
        Path path = new Path();
        for (int i = 0; i < radii.length; i++) {
            if (i == 0) {
                path.moveTo(getX(i, radii[i]), getY(i, radii[i]));
            } else {
                path.lineTo(getX(i, radii[i]), getY(i, radii[i]));
            }
        }
        path.close();
        return path;
    }

    private float getX(int index, float radius) {
        return mCenterX + radius * (float) Math.cos(getAngle(index));
    }

    private float getY(int index, float radius) {
        return mCenterY + radius * (float) Math.sin(getAngle(index));
    }

    private double getAngle(int index) {
        return Math.toRadians(-90 + 360.0 * index / mCount);
    }
}
