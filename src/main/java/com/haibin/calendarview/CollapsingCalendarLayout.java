package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour to CalendarLayout; only the attribute constructor used by layout inflation
 * exists.
 */
public class CollapsingCalendarLayout extends CalendarLayout {

    /**
     * Construct the CalendarLayout
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public CollapsingCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
