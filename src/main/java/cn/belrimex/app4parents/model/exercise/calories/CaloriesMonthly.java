/*
 * Wraps the calories series read from the monthly key together with the effect_vivid text.
 */
package cn.belrimex.app4parents.model.exercise.calories;

import com.google.gson.annotations.SerializedName;

public class CaloriesMonthly {

    @SerializedName("monthly")
    public CaloriesSeries series;

    @SerializedName("effect_vivid")
    public String effectVivid;

}
