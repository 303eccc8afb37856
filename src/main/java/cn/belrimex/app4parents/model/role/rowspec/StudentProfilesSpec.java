/*
 * Wraps one Student as the data of a profile details row and builds the binder that displays it;
 * taps on the birthday, height, weight and BMI rows go to the matching listener method.
 */
package cn.belrimex.app4parents.model.role.rowspec;

import android.view.View;

import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.model.role.rowspec.rowbinder.StudentProfilesBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class StudentProfilesSpec {

    public Student student;

    public StudentProfilesSpec(Student student) {
        this.student = student;
    }

    public static BaseDetailsFragment.RowBinder createBinder(final Listener listener) {
        return StudentProfilesBinder.create(listener);
    }

    public interface Listener {
        void onBirthdayRowClick(View view);
        void onHeightRowClick(View view);
        void onWeightRowClick(View view);
        void onBmiRowClick(View view);
    }
}
