/* Stand-in for the CalendarView library's MonthView (the library is not served): only what this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The weeks of one month, with the days of the neighbouring months that fill its first and last
 * week. Subclasses draw the cells through the three hooks.
 */
public class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    @Override
    void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // The scheme is drawn under a selection only when onDrawSelected asks for it.
        boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, hasScheme);
        if (hasScheme && drawScheme) {
            onDrawScheme(canvas, calendar, x, y);
        }
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }

    /** Draws the selection; returns whether the scheme is drawn as well. */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return drawDefaultSelected(canvas, x, y);
    }

    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        drawDefaultScheme(canvas, x, y);
    }

    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        drawDefaultText(canvas, calendar, x, y, isSelected);
    }
}
