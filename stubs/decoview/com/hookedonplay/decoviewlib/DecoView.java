/* Stand-in for DecoView (the library is not served): only what this app calls. */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Arcs on one circle, clockwise from the top, drawn in the order they were added: each covers
 * the share of its range that its position has reached. Events show the series or move one to a
 * new position after their delay, over their duration.
 */
public class DecoView extends View {

    private final List<Series> mSeries = new ArrayList<>();
    private final List<ValueAnimator> mAnimators = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /** Adds the arc and returns its index, which events name. */
    public int addSeries(SeriesItem item) {
        mSeries.add(new Series(item));
        invalidate();
        return mSeries.size() - 1;
    }

    public void addEvent(DecoEvent event) {
        mHandler.postDelayed(() -> execute(event), event.getDelay());
    }

    /** Drops pending events and puts every series back to its initial position and visibility. */
    public void executeReset() {
        cancelEvents();
        for (Series series : mSeries) {
            series.reset();
        }
        invalidate();
    }

    /** Removes every series and pending event. */
    public void deleteAll() {
        cancelEvents();
        mSeries.clear();
        invalidate();
    }

    private void cancelEvents() {
        mHandler.removeCallbacksAndMessages(null);
        for (ValueAnimator animator : mAnimators) {
            animator.cancel();
        }
        mAnimators.clear();
    }

    private void execute(DecoEvent event) {
        for (int i = 0; i < mSeries.size(); i++) {
            if (event.getIndex() != -1 && event.getIndex() != i) {
                continue;
            }
            Series series = mSeries.get(i);
            series.visible = event.isVisible();
            if (event.getEventType() == DecoEvent.EventType.EVENT_MOVE) {
                move(series, event.getEndPosition(), event.getDuration());
            }
        }
        invalidate();
    }

    private void move(Series series, float position, long duration) {
        if (duration <= 0) {
            series.position = position;
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(series.position, position);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            series.position = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimators.add(animator);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineWidth = 0;
        for (Series series : mSeries) {
            lineWidth = Math.max(lineWidth, series.item.getLineWidth());
        }
        float size = Math.min(getWidth(), getHeight()) - lineWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mBounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        for (Series series : mSeries) {
            SeriesItem item = series.item;
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range > 0 ? (series.position - item.getMinValue()) / range : 0;
            fraction = Math.max(0, Math.min(1, fraction));
            if (!series.visible || fraction == 0 && !item.showPointWhenEmpty()) {
                continue;
            }
            mPaint.setStrokeWidth(item.getLineWidth());
            mPaint.setStrokeCap(item.getRoundCap() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            mPaint.setColor(item.getColor());
            mPaint.setShader(null);
            if (item.getSecondaryColor() != item.getColor()) {
                SweepGradient gradient = new SweepGradient(cx, cy,
                        new int[]{item.getColor(), item.getSecondaryColor()},
                        new float[]{0, Math.max(fraction, 0.01f)});
                // Starts the gradient before the rounded cap of the arc's start, which it colours.
                float cap = item.getRoundCap()
                        ? (float) Math.toDegrees(item.getLineWidth() / size) : 0;
                Matrix matrix = new Matrix();
                matrix.setRotate(-90 - cap, cx, cy);
                gradient.setLocalMatrix(matrix);
                mPaint.setShader(gradient);
            }
            canvas.drawArc(mBounds, -90, Math.max(360 * fraction, 0.1f), false, mPaint);
        }
    }

    /** A series and where it is now. */
    private static class Series {
        final SeriesItem item;
        float position;
        boolean visible;

        Series(SeriesItem item) {
            this.item = item;
            reset();
        }

        void reset() {
            position = item.getInitialValue();
            visible = item.getInitialVisibility();
        }
    }
}
