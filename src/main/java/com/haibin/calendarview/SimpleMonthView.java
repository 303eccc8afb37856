/*
 * Month grid view that hands every cell-drawing hook to a MonthWeekViewDelegate bound to itself,
 * so month and week views draw the selector, scheme dot and day number the same way.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public class SimpleMonthView extends MonthView {

    /**
     * Field initialisers run after the MonthView constructor, so the delegate can already read
     * this view's context for its dot radius.
     */
    private MonthWeekViewDelegate mDelegate = new MonthWeekViewDelegate(this);

    public SimpleMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        mDelegate.prepareDraw();
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return mDelegate.drawSelector(canvas, calendar, x, y, hasScheme);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        mDelegate.drawScheme(canvas, calendar, x, y);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        mDelegate.drawText(canvas, calendar, x, y, hasScheme, isSelected);
    }
}
