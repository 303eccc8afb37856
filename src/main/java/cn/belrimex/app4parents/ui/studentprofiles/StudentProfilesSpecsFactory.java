/*
 * Turns one Student into the StudentProfilesSpecs for its profile screen. The avatar and details
 * specs wrap the student directly. The step goal, calories goal and school time rows are RowSpecs
 * that share the same highlighted card layout, arrow indicator and selectable flag, each with its
 * own icon and title. A row's summary is filled only when the data behind it is present.
 */
package cn.belrimex.app4parents.ui.studentprofiles;

import android.content.Context;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.model.role.rowspec.StudentActionsSpec;
import cn.belrimex.app4parents.model.role.rowspec.StudentAvatarSpec;
import cn.belrimex.app4parents.model.role.rowspec.StudentProfilesSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.ui.common.RowSpecsFactory;

public class StudentProfilesSpecsFactory extends RowSpecsFactory {

  public static StudentProfilesSpecsFactory create(Context context) {
    // Keeps the application context rather than the caller's, so a factory kept by a view model
    // does not hold on to an activity.
    return new StudentProfilesSpecsFactory(context.getApplicationContext());
  }

  protected StudentProfilesSpecsFactory(Context context) {
    super(context);
  }

  /**
   * The student must be non-null, since its fields are read straight away.
   */
  public StudentProfilesSpecs createSpecs(Student student) {
    StudentProfilesSpecs specs = new StudentProfilesSpecs();

    // StudentAvatarSpec
    specs.student = student;
    specs.avatar = new StudentAvatarSpec(student.avatar);

    // StudentProfilesSpec
    specs.details = new StudentProfilesSpec(student);

    // Step goal
    specs.stepGoal = RowSpec.create();
    specs.stepGoal.setIcon(R.drawable.ic_steps_goal);
    specs.stepGoal.setTitle(R.string.daily_goal_steps);
    if (student.exerciseGoal != null) {
      // The unit string is appended with no separator: a goal of 8000 steps gives "8000" followed
      // by the mileage_step text.
      specs.stepGoal.setSummary(student.exerciseGoal.steps + mContext.getString(R.string.mileage_step));
    }
    specs.stepGoal.setLayoutResource(R.layout.row_cardview_highlight);
    specs.stepGoal.setIndicator(R.drawable.ic_arrow_indicator);
    specs.stepGoal.setSelectable(true);

    // Calories goal
    specs.caloriesGoal = RowSpec.create();
    specs.caloriesGoal.setIcon(R.drawable.ic_calories_goal);
    specs.caloriesGoal.setTitle(R.string.daily_goal_calories);
    if (student.exerciseGoal != null) {
      specs.caloriesGoal.setSummary(student.exerciseGoal.calories + mContext.getString(R.string.calories_kilocalorie));
    }
    specs.caloriesGoal.setLayoutResource(R.layout.row_cardview_highlight);
    specs.caloriesGoal.setIndicator(R.drawable.ic_arrow_indicator);
    specs.caloriesGoal.setSelectable(true);

    // School time
    specs.schoolTime = RowSpec.create();
    specs.schoolTime.setIcon(R.drawable.ic_clock_line);
    specs.schoolTime.setTitle(R.string.school_time);
    if (student.schoolTime != null) {
      // A start of 08:00 and an end of 16:30 shows as "08:00 - 16:30".
      specs.schoolTime.setSummary(student.schoolTime.start + " - " + student.schoolTime.end);
    }
    specs.schoolTime.setLayoutResource(R.layout.row_cardview_highlight);
    specs.schoolTime.setIndicator(R.drawable.ic_arrow_indicator);
    specs.schoolTime.setSelectable(true);

    // StudentActionsSpec
    specs.actions = new StudentActionsSpec();

    return specs;
  }

}
