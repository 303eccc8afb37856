/*
 * Date helpers for Android that answer calendar questions (same day, week, month or year, or a
 * time shifted by a field) and produce localized weekday, month and date text. Most calendar math
 * runs on one Calendar per thread, fetched through getCalendarLocked and reused by overwriting its
 * time before each read. That calendar takes its locale from the context's first configured
 * locale, with Monday as the first day of the week for Chinese. Text lookups and date formatting
 * go to IMPL, chosen once by API level, whose base version builds results from DateUtils lengths
 * and flags.
 */
package me.galrara.utils.calendar;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {
    /**
     * Chosen once when the class loads. API 18 (JELLY_BEAN_MR2) and above get the subclass that
     * can answer getBestDateTimePattern. Older devices get the base class, where that call throws
     * UnsupportedOperationException. Every other call behaves the same on either one.
     */
    static CalendarCompatImpl IMPL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
            ? new JbMr2CalendarCompatImpl() : new BaseCalendarCompatImpl();

    /**
     * Units are milliseconds: SECOND is 1000, so DAY works out to 1000 * 60 * 60 * 24 =
     * 86,400,000. Because these are longs, multiples such as DAY * 30 stay exact instead of
     * overflowing an int.
     */
    @Deprecated public static final long SECOND = 1000;
    @Deprecated public static final long MINUTE = SECOND * 60;
    @Deprecated public static final long HOUR = MINUTE * 60;
    @Deprecated public static final long DAY = HOUR * 24;

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Builds a new Calendar on every call, in the default time zone, using the first locale of the
     * context's current configuration.
     */
    public static Calendar getCalendar(Context context) {
        final Locale locale = ConfigurationCompat.getLocales(context.getResources()
                .getConfiguration()).get(0);
        Calendar c = Calendar.getInstance(locale);

        // Set the first day of a week, Monday for Chinese, the locale default for the rest
        if (TextUtils.equals(Locale.CHINESE.getLanguage(), locale.getLanguage())) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
        }

        return c;
    }

    /**
     * Created lazily under the class lock. Each thread then owns one Calendar, and the helpers
     * below overwrite its time before every read. Fields a helper does not reset keep whatever the
     * previous call on that thread left in them.
     */
    private static ThreadLocal<Calendar> sCalendar;

    /**
     * Returns the calling thread's own Calendar, so calls on different threads never share one
     * instance. The initialValue override captures the context passed to the call that first
     * creates the ThreadLocal. Every thread's calendar therefore takes its locale and week start
     * from that first context, not from later callers.
     */
    private static Calendar getCalendarLocked(Context context) {
        synchronized (CalendarUtils.class) {
            if (sCalendar == null) {
                sCalendar = new ThreadLocal<Calendar>() {
                    @Override
                    protected Calendar initialValue() {
                        // Runs once per thread, on that thread's first get.
                        return getCalendar(context);
                    }
                };
            }
        }
        return sCalendar.get();
    }

    /**
     * Shifts source by value units of a Calendar field. For example, field DAY_OF_MONTH with value
     * -1 moves back one day, rolling over month and year boundaries as Calendar.add does. getTime
     * returns a new Date, so the caller's source object is left unchanged.
     */
    public static Date add(Context context, Date source, int field, int value) {
        final Calendar calendar = getCalendarLocked(context);
        calendar.setTime(source);
        calendar.add(field, value);
        return calendar.getTime();
    }

    /**
     * Same as the Date overload but in epoch milliseconds. isYesterday uses it to step the current
     * instant back one day.
     */
    public static long add(Context context, long source, int field, int value) {
        final Calendar calendar = getCalendarLocked(context);
        calendar.setTimeInMillis(source);
        calendar.add(field, value);
        return calendar.getTimeInMillis();
    }

    public static String getBestDateTimePattern(Locale locale, String skeleton) {
        return IMPL.getBestDateTimePattern(locale, skeleton);
    }

    public static int getDaysOfMonth(Context context, int year, int month) {
        final Calendar calendar = getCalendarLocked(context);
        calendar.set(year, month, 0);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Setting only YEAR keeps the month, day and time left on the thread's calendar.
     * getActualMaximum then gives 366 for a leap year and 365 otherwise.
     */
    public static int getDaysOfYear(Context context, int year) {
        final Calendar calendar = getCalendarLocked(context);
        calendar.set(Calendar.YEAR, year);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public static boolean isThisDay(Context context, Date date) {
        return isThisDay(context, date.getTime());
    }

    /**
     * Compares against the current wall-clock time, so the answer for a fixed timeMillis changes
     * at local midnight.
     */
    public static boolean isThisDay(Context context, long timeMillis) {
        return isSameDay(context, timestamp(), timeMillis);
    }

    public static boolean isYesterday(Context context, Date date) {
        return isYesterday(context, date.getTime());
    }

    public static boolean isYesterday(Context context, long timeMillis) {
        // add finishes and returns its millis before isSameDay reuses the same calendar, so the
        // shared instance is never read halfway through an update.
        return isSameDay(context, add(context, timestamp(), Calendar.DAY_OF_MONTH, -1),
                timeMillis);
    }

    /**
     * Both dates must be non-null, since getTime is called on each.
     */
    public static boolean isSameDay(Context context, Date date1, Date date2) {
        return isSameDay(context, date1.getTime(), date2.getTime());
    }

    /**
     * Two instants count as the same day when year, month and day of month all match in the
     * calendar's time zone. For example, 23:59 and 00:01 the next morning differ in DAY_OF_MONTH
     * and give false, though only two minutes apart. The first instant's fields are saved before
     * setTimeInMillis overwrites them.
     */
    public static boolean isSameDay(Context context, long timeMillis1, long timeMillis2) {
        final Calendar calendar = getCalendarLocked(context);

        calendar.setTimeInMillis(timeMillis1);
        final int year1 = calendar.get(Calendar.YEAR);
        final int month1 = calendar.get(Calendar.MONTH);
        final int day1 = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(timeMillis2);
        return calendar.get(Calendar.YEAR) == year1
                && calendar.get(Calendar.MONTH) == month1
                && calendar.get(Calendar.DAY_OF_MONTH) == day1;
    }

    public static int getDaysCountBetween(Context context, Date date1, Date date2) {
        return getDaysCountBetween(context, date1.getTime(), date2.getTime());
    }

    public static int getDaysCountBetween(Context context, long timeMillis1, long timeMillis2) {
        throw new UnsupportedOperationException();
    }

    public static boolean isThisWeek(Context context, Date date) {
        return isThisWeek(context, date.getTime());
    }

    public static boolean isThisWeek(Context context, long timeMillis) {
        return isSameWeek(context, timestamp(), timeMillis);
    }

    public static boolean isSameWeek(Context context, Date date1, Date date2) {
        return isSameWeek(context, date1.getTime(), date2.getTime());
    }

    /**
     * Compares year, month and WEEK_OF_MONTH, whose numbering depends on the first day of the week
     * set in getCalendar. With Monday as the first day, a Sunday and the Monday after it land in
     * different weeks.
     */
    public static boolean isSameWeek(Context context, long timeMillis1, long timeMillis2) {
        final Calendar calendar = getCalendarLocked(context);

        calendar.setTimeInMillis(timeMillis1);
        final int year1 = calendar.get(Calendar.YEAR);
        final int month1 = calendar.get(Calendar.MONTH);
        final int week1 = calendar.get(Calendar.WEEK_OF_MONTH);

        calendar.setTimeInMillis(timeMillis2);
        return calendar.get(Calendar.YEAR) == year1
                && calendar.get(Calendar.MONTH) == month1
                && calendar.get(Calendar.WEEK_OF_MONTH) == week1;
    }

    /**
     * Gets the start day of current week, regard to the first day set in calendar.
     */
    public static Date getStartDayOfThisWeek(Context context, Date date) {
        final Calendar calendar = getCalendarLocked(context);
        calendar.setTime(date);
        // Setting DAY_OF_WEEK to getFirstDayOfWeek moves to that day inside the same week and
        // keeps the time of day. For example, with Monday first, a Thursday at 15:00 becomes that
        // week's Monday at 15:00.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    public static int getWeeksCountBetween(Context context, Date date1, Date date2) {
        return getWeeksCountBetween(context, date1.getTime(), date2.getTime());
    }

    public static int getWeeksCountBetween(Context context, long timeMillis1, long timeMillis2) {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets short weekday string value from {@link Calendar#SUNDAY} to {@link Calendar#SATURDAY}.
     */
    public static String getShortWeekDayString(Context context,
                                               int weekday, boolean absolutelyShort) {
        // The last argument selects the short pair of lengths. absolutelyShort then picks the
        // shortest form DateUtils offers.
        return IMPL.getWeekDayString(context, weekday, absolutelyShort, true);
    }

    /**
     * Gets weekday string value from {@link Calendar#SUNDAY} to {@link Calendar#SATURDAY}.
     */
    public static String getWeekDayString(Context context, int weekday, boolean absolutelyShort) {
        return IMPL.getWeekDayString(context, weekday, absolutelyShort, false);
    }

    /**
     * Gets the weekday string for a timestamp.
     */
    public static String getWeekDayString(Context context, long timeMillis, boolean absolutelyShort) {
        final Calendar calendar = getCalendarLocked(context);
        calendar.setTimeInMillis(timeMillis);
        // DAY_OF_WEEK yields 1 (SUNDAY) to 7 (SATURDAY), the range the int overload expects.
        return getWeekDayString(context, calendar.get(Calendar.DAY_OF_WEEK), absolutelyShort);
    }

    public static String getWeekDayString(Context context, Date date, boolean absolutelyShort) {
        return getWeekDayString(context, date.getTime(), absolutelyShort);
    }

    public static String[] getShortWeekdayStringArray(Context context, boolean absolutelyShort) {
        // The array is always in Sunday-to-Saturday order (WEEKDAYS), not ordered by the
        // calendar's first day of the week.
        return IMPL.getWeekdayStringArray(context, absolutelyShort, true);
    }

    /**
     * abbreviated fills the absolutelyShort role: true gives the medium form and false the long
     * one.
     */
    public static String[] getWeekdayStringArray(Context context, boolean abbreviated) {
        return IMPL.getWeekdayStringArray(context, abbreviated, false);
    }

    public static boolean isThisMonth(Context context, Date date) {
        return isThisMonth(context, date.getTime());
    }

    public static boolean isThisMonth(Context context, long timeMillis) {
        return isSameMonth(context, timestamp(), timeMillis);
    }

    public static boolean isSameMonth(Context context, Date date1, Date date2) {
        return isSameMonth(context, date1.getTime(), date2.getTime());
    }

    /**
     * A month match also needs the same year, so the same month in different years gives false.
     */
    public static boolean isSameMonth(Context context, long timeMillis1, long timeMillis2) {
        final Calendar calendar = getCalendarLocked(context);

        calendar.setTimeInMillis(timeMillis1);
        final int year1 = calendar.get(Calendar.YEAR);
        final int month1 = calendar.get(Calendar.MONTH);

        calendar.setTimeInMillis(timeMillis2);
        return calendar.get(Calendar.YEAR) == year1 && calendar.get(Calendar.MONTH) == month1;
    }

    public static Date getStartDayOfThisMonth(Context context, Date date) {
        throw new UnsupportedOperationException();
    }

    public static int getMonthsCountBetween(Context context, Date date1, Date date2) {
        return getMonthsCountBetween(context, date1.getTime(), date2.getTime());
    }

    /**
     * Uses fresh Calendars from Calendar.getInstance(), with the default locale and zone, rather
     * than the shared per-thread one.
     */
    public static int getMonthsCountBetween(Context context, long timeMillis1, long timeMillis2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timeMillis1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timeMillis2);

        return getMonthsCountBetween(context, calendar1, calendar2);
    }

    @Deprecated
    private static int getMonthsCountBetween(Context context, Calendar calendar1, Calendar calendar2) {
        // Counts month boundaries and ignores the day of the month. From month 10 (November) of
        // year Y to month 1 (February) of Y+1 gives (1 * 12) + (1 - 10) = 3. Swapping the two
        // arguments gives -3.
        return
                ((calendar2.get(Calendar.YEAR) - calendar1.get(Calendar.YEAR)) * 12)
                        + (calendar2.get(Calendar.MONTH) - calendar1.get(Calendar.MONTH));
    }

    public static String getShortMonthString(Context context, int month, boolean absolutelyShort) {
        // month is a Calendar constant, from 0 for JANUARY to 11 for DECEMBER.
        return IMPL.getMonthString(context, month, absolutelyShort, true);
    }

    public static String getMonthString(Context context, int month, boolean absolutelyShort) {
        return IMPL.getMonthString(context, month, absolutelyShort, false);
    }

    public static String getMonthString(Context context, long timeMillis, boolean absolutelyShort) {
        final Calendar calendar = getCalendarLocked(context);
        calendar.setTimeInMillis(timeMillis);
        return getMonthString(context, calendar.get(Calendar.MONTH), absolutelyShort);
    }

    public static String getMonthString(Context context, Date date, boolean absolutelyShort) {
        return getMonthString(context, date.getTime(), absolutelyShort);
    }

    public static String[] getShortMonthStringArray(Context context, boolean absolutelyShort) {
        // Always twelve entries, in January-to-December order.
        return IMPL.getMonthStringArray(context, absolutelyShort, true);
    }

    public static String[] getMonthStringArray(Context context, boolean absolutelyShort) {
        return IMPL.getMonthStringArray(context, absolutelyShort, false);
    }

    public static boolean isThisYear(Context context, Date date) {
        return isThisYear(context, date.getTime());
    }

    public static boolean isThisYear(Context context, long timeMillis) {
        return isSameYear(context, timestamp(), timeMillis);
    }

    public static boolean isSameYear(Context context, Date date1, Date date2) {
        return isSameYear(context, date1.getTime(), date2.getTime());
    }

    /**
     * Only YEAR is compared, in the calendar's time zone.
     */
    public static boolean isSameYear(Context context, long timeMillis1, long timeMillis2) {
        final Calendar calendar = getCalendarLocked(context);

        calendar.setTimeInMillis(timeMillis1);
        final int year1 = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(timeMillis2);
        return calendar.get(Calendar.YEAR) == year1;
    }

    public static Date getStartDayOfThisYear(Context context, Date date) {
        throw new UnsupportedOperationException();
    }

    public static int getYearsCountBetween(Context context, Date date1, Date date2) {
        return getYearsCountBetween(context, date1.getTime(), date2.getTime());
    }

    public static int getYearsCountBetween(Context context, long timeMillis1, long timeMillis2) {
        throw new UnsupportedOperationException();
    }

    public static String formatMonth(Context context, long timeMillis) {
        return formatMonth(context, timeMillis, false);
    }

    /**
     * With alwaysShowYear false, the choice is left to DateUtils, which shows the year only when
     * it differs from the current year.
     */
    public static String formatMonth(Context context, long timeMillis, boolean alwaysShowYear) {
        return formatMonth(context, timeMillis, alwaysShowYear, false);
    }

    public static String formatMonth(Context context, long timeMillis,
                                     boolean alwaysShowYear,
                                     boolean absolutelyShort) {
        return IMPL.formatMonth(context, timeMillis, alwaysShowYear, absolutelyShort);
    }

    public static String formatMonthNoYear(Context context, long timeMillis) {
        return formatMonthNoYear(context, timeMillis, false);
    }

    public static String formatMonthNoYear(Context context, long timeMillis,
                                           boolean absolutelyShort) {
        return IMPL.formatMonthNoYear(context, timeMillis, absolutelyShort);
    }

    public static String formatDate(Context context, long timeMillis) {
        return formatDate(context, timeMillis, false);
    }

    public static String formatDate(Context context, long timeMillis, boolean alwaysShowYear) {
        return formatDate(context, timeMillis, alwaysShowYear, false);
    }


    public static String formatDate(Context context, long timeMillis, boolean alwaysShowYear,
                                    boolean showWeekday) {
        return formatDate(context, timeMillis, alwaysShowYear, showWeekday, false);
    }

    /**
     * Each boolean adds one DateUtils flag; BaseCalendarCompatImpl.formatDate shows the
     * combination.
     */
    public static String formatDate(Context context, long timeMillis,
                                    boolean alwaysShowYear,
                                    boolean showWeekday,
                                    boolean absolutelyShort) {
        return IMPL.formatDate(context, timeMillis, alwaysShowYear, showWeekday, absolutelyShort);
    }

    public static String formatDateNoYear(Context context, long timeMillis) {
        return formatDateNoYear(context, timeMillis, false);
    }

    public static String formatDateNoYear(Context context, long timeMillis, boolean showWeekday) {
        return formatDateNoYear(context, timeMillis, showWeekday, false);
    }

    public static String formatDateNoYear(Context context, long timeMillis,
                                          boolean showWeekday, boolean absolutelyShort) {
            return IMPL.formatDateNoYear(context, timeMillis, showWeekday, absolutelyShort);
    }

    /**
     * Gathers the locale-dependent lookups behind one type so an implementation can vary by API
     * level. The two booleans on the text lookups choose among four lengths through abbrevInt in
     * the base version.
     */
    interface CalendarCompatImpl {
        String getBestDateTimePattern(Locale locale, String skeleton);
        String getWeekDayString(Context context, int weekday, boolean absolutelyShort, boolean shortWeekday);
        String[] getWeekdayStringArray(Context context, boolean absolutelyShort, boolean shortWeekday);
        String getMonthString(Context context, int month, boolean absolutelyShort, boolean shortMonth);
        String[] getMonthStringArray(Context context, boolean absolutelyShort, boolean shortMonth);
        String formatMonth(Context context, long timeMillis, boolean alwaysShowYear, boolean absolutelyShort);
        String formatMonthNoYear(Context context, long timeMillis, boolean absolutelyShort);
        String formatDate(Context context, long timeMillis,
                          boolean alwaysShowYear, boolean showWeekday, boolean absolutelyShort);
        String formatDateNoYear(Context context, long timeMillis,
                                boolean showWeekday, boolean absolutelyShort);
    }

    /**
     * Overrides only the pattern lookup, which needs API 18, and inherits everything else.
     */
    static class JbMr2CalendarCompatImpl extends BaseCalendarCompatImpl {
        @Override
        public String getBestDateTimePattern(Locale locale, String skeleton) {
            return DateFormat.getBestDateTimePattern(locale, skeleton);
        }
    }

    static class BaseCalendarCompatImpl implements CalendarCompatImpl {

        /**
         * Calendar's weekday constants in Sunday-first order, so index i holds weekday value i +
         * 1.
         */
        static final int[] WEEKDAYS = {
                Calendar.SUNDAY,
                Calendar.MONDAY,
                Calendar.TUESDAY,
                Calendar.WEDNESDAY,
                Calendar.THURSDAY,
                Calendar.FRIDAY,
                Calendar.SATURDAY,
        };

        /**
         * Month constants where each index equals its value, 0 to 11.
         */
        static final int[] MONTHS = {
                Calendar.JANUARY,
                Calendar.FEBRUARY,
                Calendar.MARCH,
                Calendar.APRIL,
                Calendar.MAY,
                Calendar.JUNE,
                Calendar.JULY,
                Calendar.AUGUST,
                Calendar.SEPTEMBER,
                Calendar.OCTOBER,
                Calendar.NOVEMBER,
                Calendar.DECEMBER,
        };

        @Override
        public String getBestDateTimePattern(Locale locale, String skeleton) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getWeekDayString(Context context,
                                       int weekday, boolean absolutelyShort, boolean shortWeekday) {
            // DateUtils takes the SUNDAY..SATURDAY values, 1 to 7, directly.
            return DateUtils.getDayOfWeekString(weekday, abbrevInt(absolutelyShort, shortWeekday));
        }

        @Override
        public String[] getWeekdayStringArray(Context context,
                                              boolean absolutelyShort, boolean shortWeekday) {
            final String[] result = new String[WEEKDAYS.length];
            int i = 0;
            for (int weekday : WEEKDAYS) {
                result[i++] = getWeekDayString(context, weekday, absolutelyShort, shortWeekday);
            }
            return result;
        }

        @Override
        public String getMonthString(Context context,
                                     int month, boolean absolutelyShort, boolean shortMonth) {
            return DateUtils.getMonthString(month, abbrevInt(absolutelyShort, shortMonth));
        }

        @Override
        public String[] getMonthStringArray(Context context,
                                            boolean absolutelyShort, boolean shortMonth) {
            final String[] result = new String[MONTHS.length];
            int i = 0;
            for (int month : MONTHS) {
                result[i++] = getMonthString(context, month, absolutelyShort, shortMonth);
            }
            return result;
        }

        @Override
        public String formatMonth(Context context, long timeMillis,
                                  boolean alwaysShowYear, boolean absolutelyShort) {
            int flags = DateUtils.FORMAT_SHOW_DATE;
            // FORMAT_NO_MONTH_DAY drops the day number, leaving the month name plus the year when
            // it is shown.
            flags |= DateUtils.FORMAT_NO_MONTH_DAY;
            flags |= (alwaysShowYear ? DateUtils.FORMAT_SHOW_YEAR : 0);
            // FORMAT_ABBREV_ALL shortens every name in the output, the month included.
            flags |= (absolutelyShort ? DateUtils.FORMAT_ABBREV_ALL : 0);
            return DateUtils.formatDateTime(context, timeMillis, flags);
        }

        @Override
        public String formatMonthNoYear(Context context, long timeMillis, boolean absolutelyShort) {
            int flags = DateUtils.FORMAT_SHOW_DATE;
            flags |= DateUtils.FORMAT_NO_MONTH_DAY;
            // FORMAT_NO_YEAR also suppresses a year that differs from the current one, so the
            // output never contains a year.
            flags |= DateUtils.FORMAT_NO_YEAR;
            flags |= (absolutelyShort ? DateUtils.FORMAT_ABBREV_ALL : 0);
            return DateUtils.formatDateTime(context, timeMillis, flags);
        }

        @Override
        public String formatDate(Context context, long timeMillis,
                                 boolean alwaysShowYear, boolean showWeekday, boolean absolutelyShort) {
            // With neither FORMAT_SHOW_YEAR nor FORMAT_NO_YEAR set, DateUtils shows the year only
            // when it is not the current one. FORMAT_ABBREV_ALL shortens both the month and
            // weekday names.
            int flags = DateUtils.FORMAT_SHOW_DATE;
            flags |= (alwaysShowYear ? DateUtils.FORMAT_SHOW_YEAR : 0);
            flags |= (showWeekday ? DateUtils.FORMAT_SHOW_WEEKDAY : 0);
            flags |= (absolutelyShort ? DateUtils.FORMAT_ABBREV_ALL : 0);
            return DateUtils.formatDateTime(context, timeMillis, flags);
        }

        @Override
        public String formatDateNoYear(Context context, long timeMillis, boolean showWeekday, boolean absolutelyShort) {
            int flags = DateUtils.FORMAT_SHOW_DATE;
            // The year is always left out here, whatever year timeMillis falls in.
            flags |= DateUtils.FORMAT_NO_YEAR;
            flags |= (showWeekday ? DateUtils.FORMAT_SHOW_WEEKDAY : 0);
            flags |= (absolutelyShort ? DateUtils.FORMAT_ABBREV_ALL : 0);
            return DateUtils.formatDateTime(context, timeMillis, flags);
        }

        /**
         * Maps (short, absolutelyShort) to a DateUtils length: true and true gives
         * LENGTH_SHORTEST, true and false gives LENGTH_SHORT, false and true gives LENGTH_MEDIUM,
         * false and false gives LENGTH_LONG. So absolutelyShort on a full-name call still
         * abbreviates; for example, getMonthString(context, 0, true) asks for LENGTH_MEDIUM.
         */
        private int abbrevInt(boolean absolutelyShort, boolean shortWeekday) {
            if (shortWeekday) {
                return absolutelyShort ? DateUtils.LENGTH_SHORTEST : DateUtils.LENGTH_SHORT;
            } else {
                return absolutelyShort ? DateUtils.LENGTH_MEDIUM : DateUtils.LENGTH_LONG;
            }
        }
    }

}
