/*
 * Pairs a list of exercise details with the effective-duration series that is read from the daily
 * key.
 */
package cn.belrimex.app4parents.model.exercise.effectiveduration;

import cn.belrimex.app4parents.model.exercise.ExerciseDetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EffectiveDurationDaily {

    public List<ExerciseDetail> details;

    @SerializedName("daily")
    public EffectiveDurationSeries series;

}
