/*
 * Gson model pairing a mileage value with a step series read from the JSON key daily.
 */
package cn.belrimex.app4parents.model.exercise.steps;

import com.google.gson.annotations.SerializedName;

public class StepsDaily {
    public float mileage;

    @SerializedName("daily")
    public StepSeries series;
}
