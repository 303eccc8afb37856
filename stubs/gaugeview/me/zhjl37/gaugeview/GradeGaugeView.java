/* Stand-in for GradeGaugeView (the library is not served): only what this app calls. */
package me.zhjl37.gaugeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A gauge of grades: an open arc split into one equal band per adapter item in the item's
 * colour and titled with it, a pointer at the current value within its band, and in the middle
 * the value, the label and the grade the value falls in. Items go from low to high values.
 */
public class GradeGaugeView extends View {

    private static final float START_ANGLE = 150;
    private static final float SWEEP_ANGLE = 240;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private Adapter mAdapter;
    private CharSequence mLabel;
    private float mCurrent;

    public GradeGaugeView(Context context) {
        this(context, null);
    }

    public GradeGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setLabel(CharSequence label) {
        mLabel = label;
        invalidate();
    }

    public void setCurrent(float value) {
        mCurrent = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float lineWidth = 12 * density;
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        float radius = Math.min(getWidth(), getHeight()) / 2f - lineWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mArcPaint.setStrokeWidth(lineWidth);
        mTextPaint.setTextSize(textSize);

        int count = mAdapter != null ? mAdapter.getCount() : 0;
        int grade = -1;
        float fraction = 0;
        for (int i = count - 1; i >= 0 && grade == -1; i--) {
            float min = mAdapter.getMinValue(i);
            float max = mAdapter.getMaxValue(i);
            if (mCurrent >= min || i == 0) {
                grade = i;
                float part = max > min ? (mCurrent - min) / (max - min) : 0;
                fraction = (i + Math.max(0, Math.min(1, part))) / count;
            }
        }

        mArcPaint.setColor(Color.LTGRAY);
        if (count == 0) {
            canvas.drawArc(mBounds, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        }
        float band = count > 0 ? SWEEP_ANGLE / count : 0;
        for (int i = 0; i < count; i++) {
            mArcPaint.setColor(mAdapter.getColor(i));
            canvas.drawArc(mBounds, START_ANGLE + i * band, band, false, mArcPaint);
            double angle = Math.toRadians(START_ANGLE + (i + 0.5) * band);
            float r = radius - lineWidth - textSize / 2;
            mTextPaint.setColor(Color.GRAY);
            drawText(canvas, mAdapter.getTitle(i), cx + r * (float) Math.cos(angle),
                    cy + r * (float) Math.sin(angle) + textSize / 3);
        }

        // pointer
        double angle = Math.toRadians(START_ANGLE + fraction * SWEEP_ANGLE);
        float px = cx + radius * (float) Math.cos(angle);
        float py = cy + radius * (float) Math.sin(angle);
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(Color.WHITE);
        canvas.drawCircle(px, py, lineWidth * 0.8f, mArcPaint);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * density);
        mArcPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(px, py, lineWidth * 0.8f, mArcPaint);

        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(textSize * 2.5f);
        drawText(canvas, String.format(Locale.getDefault(), "%.1f", mCurrent), cx, cy);
        mTextPaint.setTextSize(textSize);
        drawText(canvas, mLabel, cx, cy + textSize * 1.5f);
        if (grade != -1) {
            mTextPaint.setColor(mAdapter.getColor(grade));
            drawText(canvas, mAdapter.getTitle(grade), cx, cy + textSize * 3f);
        }
    }

    private void drawText(Canvas canvas, CharSequence text, float x, float y) {
        if (text != null) {
            canvas.drawText(text, 0, text.length(), x, y, mTextPaint);
        }
    }

    /**
     * The grades of the gauge, from low to high: title, value range and colour of each.
     */
    public abstract static class Adapter {

        public abstract int getCount();

        public abstract CharSequence getTitle(int position);

        public abstract float getMinValue(int position);

        public abstract float getMaxValue(int position);

        public abstract int getColor(int position);
    }
}
