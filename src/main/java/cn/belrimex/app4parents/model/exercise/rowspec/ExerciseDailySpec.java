/*
 * Three preformatted texts for the daily exercise row; ExerciseDailyBinder copies each into its
 * own text view without further formatting.
 */
package cn.belrimex.app4parents.model.exercise.rowspec;

import cn.belrimex.app4parents.model.exercise.rowspec.rowbinder.ExerciseDailyBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class ExerciseDailySpec {

    public CharSequence exerciseDuration;
    public CharSequence exerciseTimes;
    public CharSequence heartRateAverage;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return ExerciseDailyBinder.create();
    }
}
