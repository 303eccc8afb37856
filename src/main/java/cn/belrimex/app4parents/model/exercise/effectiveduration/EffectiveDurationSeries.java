/*
 * Holds three lists: dates, effective exercise durations and effective exercise goals, with the
 * last two read from their plural snake_case keys.
 */
package cn.belrimex.app4parents.model.exercise.effectiveduration;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EffectiveDurationSeries {

    public List<Long> dates;

    @SerializedName("effective_exercise_durations")
    public List<Long> effectiveDurations;

    @SerializedName("effective_exercise_goals")
    public List<Long> effectiveGoals;

}
