/*
 * Wraps the calories series read from the daily key together with the effect_vivid text.
 */
package cn.belrimex.app4parents.model.exercise.calories;

import com.google.gson.annotations.SerializedName;

public class CaloriesDaily {

    @SerializedName("daily")
    public CaloriesSeries series;

    @SerializedName("effect_vivid")
    public String effectVivid;

}
