/*
 * Shared drawing logic for month and week calendar cells. Owners call drawSelector, drawScheme and
 * drawText with a cell's top-left corner. Each call first recomputes a square box centred in the
 * cell, sized from the selected-text paint's glyph bounds. The selector is a rounded rectangle
 * filling that box, the scheme mark is a small dot near its bottom, and the day number sits near
 * its top. Paints and cell sizes are read from the owning BaseView at draw time.
 */
package com.haibin.calendarview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import me.galrara.utils.DisplayMetricsUtils;

class MonthWeekViewDelegate {

    /**
     * Scratch state: computePaintBounds overwrites both rectangles on every call, so their values
     * only hold until the next draw call.
     */
    private final RectF mRectF = new RectF();
    private final Rect mRect = new Rect();
    private float mSchemeRadius;

    private final BaseView mView;

    private Paint mSchemePaint = new Paint();

    public MonthWeekViewDelegate(BaseView view) {
        mView = view;
        // Dot radius for scheme marks: 2dp converted to pixels for the view's display density.
        mSchemeRadius = DisplayMetricsUtils.dip2px(mView.getContext(), 2.0f);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setTextAlign(Paint.Align.CENTER);
        mSchemePaint.setColor(Color.RED);
    }

    public void prepareDraw() {

    }

    public boolean drawSelector(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        computePaintBounds(x, y);
        // The box side is twice hw, so a corner radius of hw/1.5 is two thirds of half the side,
        // which rounds the square without turning it into a circle.
        float hw = Math.max(mRect.width(), mRect.height());
        canvas.drawRoundRect(mRectF, hw / 1.5f, hw / 1.5f, mView.mSelectedPaint);
        return true;
    }

    private void computePaintBounds(int x, int y) {
        // The end index 1 is exclusive, so only "2" is measured and the box has the same size for
        // every day number.
        mView.mSelectTextPaint.getTextBounds("28", 0, 1, mRect);
        float hw = Math.max(mRect.width(), mRect.height()) * 2;
        // Example: a 100x80 cell and a 10x14 glyph give a 28-pixel box, inset 36 horizontally and
        // 26 vertically. A cell smaller than the box gives negative padding, and inset then
        // enlarges the rectangle.
        float paddingW = (mView.mItemWidth - hw) / 2;
        float paddingH = (mView.mItemHeight - hw) / 2;
        mRectF.set(x, y, x + mView.mItemWidth, y + mView.mItemHeight);
        mRectF.inset(paddingW, paddingH);
    }

    public void drawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        computePaintBounds(x, y);
        // With a 28-pixel box and a 14-pixel glyph, paddingH is (28 - 17.5) / 2 = 5.25, so the dot
        // centre sits 22.75 pixels below the box top.
        float paddingH = (mRectF.height() - mRect.height() * 1.25f) / 2;
        float cx = mRectF.centerX();
        float cy = mRectF.bottom - paddingH;
        canvas.drawCircle(cx, cy, mSchemeRadius, mView.mSchemePaint);
    }

    public void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        computePaintBounds(x, y);
        String text = String.valueOf(calendar.getDay());
        float cx = mRectF.centerX();
        // The baseline sits 1.25 glyph heights below the box top (17.5 pixels for a 14-pixel
        // glyph), which keeps it above the scheme dot.
        float cy = mRectF.top + mRect.height() * 1.25f;
        canvas.drawText(text, cx, cy, getTextPaint(calendar, isSelected));
    }

    /**
     * Selection wins. Unselected current-month days use mSchemeTextPaint whether or not they have
     * a scheme, and days from other months use the other-month paint.
     */
    private Paint getTextPaint(Calendar calendar, boolean isSelected) {
        Paint textPaint;
        if (isSelected) {
            textPaint = mView.mSelectTextPaint;
        } else if (calendar.isCurrentMonth()) {
            textPaint = mView.mSchemeTextPaint;
        } else {
            textPaint = mView.mOtherMonthTextPaint;
        }
        return textPaint;
    }


}
