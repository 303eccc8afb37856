/*
 * Turns daily, weekly or monthly calorie data into the rows a calorie detail page shows: a
 * total-calories row, a bar chart spec and, for week and month, a row counting the days that met
 * their goal. Each from overload reads the data's series and effectVivid text, gets strings from
 * the ResourceProvider of the given ProviderFactory, and fills a fresh bundle. The three chart
 * builders differ only in the x value: hour of day for daily, list position for weekly, day of
 * month for monthly. A missing series or list gives an empty chart and, for completion days, a
 * null row.
 */
package cn.belrimex.app4parents.ui.sport.calories;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesDaily;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesMonthly;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesSeries;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesWeekly;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.provider.ResourceProvider;
import cn.belrimex.app4parents.util.ProviderFactory;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.galrara.utils.ListUtils;

/**
 * 消耗热量详情页的规约
 */
public class CaloriesSpecBundle {

    /**
     * Title is the summed calories and summary is the effectVivid text; all three from overloads
     * set it.
     */
    public RowSpec calories;
    /**
     * Bar entries for the chart row; the list is empty, not null, when the series has no usable
     * data.
     */
    public BarChartSpec chart;
    /**
     * Stays null for daily bundles and whenever goals or calories are missing, and the fragments
     * pass that null straight to their row.
     */
    public RowSpec completionDays;

    /**
     * Daily bundle: hourly chart, no completion-days row.
     */
    public static CaloriesSpecBundle from(CaloriesDaily caloriesDaily,
                                          ProviderFactory providerFactory) {
        ResourceProvider resourceProvider = providerFactory.getResourceProvider();
        CaloriesSpecBundle specBundle = new CaloriesSpecBundle();
        specBundle.calories = createStepsSpec(
                caloriesDaily.series, caloriesDaily.effectVivid, resourceProvider);
        specBundle.chart = createChartSpecForDaily(caloriesDaily.series, resourceProvider);
        return specBundle;
    }

    /**
     * Weekly bundle: bars placed by list position, plus completion days titled with the week
     * string.
     */
    public static CaloriesSpecBundle from(CaloriesWeekly caloriesWeekly,
                                          ProviderFactory providerFactory) {
        ResourceProvider resourceProvider = providerFactory.getResourceProvider();
        CaloriesSpecBundle specBundle = new CaloriesSpecBundle();
        specBundle.calories = createStepsSpec(
                caloriesWeekly.series, caloriesWeekly.effectVivid, resourceProvider);
        specBundle.chart = createChartSpecForWeekly(caloriesWeekly.series, resourceProvider);
        specBundle.completionDays = createCompletionDaysSpec(
                caloriesWeekly.series, resourceProvider, R.string.completion_days_of_week);
        return specBundle;
    }

    /**
     * Monthly bundle: bars placed by day of month, plus completion days titled with the month
     * string.
     */
    public static CaloriesSpecBundle from(CaloriesMonthly caloriesMonthly,
                                          ProviderFactory providerFactory) {
        ResourceProvider resourceProvider = providerFactory.getResourceProvider();
        CaloriesSpecBundle specBundle = new CaloriesSpecBundle();
        specBundle.calories = createStepsSpec(
                caloriesMonthly.series, caloriesMonthly.effectVivid, resourceProvider);
        specBundle.chart = createChartSpecForMonthly(caloriesMonthly.series, resourceProvider);
        specBundle.completionDays = createCompletionDaysSpec(
                caloriesMonthly.series, resourceProvider, R.string.completion_days_of_month);
        return specBundle;
    }

    /**
     * Sums the calories list into a long, so a large total cannot overflow an int; a null series
     * or an empty list gives 0. For example, [300, 120, 500] gives 920, which is formatted through
     * calories_f as the title.
     */
    public static RowSpec createStepsSpec(CaloriesSeries caloriesSeries,
                                          String effectVivid,
                                          ResourceProvider resourceProvider) {
        long caloriesSum = 0L;
        if (caloriesSeries != null && !ListUtils.isEmpty(caloriesSeries.calories)) {
            for (Integer calories : caloriesSeries.calories) {
                caloriesSum += calories;
            }
        }
        RowSpec rowSpec = new RowSpec();
        rowSpec.setIcon(R.drawable.ic_sport_green);
        rowSpec.setTitle(resourceProvider.getString(R.string.calories_f, caloriesSum));
        rowSpec.setSummary(effectVivid);
        rowSpec.setLayoutResource(R.layout.row_styled);
        return rowSpec;
    }

    private static BarChartSpec createChartSpecForDaily(CaloriesSeries caloriesSeries,
                                                        ResourceProvider resourceProvider) {
        ArrayList<BarEntry> values = new ArrayList<>();
        if (caloriesSeries != null) {
            List<Long> dates = caloriesSeries.dates;
            List<Integer> calories = caloriesSeries.calories;
            if (dates != null && calories != null) {
                // Calendar.getInstance uses the device's default time zone, so the hours come out
                // in local time.
                Calendar calendar = Calendar.getInstance();
                // Pairs dates and calories by position and stops at the shorter list, so 24 dates
                // with 23 values make 23 bars.
                int size = Math.min(dates.size(), calories.size());
                for (int i = 0; i < size; i++) {
                    calendar.setTimeInMillis(dates.get(i));
                    // A timestamp at 08:30 local time gives x = 8; two samples in the same hour
                    // give two entries at the same x.
                    int x = calendar.get(Calendar.HOUR_OF_DAY);
                    int y = calories.get(i);
                    values.add(new BarEntry(x, y));
                }
            }
        }
        BarChartSpec chartSpec = new BarChartSpec();
        chartSpec.values = values;
        return chartSpec;
    }

    private static BarChartSpec createChartSpecForWeekly(CaloriesSeries caloriesSeries,
                                                         ResourceProvider resourceProvider) {
        ArrayList<BarEntry> values = new ArrayList<>();
        if (caloriesSeries != null) {
            List<Long> dates = caloriesSeries.dates;
            List<Integer> calories = caloriesSeries.calories;
            if (dates != null && calories != null) {
                int size = Math.min(dates.size(), calories.size());
                for (int i = 0; i < size; i++) {
                    // x is the position in the list, not a date, so the first item is x = 0
                    // whatever its day.
                    int y = calories.get(i);
                    Object data = dates.get(i);
                    // The raw Long timestamp is attached to the entry as its data object.
                    values.add(new BarEntry(i, y, data));
                }
            }
        }
        BarChartSpec chartSpec = new BarChartSpec();
        chartSpec.values = values;
        return chartSpec;
    }

    private static BarChartSpec createChartSpecForMonthly(CaloriesSeries caloriesSeries,
                                                          ResourceProvider resourceProvider) {
        ArrayList<BarEntry> values = new ArrayList<>();
        if (caloriesSeries != null) {
            List<Long> dates = caloriesSeries.dates;
            List<Integer> calories = caloriesSeries.calories;
            if (dates != null && calories != null) {
                Calendar calendar = Calendar.getInstance();
                int size = Math.min(dates.size(), calories.size());
                for (int i = 0; i < size; i++) {
                    calendar.setTimeInMillis(dates.get(i));
                    // x is the day number, 1 to 31, so a sample for the 5th lands at x = 5
                    // wherever it sits in the list.
                    int x = calendar.get(Calendar.DAY_OF_MONTH);
                    int y = calories.get(i);
                    values.add(new BarEntry(x, y));
                }
            }
        }
        BarChartSpec chartSpec = new BarChartSpec();
        chartSpec.values = values;
        return chartSpec;
    }

    /**
     * Returns null when the series or either list is missing. A day counts as complete when
     * calories reach or pass that day's goal. For example, calories [300, 120, 500] against goals
     * [200, 200, 500] count 2.
     */
    private static RowSpec createCompletionDaysSpec(CaloriesSeries caloriesSeries,
                                                    ResourceProvider resourceProvider,
                                                    int titleResId) {
        List<Integer> caloriesGoals = caloriesSeries != null ? caloriesSeries.caloriesGoals : null;
        List<Integer> caloriesList = caloriesSeries != null ? caloriesSeries.calories : null;
        if (caloriesGoals != null && caloriesList != null) {
            // Goals and calories are matched by index, and items beyond the shorter list are
            // ignored.
            int size = Math.min(caloriesGoals.size(), caloriesList.size());
            int count = 0;
            for (int i = 0; i < size; i++) {
                if (caloriesList.get(i) >= caloriesGoals.get(i)) {
                    count++;
                }
            }

            RowSpec rowSpec = new RowSpec();
            rowSpec.setIcon(R.drawable.ic_marker);
            // Title goes in as a resource id here, while the calories row gets a formatted string.
            rowSpec.setTitle(titleResId);
            // count, for example 2, is filled into completion_days_f as the summary.
            rowSpec.setSummary(resourceProvider.getString(R.string.completion_days_f, count));
            rowSpec.setLayoutResource(R.layout.row_cardview_highlight);
            return rowSpec;
        }
        return null;
    }

}
