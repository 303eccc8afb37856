/*
 * Holds the BMI reference items for the table row and supplies the binder that lists them.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

import cn.belrimex.app4parents.model.exercise.bmi.ReferenceItem;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

public class ReferenceTableSpec {

  public List<ReferenceItem> items;

  public static BaseDetailsFragment.RowBinder<?, ?> createBinder() {
    return new ReferenceTableSpecBinder();
  }
}
