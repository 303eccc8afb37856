/*
 * Hosts a single course preview fragment. The date and the course arrive as intent extras, with
 * the course encoded as JSON. ensureCourse reads them lazily. Both onCreate and createFragment
 * call it, so the values are ready whichever of the two runs first. The course name becomes the
 * screen title.
 */
package cn.belrimex.app4parents.ui.homework.course;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.model.homework.Homework;

import java.util.Date;

import me.galrara.appcompat.SingleFragmentActivityBase;
import me.galrara.utils.json.JSONUtils;

public class CoursePreviewActivity extends SingleFragmentActivityBase {
    public static final String EXTRA_DATE = AppIntents.EXTRA("DATE");
    public static final String EXTRA_COURSE = AppIntents.EXTRA("COURSE.JSON");

    private Homework.Course mCourse;
    private Date mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyHomeAsUpIndicator();

        ensureCourse();
        setTitle(mCourse.name);
    }

    /**
     * Reads each extra only while its field is still null, so repeated calls do not decode the
     * JSON again. EXTRA_COURSE must hold course JSON for the title and the fragment to get a
     * course.
     */
    private void ensureCourse() {
        Intent intent = getIntent();

        if (mDate == null) {
            mDate = (Date) intent.getSerializableExtra(EXTRA_DATE);
        }

        if (mCourse == null) {
            mCourse = JSONUtils.fromJson(intent.getStringExtra(EXTRA_COURSE), Homework.Course.class);
        }
    }

    @Override
    protected Fragment createFragment() {
        ensureCourse();
        return CoursePreviewFragment.newInstance(mDate, mCourse);
    }
}
