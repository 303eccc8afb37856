/*
 * Holds a BMI value read from the bmi key, a list of reference bands and suggestion text.
 */
package cn.belrimex.app4parents.model.exercise.bmi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BMI {

    @SerializedName("bmi")
    public float value;

    @SerializedName("reference_table")
    public List<ReferenceItem> referenceTable;

    public String suggestion;

}
