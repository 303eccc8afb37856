/*
 * Holds the BMI gauge row's data: the current value, the HTML suggestion text and the reference
 * ranges, plus the binder that draws them.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

import cn.belrimex.app4parents.model.exercise.bmi.ReferenceItem;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

public class BMISpec {

  public float value;
  public String suggestion;
  public List<ReferenceItem> refItems;

  public static BaseDetailsFragment.RowBinder<?, ?> createBinder() {
    return new BMISpecBinder();
  }
}
