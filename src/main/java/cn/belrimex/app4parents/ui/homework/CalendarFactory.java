/*
 * Turns an ExerciseCompletionSeries into calendar-view scheme markers, one per dated completion
 * value. Each marker is keyed by its toString and colored green for a value of exactly 100, red
 * otherwise.
 */
package cn.belrimex.app4parents.ui.homework;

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
     * Keeps the application context, so the factory does not hold on to an Activity.
     */
    public static CalendarFactory create(Context context) {
        return new CalendarFactory(context.getApplicationContext());
    }

    private CalendarFactory(Context context) {
        mContext = context;
    }

    /**
     * Returns an empty map when either list is null. Otherwise it pairs dates and completions by
     * index up to the shorter list, so 3 dates with 2 values give at most 2 markers. The Calendar
     * class from java.util is zero-based for months, hence the +1: January (0) becomes 1. A
     * completion of 99 is red. Entries with equal toString keys overwrite earlier ones.
     */
    public Map<String, Calendar> createSchemes(ExerciseCompletionSeries exercise) {
        Map<String, Calendar> schemes = new HashMap<>();

        if(exercise.dates == null || exercise.completion == null) {
            return schemes;
        }

        int size = Math.min(exercise.dates.size(), exercise.completion.size());
        for(int i = 0; i<size; i++) {
            long time = exercise.dates.get(i).longValue();
            java.util.Calendar c = CalendarUtils.getCalendar(mContext);
            c.setTimeInMillis(time);
            int year = c.get(java.util.Calendar.YEAR);
            int month = c.get(java.util.Calendar.MONTH);
            int day = c.get(java.util.Calendar.DAY_OF_MONTH);
            int completion = exercise.completion.get(i);

            Calendar scheme = new Calendar();
            scheme.setYear(year);
            scheme.setMonth(month + 1);
            scheme.setDay(day);
            scheme.setScheme(String.valueOf(completion));
            if(completion == 100) {
                scheme.setSchemeColor(ContextCompat.getColor(mContext, R.color.green_dark));
            } else {
                scheme.setSchemeColor(ContextCompat.getColor(mContext, R.color.lighter_red));
            }
            schemes.put(scheme.toString(), scheme);
        }

        return schemes;
    }
}
