/*
 * Row data for the weekly summary row: preformatted score, grade, mileage, calories, duration, day
 * and session counts, and the two assessment texts. It also carries a RadarChartSpec. createBinder
 * hands the given RadarChartCallback to ExerciseWeeklyBinder.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec;

import cn.belrimex.app4parents.model.chart.rowspec.RadarChartSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder.ExerciseWeeklyBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class ExerciseWeeklySpec {
    public CharSequence score;
    public CharSequence grade;

    public CharSequence mileage;
    public CharSequence calories;
    public CharSequence exerciseDuration;
    public CharSequence exerciseDays;
    public CharSequence exerciseTimes;

    public CharSequence exerciseAmount;
    public CharSequence exerciseEfficiency;

    public RadarChartSpec radarChartSpec;

    public static BaseDetailsFragment.RowBinder createBinder(RadarChartSpec.RadarChartCallback callback) {
        return ExerciseWeeklyBinder.create(callback);
    }
}
