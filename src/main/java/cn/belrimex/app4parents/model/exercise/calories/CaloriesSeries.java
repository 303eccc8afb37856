/*
 * Holds three lists: dates, calories and, read from the calories_goals key, the calories goals.
 */
package cn.belrimex.app4parents.model.exercise.calories;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CaloriesSeries {

    public List<Long> dates;
    public List<Integer> calories;

    @SerializedName("calories_goals")
    public List<Integer> caloriesGoals;

}
