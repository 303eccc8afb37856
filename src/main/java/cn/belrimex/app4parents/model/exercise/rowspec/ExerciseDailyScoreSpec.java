/*
 * Data for the daily score row: score drives both a number and a progress bar, and grade is
 * matched by name against a string array to pick a badge drawable.
 */
package cn.belrimex.app4parents.model.exercise.rowspec;

import android.view.View;

import cn.belrimex.app4parents.model.exercise.rowspec.rowbinder.ExerciseDailyScoreBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class ExerciseDailyScoreSpec {

    /**
     * Called from the row title click with the spec bound at that moment.
     */
    public interface Listener {
        void onTooltipShow(View view, ExerciseDailyScoreSpec spec);
    }

    public CharSequence grade;
    public Integer score;
    public CharSequence exerciseAmount;
    public CharSequence exerciseEfficiency;

    public static BaseDetailsFragment.RowBinder createBinder(Listener listener) {
        return ExerciseDailyScoreBinder.create(listener);
    }
}
