/*
 * Turns one loaded daily-exercise record and one BMI result into the three row specs. Daily values
 * fall back to a no-data placeholder when their steps or calories part is missing. The BMI row and
 * the reference table share the same reference list.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

import android.content.Context;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.ExerciseDaily;
import cn.belrimex.app4parents.model.exercise.bmi.BMI;
import cn.belrimex.app4parents.ui.common.RowSpecsFactory;
import cn.belrimex.app4parents.util.Measurements;
import cn.belrimex.app4parents.util.Utils;

public class BMISpecsFactory extends RowSpecsFactory {

  public static BMISpecsFactory create(Context context) {
    // Stores the application context, so the factory does not hold on to the caller's activity.
    return new BMISpecsFactory(context.getApplicationContext());
  }

  protected BMISpecsFactory(Context context) {
    super(context);
  }

  public BMISpecs createSpecs(ExerciseDaily daily, BMI bmi) {
    BMISpecs specs = new BMISpecs();
    specs.daily = createDailySpec(daily);
    specs.bmi = createBmiSpec(bmi);
    specs.refTab = createReferenceTableSpec(bmi);
    return specs;
  }

  private DailySpec createDailySpec(ExerciseDaily daily) {
    DailySpec spec = new DailySpec();
    // Placeholders are set first and overwritten only for the parts that are present; daily itself
    // is dereferenced and must not be null.
    spec.steps = mContext.getString(R.string.placeholder_no_data);
    spec.mileage = mContext.getString(R.string.placeholder_no_data);
    spec.calories = mContext.getString(R.string.placeholder_no_data);

    ExerciseDaily.Steps steps = daily.steps;
    if (steps != null) {
      spec.steps = String.valueOf(steps.steps);
      // The formatted mileage number is then made bold, followed by the kilometre unit string.
      String mileage = Measurements.formatMileage(mContext, steps.mileage, 1000, false);
      spec.mileage = Utils.makeNumericalValueBold(mileage, mContext.getString(R.string.mileage_km));
    }

    ExerciseDaily.Calories calories = daily.calories;
    if (calories != null) {
      spec.calories = Utils.makeNumericalValueBold(calories.calories,
          mContext.getString(R.string.calories_kilocalorie));
    }

    return spec;
  }

  private BMISpec createBmiSpec(BMI bmi) {
    BMISpec spec = new BMISpec();
    spec.value = bmi.value;
    spec.suggestion = bmi.suggestion;
    // The BMI row and the reference table get the same list instance, so both show identical
    // ranges.
    spec.refItems = bmi.referenceTable;
    return spec;
  }

  private ReferenceTableSpec createReferenceTableSpec(BMI bmi) {
    ReferenceTableSpec spec = new ReferenceTableSpec();
    spec.items = bmi.referenceTable;
    return spec;
  }
}
