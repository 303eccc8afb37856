/*
 * Pairs a list of exercise details with the effective-duration series that is read from the
 * monthly JSON key.
 */
package cn.belrimex.app4parents.model.exercise.effectiveduration;

import cn.belrimex.app4parents.model.exercise.ExerciseDetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EffectiveDurationMonthly {

    public List<ExerciseDetail> details;

    @SerializedName("monthly")
    public EffectiveDurationSeries series;

}
