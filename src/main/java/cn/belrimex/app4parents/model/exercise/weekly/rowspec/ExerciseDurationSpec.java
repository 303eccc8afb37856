/*
 * Row data for the exercise-duration row. It holds preformatted texts for total, effective and
 * noneffective duration, surpassed percent, assessment and suggestion, plus raw second counts for
 * the two durations. createBinder returns ExerciseDurationBinder.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec;

import cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder.ExerciseDurationBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class ExerciseDurationSpec {
    public CharSequence duration;
    public CharSequence effectiveDuration;
    public CharSequence noneffectiveDuration;
    public CharSequence surpassedPercent;
    public CharSequence assess;
    public CharSequence suggestion;
    // duration in seconds
    public int durationInSeconds;
    // effectiveDuration in seconds
    public int effectiveDurationInSeconds;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return ExerciseDurationBinder.create();
    }
}
