/* Stand-in for the CalendarView library's CalendarLayout (the library is not served): only what this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stacks the calendar view over the content below it. Switching between month and week is done
 * by the CalendarView itself, with a vertical fling.
 */
public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
