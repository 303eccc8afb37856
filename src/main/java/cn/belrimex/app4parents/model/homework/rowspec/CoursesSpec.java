/*
 * Holds the course list for the courses row; createBinder hands the click listener to
 * CoursesBinder, which calls it with the tapped course.
 */
package cn.belrimex.app4parents.model.homework.rowspec;

import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.rowbinder.CoursesBinder;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.OnItemClickListener;

public class CoursesSpec {

    public List<Homework.Course> courseList;

    public static BaseDetailsFragment.RowBinder createBinder(OnItemClickListener<Homework.Course> listener) {
        return CoursesBinder.create(listener);
    }

}
