/*
 * Unpacks the homework JSON, start datetime and duration from the launching intent and hands them
 * to a new ExerciseReportFragment, which this activity hosts as its single fragment. The extras
 * are read only when that fragment is created.
 */
package cn.belrimex.app4parents.ui.homework.report;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.model.homework.Homework;

import java.util.Date;

import me.galrara.appcompat.SingleFragmentActivityBase;
import me.galrara.utils.json.JSONUtils;

public class ExerciseReportActivity extends SingleFragmentActivityBase {

    public static final String EXTRA_HOMEWORK =
            AppIntents.EXTRA("HOMEWORK.JSON");

    public static final String EXTRA_START_DATETIME =
            AppIntents.EXTRA("START_DATETIME");

    public static final String EXTRA_DURATION =
            AppIntents.EXTRA("DURATION");

    private Homework mHomework;
    private Date mStartDatetime;
    private long mDuration;

    /**
     * The homework is parsed without throwing, so malformed or missing JSON leaves it null; a
     * missing duration becomes 0.
     */
    private void ensureExtras() {
        Intent intent = getIntent();
        mHomework = JSONUtils.fromJsonNoThrow(intent.getStringExtra(EXTRA_HOMEWORK), Homework.class);
        mStartDatetime = (Date) intent.getSerializableExtra(EXTRA_START_DATETIME);
        mDuration = intent.getLongExtra(EXTRA_DURATION, 0L);
    }

    @Override
    protected Fragment createFragment() {
        // Extras must be loaded first because these fields become the fragment's arguments.
        ensureExtras();
        return ExerciseReportFragment.newInstance(mHomework, mStartDatetime, mDuration);
    }

}
