/*
 * Plain holder for the rows of one student's profile screen, filled field by field by
 * StudentProfilesSpecsFactory: the student, its avatar and details, three selectable rows and the
 * actions.
 */
package cn.belrimex.app4parents.ui.studentprofiles;

import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.model.role.rowspec.StudentActionsSpec;
import cn.belrimex.app4parents.model.role.rowspec.StudentAvatarSpec;
import cn.belrimex.app4parents.model.role.rowspec.StudentProfilesSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;

public class StudentProfilesSpecs {

  public Student student;

  public StudentAvatarSpec avatar;
  public StudentProfilesSpec details;
  public RowSpec stepGoal;
  public RowSpec caloriesGoal;
  public RowSpec schoolTime;
  public StudentActionsSpec actions;

}
