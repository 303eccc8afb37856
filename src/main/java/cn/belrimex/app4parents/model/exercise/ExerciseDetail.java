/*
 * One named exercise entry with its color string, duration and percent text.
 */
package cn.belrimex.app4parents.model.exercise;

public class ExerciseDetail {

    public String color;

    public long duration;

    public String name;

    public String percent;

}
