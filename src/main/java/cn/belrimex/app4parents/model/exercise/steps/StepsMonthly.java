/*
 * Gson model pairing a mileage value with a step series read from the JSON key monthly.
 */
package cn.belrimex.app4parents.model.exercise.steps;

import com.google.gson.annotations.SerializedName;

public class StepsMonthly {
    public float mileage;

    @SerializedName("monthly")
    public StepSeries series;
}
