/*
 * Single-row week view that forwards every cell-drawing hook to a MonthWeekViewDelegate, sharing
 * the month view's drawing. The week hooks give only an x offset, so y is passed as 0 and each
 * cell is measured from the top of the view.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public class SimpleWeekView extends WeekView {

    /**
     * Created after the WeekView constructor has run, so the delegate can use this view's context.
     */
    private MonthWeekViewDelegate mDelegate = new MonthWeekViewDelegate(this);

    public SimpleWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        mDelegate.prepareDraw();
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        return mDelegate.drawSelector(canvas, calendar, x, 0, hasScheme);

    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        mDelegate.drawScheme(canvas, calendar, x, 0);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        mDelegate.drawText(canvas, calendar, x, 0, hasScheme, isSelected);
    }

}
