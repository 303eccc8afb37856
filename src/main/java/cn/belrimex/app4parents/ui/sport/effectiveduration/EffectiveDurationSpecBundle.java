/*
 * Turns daily, weekly or monthly effective-exercise data into the row specs a screen shows: a
 * total-duration row, a bar chart, a detail list, and a completion-days row for week and month
 * only. Each from overload fills the public fields through shared builders. Durations arrive as
 * seconds and are cut to whole minutes before they are shown or charted. The three chart builders
 * differ only in a bar's x value: hour of day, position in the series, or day of month. A null
 * series or list gives an empty chart, a zero duration or a null spec.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

import androidx.core.util.Pair;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;
import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationDaily;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationMonthly;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationSeries;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationWeekly;
import cn.belrimex.app4parents.model.exercise.effectiveduration.rowspec.ExerciseDetailsSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.provider.ResourceProvider;
import cn.belrimex.app4parents.util.ProviderFactory;
import cn.belrimex.app4parents.util.Utils;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.galrara.utils.ListUtils;
import me.galrara.utils.text.DurationFormat;
import me.galrara.utils.text.TextUtilsEx;

public class EffectiveDurationSpecBundle {
    /**
     * setSpecBundle reads these public fields. completionDays stays null in the daily bundle, and
     * details is null when there are no details.
     */
    public RowSpec duration;
    public BarChartSpec chart;
    public ExerciseDetailsSpec details;
    public RowSpec completionDays;

    public static EffectiveDurationSpecBundle from(
            final EffectiveDurationDaily daily,
            final ProviderFactory providerFactory
    ) {
        final ResourceProvider res = providerFactory.getResourceProvider();

        EffectiveDurationSpecBundle bundle = new EffectiveDurationSpecBundle();
        bundle.duration = createDurationSpec(daily.series, res);
        bundle.chart = createChartSpecForDaily(daily.series, res);
        bundle.details = createDetailsSpec(daily.details, res);
        return bundle;
    }

    public static EffectiveDurationSpecBundle from(
            final EffectiveDurationWeekly weekly,
            final ProviderFactory providerFactory
    ) {
        final ResourceProvider res = providerFactory.getResourceProvider();

        EffectiveDurationSpecBundle bundle = new EffectiveDurationSpecBundle();
        bundle.duration = createDurationSpec(weekly.series, res);
        bundle.chart = createChartSpecForWeekly(weekly.series, res);
        bundle.details = createDetailsSpec(weekly.details, res);
        bundle.completionDays = createCompletionDaysSpec(weekly.series, res,
                R.string.completion_days_of_week);
        return bundle;
    }

    public static EffectiveDurationSpecBundle from(
            final EffectiveDurationMonthly monthly,
            final ProviderFactory providerFactory
    ) {
        final ResourceProvider res = providerFactory.getResourceProvider();

        EffectiveDurationSpecBundle bundle = new EffectiveDurationSpecBundle();
        bundle.duration = createDurationSpec(monthly.series, res);
        bundle.chart = createChartSpecForMonthly(monthly.series, res);
        bundle.details = createDetailsSpec(monthly.details, res);
        bundle.completionDays = createCompletionDaysSpec(monthly.series, res,
                R.string.completion_days_of_month);
        return bundle;
    }

    /**
     * Sums the per-entry seconds, drops any part of a minute, and formats the rest as
     * milliseconds. Dividing first does the truncation: 125 s gives 125 / 60 = 2, then 2 * 60 *
     * 1000 = 120000 ms, shown as two minutes. A null series or empty list shows zero.
     */
    public static RowSpec createDurationSpec(
            EffectiveDurationSeries series,
            ResourceProvider res
    ) {
        long totalSeconds = 0;
        if (series != null && !ListUtils.isEmpty(series.effectiveDurations)) {
            for (Long duration : series.effectiveDurations) {
                totalSeconds += duration;
            }
        }
        String value;
        {
            DurationFormat format = createDurationFormat(res);
            // 只显示整分钟，不足一分钟的秒数舍去
            long minuteDuration = totalSeconds / 60 * 60 * 1000; // mills
            value = format.format(minuteDuration);
        }

        RowSpec spec = new RowSpec();
        spec.setIcon(R.drawable.ic_sport_green);
        spec.setTitle(res.getString(R.string.exercise_duration_effective_f, value));
        spec.setLayoutResource(R.layout.row_default);
        return spec;
    }

    private static DurationFormat createDurationFormat(ResourceProvider res) {
        DurationFormat format = DurationFormat.newInstance(
                res.getString(R.string.duration_days_f),
                res.getString(R.string.duration_hours_f),
                res.getString(R.string.duration_minutes_f),
                res.getString(R.string.duration_seconds_f),
                null
        );
        format.setWillAlwaysFormatMinute(true);
        return format;
    }

    // 运动详情：参与运动列表
    private static ExerciseDetailsSpec createDetailsSpec(
            List<ExerciseDetail> details,
            ResourceProvider res
    ) {
        // A null or empty list yields no spec, so the details row receives null.
        if (ListUtils.isEmpty(details)) {
            return null;
        }

        // Each percentage is a share of the sum of all detail durations. The detail objects are
        // changed in place, so the caller's list carries the percent values afterwards.
        long totalDuration = 0;
        for (ExerciseDetail detail : details) {
            totalDuration += detail.duration;
        }
        for (ExerciseDetail detail : details) {
            String percent = Utils.computePercentValue(detail.duration, totalDuration);
            // An empty string from Utils.computePercentValue is shown as 0%.
            detail.percent = TextUtilsEx.defaultIfEmpty(percent, "0%");
        }

        ExerciseDetailsSpec spec = new ExerciseDetailsSpec();
        spec.list = details;
        return spec;
    }

    // 有效运动时长分布图，按小时统计
    private static BarChartSpec createChartSpecForDaily(EffectiveDurationSeries series, ResourceProvider res) {
        List<BarEntry> entries = new ArrayList<>();

        if (series != null) {
            List<Long> dates = series.dates;
            List<Long> effectiveDurations = series.effectiveDurations;
            if (dates != null && effectiveDurations != null) {
                // Calendar.getInstance uses the device's default time zone, so the hour a bar
                // falls on depends on that zone.
                Calendar calendar = Calendar.getInstance();

                // Only positions present in both lists become bars; extra items in the longer list
                // are ignored.
                int size = Math.min(dates.size(), effectiveDurations.size());
                for (int i = 0; i < size; i++) {
                    Long time = dates.get(i);
                    calendar.setTimeInMillis(time); // 设置 calendar 为当前日期的时间
                    int hour = calendar.get(Calendar.HOUR_OF_DAY); // 24小时制
                    // 有效运动时长按整分钟计算
                    final long duration = series.effectiveDurations.get(i) / 60 * 60;
                    // For example, 754 s truncates to 720 s, giving a bar 12 minutes high that
                    // carries 720 as a Long data value, which the daily marker formatter reads
                    // back.
                    entries.add(new BarEntry(hour, duration / 60, duration)); // 秒作为 data 数据
                }
            }
        }

        BarChartSpec spec = new BarChartSpec();
        spec.values = entries;
        return spec;
    }

    // 有效运动时长分布图，按每天统计一次
    private static BarChartSpec createChartSpecForWeekly(EffectiveDurationSeries series, ResourceProvider res) {
        List<BarEntry> entries = new ArrayList<>();

        if (series != null) {
            List<Long> dates = series.dates;
            List<Long> effectiveDurations = series.effectiveDurations;
            if (dates != null && effectiveDurations != null) {
                final int size = Math.min(dates.size(), effectiveDurations.size());
                for (int i = 0; i < size; i++) {
                    final Long time = dates.get(i);
                    final long duration = series.effectiveDurations.get(i) / 60 * 60; // 参见上面
                    // The x value here is the position in the series rather than a date, and the
                    // data is a pair of that position's date and its whole-minute seconds.
                    entries.add(new BarEntry(i, duration / 60, Pair.create(time, duration)));
                }
            }
        }

        BarChartSpec spec = new BarChartSpec();
        spec.values = entries;
        return spec;
    }

    // 有效运动时长分布图，按月内每天统计一次
    private static BarChartSpec createChartSpecForMonthly(EffectiveDurationSeries series, ResourceProvider res) {
        List<BarEntry> entries = new ArrayList<>();

        if (series != null) {
            List<Long> dates = series.dates;
            List<Long> effectiveDurations = series.effectiveDurations;
            if (dates != null && effectiveDurations != null) {
                Calendar calendar = Calendar.getInstance();

                int size = Math.min(dates.size(), effectiveDurations.size());
                for (int i = 0; i < size; i++) {
                    Long time = dates.get(i);
                    calendar.setTimeInMillis(time); // 设置 calendar 为当前日期的时间
                    // Bars are placed at their day of month, from 1 up to the month's last day,
                    // rather than at their position in the series.
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    final long duration = series.effectiveDurations.get(i) / 60 * 60; // 参见上面
                    entries.add(new BarEntry(dayOfMonth, duration / 60, duration));
                }
            }
        }

        BarChartSpec spec = new BarChartSpec();
        spec.values = entries;
        return spec;
    }

    // 达标天数
    private static RowSpec createCompletionDaysSpec(
            EffectiveDurationSeries series,
            ResourceProvider res,
            int titleResId
    ) {
        // Returns null when there is no series or when either list is missing, so the completion
        // row receives null.
        List<Long> goals = series != null ? series.effectiveGoals : null;
        List<Long> effectiveDurations = series != null ? series.effectiveDurations : null;
        if (goals == null || effectiveDurations == null) {
            return null;
        }

        // Counts positions whose duration reaches or passes the goal, over the length of the
        // shorter list. For example, durations 1800, 600 and 2400 against goals of 1800 each give
        // 2.
        final int size = Math.min(goals.size(), effectiveDurations.size());
        int day = 0;
        for (int i = 0; i < size; i++) {
            if (effectiveDurations.get(i) >= goals.get(i)) {
                day++;
            }
        }

        RowSpec spec = new RowSpec();
        spec.setIcon(R.drawable.ic_marker);
        // The title resource is chosen by the caller (week or month), and the summary carries the
        // count.
        spec.setTitle(titleResId);
        spec.setSummary(res.getString(R.string.completion_days_f, day));
        spec.setLayoutResource(R.layout.row_cardview_highlight);
        return spec;
    }
}
