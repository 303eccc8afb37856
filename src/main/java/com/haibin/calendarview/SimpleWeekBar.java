/*
 * Week header bar that inflates a week-bar layout of TextView children and labels each with a
 * short weekday name ordered from the given week start. Selection is tracked by child index,
 * clearing the previous child before marking the one for the new date.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import me.galrara.utils.calendar.CalendarUtils;

public class SimpleWeekBar extends WeekBar {

    /**
     * Starts at 0, so the first selection clears child 0.
     */
    private int mPreSelectedIndex;

    public SimpleWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(cn.belrimex.app4parents.R.layout.simple_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        getChildAt(mPreSelectedIndex).setSelected(false);
        int index = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(index).setSelected(true);
        mPreSelectedIndex = index;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        Context context = getContext();
        String[] weekdayStrings = CalendarUtils.getShortWeekdayStringArray(context, true);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setText(getWeekdayString(i, weekStart, weekdayStrings));
        }
    }

    /**
     * Reads weekdayStrings as Sunday-first. A Sunday start uses the index directly, and a Monday
     * start wraps column 6 to entry 0. Any other value is handled as a Saturday start, so column 0
     * reads entry 6.
     */
    private CharSequence getWeekdayString(int index, int weekStart, String[] weekdayStrings) {
        if (weekStart == java.util.Calendar.SUNDAY) {
            return weekdayStrings[index];
        } else if (weekStart == java.util.Calendar.MONDAY) {
            return weekdayStrings[index == 6 ? 0 : index + 1];
        } else {
            return weekdayStrings[index == 0 ? 6 : index - 1];
        }
    }

}
