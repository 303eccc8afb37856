/*
 * Groups the three row specs that are built together from one loaded result.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

public class BMISpecs {

  public DailySpec daily;
  public BMISpec bmi;
  public ReferenceTableSpec refTab;
}
