/*
 * Gives callers the first day of a date's week without their holding a Context; create is the only
 * way to build one, and it keeps the application context.
 */
package cn.belrimex.app4parents.provider;

import android.content.Context;

import java.util.Date;

import me.galrara.utils.calendar.CalendarUtils;

public class CalendarProvider {
    private Context mContext;

    private CalendarProvider(Context ctx) {
        mContext = ctx;
    }

    public Date getStartDayOfThisWeek(Date sourceDate) {
        return CalendarUtils.getStartDayOfThisWeek(mContext, sourceDate);
    }

    public static CalendarProvider create(Context ctx) {
        return new CalendarProvider(ctx.getApplicationContext());
    }
}
