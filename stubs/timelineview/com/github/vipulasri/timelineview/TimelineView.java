/* Stand-in for vipulasri's Timeline-View TimelineView (the library is not served): only what this app calls. */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of a vertical timeline: a round marker with a line above it (to the previous row) and
 * a line below it (to the next row). The first row has no line above, the last none below.
 */
public class TimelineView extends View {

    private static final int NORMAL = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLY_ONE = 3;

    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMarkerSize;
    private int mMarkerPaddingTop;
    private boolean mShowStartLine = true;
    private boolean mShowEndLine = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMarkerSize = Math.round(16 * density);
        mMarkerPaint.setColor(Color.GRAY);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(2 * density);
    }

    /**
     * The line type of the row at position among totalSize rows, for initLine.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLY_ONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        mShowStartLine = viewType == NORMAL || viewType == END;
        mShowEndLine = viewType == NORMAL || viewType == BEGIN;
        invalidate();
    }

    public void setMarkerColor(int color) {
        mMarkerPaint.setColor(color);
        invalidate();
    }

    public int getMarkerSize() {
        return mMarkerSize;
    }

    public int getMarkerPaddingTop() {
        return mMarkerPaddingTop;
    }

    /** The marker's top edge, measured from the view's top. */
    public void setMarkerPaddingTop(int markerPaddingTop) {
        mMarkerPaddingTop = markerPaddingTop;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mMarkerSize + getPaddingLeft() + getPaddingRight();
        int height = mMarkerSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float markerTop = getPaddingTop() + mMarkerPaddingTop;
        float markerBottom = markerTop + mMarkerSize;
        if (mShowStartLine) {
            canvas.drawLine(centerX, 0, centerX, markerTop, mLinePaint);
        }
        if (mShowEndLine) {
            canvas.drawLine(centerX, markerBottom, centerX, getHeight(), mLinePaint);
        }
        canvas.drawCircle(centerX, markerTop + mMarkerSize / 2f, mMarkerSize / 2f, mMarkerPaint);
    }
}
