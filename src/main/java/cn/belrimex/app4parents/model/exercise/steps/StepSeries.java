/*
 * Gson model with three lists: dates as longs, step counts, and step goals read from the JSON key
 * steps_goals.
 */
package cn.belrimex.app4parents.model.exercise.steps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StepSeries {
    public List<Long> dates;
    public List<Integer> steps;
    @SerializedName("steps_goals")
    public List<Integer> stepsGoals;
}
