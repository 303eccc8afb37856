/*
 * Carries the preformatted text for steps, mileage and calories, plus the binder that shows it.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

import me.galrara.fragment.BaseDetailsFragment;

public class DailySpec {

  public CharSequence steps;
  public CharSequence mileage;
  public CharSequence calories;

  public static BaseDetailsFragment.RowBinder<?, ?> createBinder() {
    return new DailySpecBinder();
  }
}
