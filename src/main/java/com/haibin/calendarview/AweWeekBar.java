/*
 * Week header bar for the calendar view: it inflates a week-bar layout whose children are
 * TextViews, one per weekday column, and labels them in order from the given week start. When the
 * week start changes, a column whose date in the current week is today gets a localized today
 * label tinted with the theme's primary-dark color instead of a weekday name. Selection is tracked
 * by child index, so each date selection clears the previously selected child and marks the child
 * for the new date.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Date;

import me.galrara.utils.app.ThemeUtils;
import me.galrara.utils.calendar.CalendarUtils;

public class AweWeekBar extends WeekBar {

    /**
     * Index of the child last marked selected; it starts at 0, so the first selection clears child
     * 0.
     */
    private int mPreSelectedIndex;

    public AweWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(cn.belrimex.app4parents.R.layout.simple_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        // Clearing before setting keeps at most one child selected; if the index is unchanged the
        // same child is cleared and then reselected.
        getChildAt(mPreSelectedIndex).setSelected(false);
        int index = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(index).setSelected(true);
        mPreSelectedIndex = index;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        Context context = getContext();
        // c is a scratch calendar: on each pass its time is reset to the first day of the week and
        // then advanced by the column index.
        java.util.Calendar c = CalendarUtils.getCalendar(context);
        Date date = CalendarUtils.getStartDayOfThisWeek(context, c.getTime());
        String[] weekdayStrings = CalendarUtils.getShortWeekdayStringArray(context, true);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            c.setTime(date);
            c.add(java.util.Calendar.DAY_OF_MONTH, i);
            // Example: if the week begins on Monday and today is Wednesday, column 2 gets the
            // today label.
            if (CalendarUtils.isThisDay(context, c.getTime())) {
                CharSequence today = context.getText(cn.belrimex.app4parents.R.string.today);
                Spannable spannable = new SpannableString(today);
                // 设置字体颜色
                int color = ThemeUtils.getColor(context, R.attr.colorPrimaryDark,
                        ContextCompat.getColor(context, cn.belrimex.app4parents.R.color.abc_primary_text));
                spannable.setSpan(new ForegroundColorSpan(color),
                        0, today.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannable);
            } else {
                tv.setText(getWeekdayString(i, weekStart, weekdayStrings));
            }
        }
    }

    /**
     * Maps a column index to an entry of weekdayStrings, read as Sunday-first. A Sunday start uses
     * the index as is. A Monday start shifts by one and wraps, so column 6 reads entry 0. Any
     * other value is handled as a Saturday start, so column 0 reads entry 6 and column 3 reads
     * entry 2.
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
