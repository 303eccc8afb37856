/*
 * Gson model pairing a mileage value with a step series read from the JSON key weekly.
 */
package cn.belrimex.app4parents.model.exercise.steps;

import com.google.gson.annotations.SerializedName;

public class StepsWeekly {
    public float mileage;

    @SerializedName("weekly")
    public StepSeries series;
}
