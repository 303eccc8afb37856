/*
 * Turns a day's, week's or month's step records into the row specs shown on a steps details
 * screen: a totals row, a bar chart and, for weekly and monthly data, a goal-completion row. Each
 * from overload takes the resource and measurement providers from the factory and calls the shared
 * row builders with that period's step series. Only the chart builder differs per period, and it
 * decides what a bar's x value means. The daily overload leaves completionDays null. The bundle is
 * a plain holder whose public fields WeeklyFragment.setSpecBundle reads to fill its rows.
 */
package cn.belrimex.app4parents.ui.sport.steps;

import androidx.annotation.StringRes;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;
import cn.belrimex.app4parents.model.exercise.steps.StepSeries;
import cn.belrimex.app4parents.model.exercise.steps.StepsDaily;
import cn.belrimex.app4parents.model.exercise.steps.StepsMonthly;
import cn.belrimex.app4parents.model.exercise.steps.StepsWeekly;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.provider.MeasurementProvider;
import cn.belrimex.app4parents.provider.ResourceProvider;
import cn.belrimex.app4parents.util.ProviderFactory;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.galrara.utils.ListUtils;

public class StepsSpecBundle {

    /**
     * Row with total steps and mileage, built by createStepsSpec for every period.
     */
    public RowSpec steps;
    public BarChartSpec chart;
    /**
     * Null for daily data, and null whenever createCompletionDaysSpec returns null.
     */
    public RowSpec completionDays;

    public static StepsSpecBundle from(StepsDaily data, ProviderFactory factory) {
        ResourceProvider resourceProvider = factory.getResourceProvider();
        MeasurementProvider measurementProvider = factory.getMeasurementProvider();

        StepsSpecBundle specBundle = new StepsSpecBundle();
        specBundle.steps = createStepsSpec(data.series, data.mileage, resourceProvider, measurementProvider);
        specBundle.chart = createChartSpecForDaily(data.series, resourceProvider);
        return specBundle;
    }

    public static StepsSpecBundle from(StepsWeekly data, ProviderFactory factory) {
        ResourceProvider resourceProvider = factory.getResourceProvider();
        MeasurementProvider measurementProvider = factory.getMeasurementProvider();

        StepsSpecBundle specBundle = new StepsSpecBundle();
        specBundle.steps = createStepsSpec(data.series, data.mileage, resourceProvider, measurementProvider);
        specBundle.chart = createChartSpecForWeekly(data.series, resourceProvider);
        specBundle.completionDays = createCompletionDaysSpec(data.series, resourceProvider, R.string.completion_days_of_week);
        return specBundle;
    }

    public static StepsSpecBundle from(StepsMonthly data, ProviderFactory factory) {
        ResourceProvider resourceProvider = factory.getResourceProvider();
        MeasurementProvider measurementProvider = factory.getMeasurementProvider();

        StepsSpecBundle specBundle = new StepsSpecBundle();
        specBundle.steps = createStepsSpec(data.series, data.mileage, resourceProvider, measurementProvider);
        specBundle.chart = createChartSpecForMonthly(data.series, resourceProvider);
        specBundle.completionDays = createCompletionDaysSpec(data.series, resourceProvider, R.string.completion_days_of_month);
        return specBundle;
    }

    /**
     * Adds up all step values in a long, so a total past the int range still counts correctly. A
     * null series or an empty list gives a title of 0 steps. Example: [3000, 4500, 2500] gives a
     * total of 10000. The mileage summary is formatted by the measurement provider and does not
     * depend on the series.
     */
    public static RowSpec createStepsSpec(StepSeries steps, float mileage, ResourceProvider resourceProvider, MeasurementProvider mp) {
        long totalSteps = 0;
        if (steps != null && !ListUtils.isEmpty(steps.steps)) {
            for (Integer step : steps.steps) {
                totalSteps += step;
            }
        }

        RowSpec rowSpec = new RowSpec();
        rowSpec.setIcon(R.drawable.ic_sport_green);
        rowSpec.setTitle(resourceProvider.getString(R.string.exercise_steps_f, totalSteps));
        rowSpec.setSummary(resourceProvider.getString(R.string.mileage_f, mp.formatMileage(mileage, 1000)));
        // The layout must match a binder registered by the hosting fragment; WeeklyFragment
        // registers row_styled.
        rowSpec.setLayoutResource(R.layout.row_styled);
        return rowSpec;
    }

    /**
     * Places each bar at the hour of day of its timestamp, read in the device's default time zone,
     * so x runs from 0 to 23. For example, a point stamped 14:30 local time lands at x = 14. Only
     * the first min(dates, steps) pairs are used, so the extra items of the longer list are
     * dropped.
     */
    private static BarChartSpec createChartSpecForDaily(StepSeries steps, ResourceProvider resourceProvider) {
        ArrayList<BarEntry> values = new ArrayList<>();
        if (steps != null) {
            List<Long> dates = steps.dates;
            List<Integer> dataPoints = steps.steps;
            if (dates != null && dataPoints != null) {
                Calendar c = Calendar.getInstance();
                int n = Math.min(dates.size(), dataPoints.size());
                for (int i = 0; i < n; ++i) {
                    c.setTimeInMillis(dates.get(i));
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    values.add(new BarEntry(hour, dataPoints.get(i)));
                }
            }
        }
        BarChartSpec spec = new BarChartSpec();
        spec.values = values;
        return spec;
    }

    /**
     * Unlike the daily and monthly charts, x is the list index (0, 1, 2, ...) and not a calendar
     * field. Each entry carries its timestamp as data, which WeeklyFragment's axis formatter reads
     * back. For instance, bar 2 is labelled with the weekday of the third date.
     */
    private static BarChartSpec createChartSpecForWeekly(StepSeries steps, ResourceProvider resourceProvider) {
        ArrayList<BarEntry> values = new ArrayList<>();
        if (steps != null) {
            List<Long> dates = steps.dates;
            List<Integer> dataPoints = steps.steps;
            if (dates != null && dataPoints != null) {
                int n = Math.min(dates.size(), dataPoints.size());
                for (int i = 0; i < n; ++i) {
                    values.add(new BarEntry(i, dataPoints.get(i), dates.get(i)));
                }
            }
        }
        BarChartSpec spec = new BarChartSpec();
        spec.values = values;
        return spec;
    }

    /**
     * Places each bar at its day of month in the default time zone, so a point dated the 15th sits
     * at x = 15 and x starts at 1, not 0.
     */
    private static BarChartSpec createChartSpecForMonthly(StepSeries steps, ResourceProvider resourceProvider) {
        ArrayList<BarEntry> values = new ArrayList<>();
        if (steps != null) {
            List<Long> dates = steps.dates;
            List<Integer> dataPoints = steps.steps;
            if (dates != null && dataPoints != null) {
                Calendar c = Calendar.getInstance();
                int n = Math.min(dates.size(), dataPoints.size());
                for (int i = 0; i < n; ++i) {
                    c.setTimeInMillis(dates.get(i));
                    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                    values.add(new BarEntry(dayOfMonth, dataPoints.get(i)));
                }
            }
        }
        BarChartSpec spec = new BarChartSpec();
        spec.values = values;
        return spec;
    }

    /**
     * Returns null when goals or step counts are missing, and the row then stays empty. A null steps
     * argument also returns null.
     */
    private static RowSpec createCompletionDaysSpec(StepSeries steps, ResourceProvider resourceProvider, @StringRes int title) {
        List<Integer> goals = steps != null ? steps.stepsGoals : null;
        List<Integer> dataPoints = steps != null ? steps.steps : null;
        // Counts a day as completed when its steps meet or exceed that day's goal, comparing pairs
        // by index up to the shorter list. Example: goals [8000, 8000, 8000] and steps [9000,
        // 8000, 5000] give 2 completion days, because reaching the goal exactly counts.
        if (goals != null && dataPoints != null) {
            int completionDays = 0;
            int n = Math.min(goals.size(), dataPoints.size());
            for (int i = 0; i < n; ++i) {
                if (dataPoints.get(i) >= goals.get(i)) {
                    ++completionDays;
                }
            }

            RowSpec rowSpec = new RowSpec();
            rowSpec.setIcon(R.drawable.ic_marker);
            // The title is a string resource id chosen by the caller, either week or month
            // wording. It is set directly and not resolved through the resource provider.
            rowSpec.setTitle(title);
            rowSpec.setSummary(resourceProvider.getString(R.string.completion_days_f, completionDays));
            rowSpec.setLayoutResource(R.layout.row_cardview_highlight);
            return rowSpec;
        }
        return null;
    }
}
