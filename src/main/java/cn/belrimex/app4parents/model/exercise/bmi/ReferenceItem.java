/*
 * One reference band: a label from bmi_str, its min and max bounds and a color string.
 */
package cn.belrimex.app4parents.model.exercise.bmi;

import com.google.gson.annotations.SerializedName;

public class ReferenceItem {

    @SerializedName("bmi_str")
    public String bmiStr;

    public float min;

    public float max;

    public String color;

}
