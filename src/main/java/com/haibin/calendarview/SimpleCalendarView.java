/*
 * CalendarView subclass exposing the context-only and context-plus-attributes constructors, both
 * of which pass straight to the parent.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleCalendarView extends CalendarView {

    public SimpleCalendarView(Context context) {
        super(context);
    }

    public SimpleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoSelectEnabled(boolean autoSelectEnabled) {
        // sorry, this feature is not implemented yet
    }
}
