/*
 * Display helpers for relative timestamps, size and color spans over parts of a string, and capped
 * percentages. Time checks go through CalendarUtils from the broadest range to the narrowest. The
 * span helpers return a SpannableStringBuilder that a caller can set as TextView text.
 */
package cn.belrimex.app4parents.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import cn.belrimex.app4parents.R;

import java.text.DecimalFormat;
import java.util.Date;

import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.math.NumberUtils;

public class Utils {

    private Utils() {
    }

    /**
     * 对日期字符串进行优化，符合中国人的阅读习惯
     */
    public static CharSequence optimizeFormatDate(Context context, Date date) {
        // date must be non-null, since getTime is called on it.
        return CalendarUtils.formatDate(context, date.getTime());
    }

    public static CharSequence formatElapsedTime(Context context, Date date) {
        return formatElapsedTime(context, date.getTime());
    }

    /**
     * 计算并输出经过的时间。
     */
    public static CharSequence formatElapsedTime(Context context, long timestamp) {
        // Checks run in order: another year gives a full date, another week a date without the
        // year, yesterday a fixed string, today hours or minutes, and any other day this week its
        // weekday name. Because isThisWeek is tested first, yesterday gets its string only when
        // CalendarUtils counts it as this week.
        if (!CalendarUtils.isThisYear(context, timestamp)) {
            return CalendarUtils.formatDate(context, timestamp, true);
        } else if (!CalendarUtils.isThisWeek(context, timestamp)) {
            return CalendarUtils.formatDateNoYear(context, timestamp);
        } else if (CalendarUtils.isYesterday(context, timestamp)) {
            return context.getString(R.string.elapsed_time_yesterday);
        } else if (CalendarUtils.isThisDay(context, timestamp)) {
            // For example, 2.5 hours ago gives 2 hours; 45 minutes ago gives 0 hours and then 45
            // minutes; under one minute gives an empty string.
            long elapsedTime = CalendarUtils.timestamp() - timestamp;

            final long hourInMillis = 3600 * 1000;
            long hoursElapsed = elapsedTime / hourInMillis;
            if (hoursElapsed > 0) return context.getString(R.string.elapsed_time_hours_f, hoursElapsed);

            long minutesElapsed = elapsedTime % hourInMillis / (60 * 1000);
            if (minutesElapsed > 0) return context.getString(R.string.elapsed_time_minutes_f, minutesElapsed);

            return "";
        } else {
            return CalendarUtils.getWeekDayString(context, timestamp, true);
        }
    }

    /**
     * The text of data keeps normal size and weight is appended at 40% size, so 36 and "kg" give
     * "36kg" with a small "kg"; no bold style is applied, and data must be non-null.
     */
    public static CharSequence makeNumericalValueBold(Object data, String weight) {
        String dataString = data.toString();

        SpannableStringBuilder sb = new SpannableStringBuilder(dataString);
        sb.setSpan(new RelativeSizeSpan(1.0f), 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(weight);
        sb.setSpan(new RelativeSizeSpan(0.4f), dataString.length(), sb.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return sb;
    }

    public static CharSequence makeContentBold(String content, String keyword) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // Only the first match is enlarged to 1.2x; when there is no match the text comes back
        // without spans.
        final int s = content.indexOf(keyword);
        if (s == -1) return ssb;

        final int e = s + keyword.length();
        ssb.setSpan(new RelativeSizeSpan(1.0f), 0, s, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(1.2f), s, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        final int b = content.length();
        // Skipped when the keyword ends the text; for example, "Score 95" with "95" gives e equal
        // to the length, 8.
        if (e < b) ssb.setSpan(new RelativeSizeSpan(1.0f), e, b, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    public static CharSequence makeContentBold(String content, int color, String... keywords) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        int s = 0;
        int e = 0;
        for (String keyword : keywords) {
            // Each search starts where the previous match ended, so keywords must appear in the
            // given order; "a b a" with "a", "a" marks offsets 0 and 4. The first keyword not
            // found ends the method, and spans already set stay.
            s = content.indexOf(keyword, e); // 顺序查找
            if (s == -1) return ssb;

            e = s + keyword.length();
            ssb.setSpan(new RelativeSizeSpan(1.2f), s, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(color), s, e,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Returns null for non-positive input; the numerator is capped at the denominator, so 5 of 4
     * gives "100%" and 1 of 4 gives "25%". The "0.#" pattern shows at most one decimal and drops
     * it when it is zero.
     */
    public static String computePercentValue(final int numerator, final int denominator) {
        if (numerator <= 0 || denominator <= 0) {
            return null;
        }

        float value = Math.min(numerator, denominator) * 100.f / denominator;
        float rounded = NumberUtils.round(value, 1, 0.0f);

        DecimalFormat format = new DecimalFormat("0.#");
        return format.format(rounded) + "%";
    }

    /**
     * Same steps as the int version for long counts; the percentage is computed in float.
     */
    public static String computePercentValue(final long numerator, final long denominator) {
        if (numerator <= 0 || denominator <= 0) {
            return null;
        }

        float value = Math.min(numerator, denominator) * 100.f / denominator;
        float rounded = NumberUtils.round(value, 1, 0.0f);

        DecimalFormat format = new DecimalFormat("0.#");
        return format.format(rounded) + "%";
    }
}
