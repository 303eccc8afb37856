/* Stand-in for the CalendarView library's WeekBar (the library is not served): only what this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * The row of weekday labels over the calendar. Week starts are java.util.Calendar day constants
 * (SUNDAY, MONDAY, SATURDAY).
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Shows the short weekday names from the week start; subclasses with their own labels override this. */
    protected void onWeekStartChange(int weekStart) {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setText(names[(weekStart - 1 + i) % 7 + 1]);
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** Column of the day's weekday, 0 being the week start. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        return (calendar.toJava().get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
    }
}
