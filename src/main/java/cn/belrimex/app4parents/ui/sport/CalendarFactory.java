/*
 * Turns an exercise completion series into calendar marks keyed by date string, for a calendar
 * view to display. create always wraps the application context, so a factory can outlive the
 * screen that made it. createSchemes pairs the dates and completion lists by index and builds one
 * green mark for a nonzero completion or one red mark for zero.
 */
package cn.belrimex.app4parents.ui.sport;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.ExerciseCompletionSeries;

import com.haibin.calendarview.Calendar;

import java.util.HashMap;
import java.util.Map;

import me.galrara.utils.calendar.CalendarUtils;

public class CalendarFactory {

    private final Context mContext;

    /**
     * Holding the application context rather than the caller's context avoids keeping an activity
     * alive through a stored factory.
     */
    public static CalendarFactory create(Context context) {
        return new CalendarFactory(context.getApplicationContext());
    }

    private CalendarFactory(Context context) {
        mContext = context;
    }

    public Map<String, Calendar> createSchemes(ExerciseCompletionSeries series) {
        Map<String, Calendar> schemes = new HashMap<>();

        // A missing dates or completion list yields an empty map rather than an exception.
        if (series.dates == null || series.completion == null) {
            return schemes;
        }

        // Using the shorter length ignores any extra entries. For example, 5 dates and 3
        // completions give 3 marks.
        int maxCount = Math.min(series.dates.size(), series.completion.size());
        for (int i = 0; i < maxCount; i++) {
            final long date = series.dates.get(i);
            java.util.Calendar c = CalendarUtils.getCalendar(mContext);
            c.setTimeInMillis(date);

            final int year = c.get(java.util.Calendar.YEAR);
            final int month = c.get(java.util.Calendar.MONTH);
            final int day = c.get(java.util.Calendar.DATE);
            final int completion = series.completion.get(i);

            Calendar calendar = new Calendar();
            calendar.setYear(year);
            // java.util.Calendar months count from zero, so a March timestamp reads 2 here and is
            // stored as 3.
            calendar.setMonth(month + 1);
            calendar.setDay(day);
            calendar.setScheme(String.valueOf(completion));
            if (completion != 0) {
                calendar.setSchemeColor(ContextCompat.getColor(mContext, R.color.green_dark));
            } else {
                calendar.setSchemeColor(ContextCompat.getColor(mContext, R.color.lighter_red));
            }

            // If two entries produce the same key string, the later index overwrites the earlier
            // one.
            schemes.put(calendar.toString(), calendar);
        }

        return schemes;
    }

}
