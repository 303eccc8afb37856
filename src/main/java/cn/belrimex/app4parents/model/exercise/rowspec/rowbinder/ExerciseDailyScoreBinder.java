/*
 * Binds an ExerciseDailyScoreSpec into the score card: the score is shown as text and as progress,
 * the grade name picks a badge image, and two further texts are copied in. createViewHolder
 * inflates once and wires the title to the Listener's tooltip callback; bindViewHolder fills the
 * views on every reuse. The badge is chosen by finding the grade's position in the grades_default
 * string array and mapping that position to one of three rounded drawables, so the array order and
 * the drawable order must match.
 */
package cn.belrimex.app4parents.model.exercise.rowspec.rowbinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.rowspec.ExerciseDailyScoreSpec;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class ExerciseDailyScoreBinder extends BaseDetailsFragment.RowBinder<ExerciseDailyScoreSpec, ExerciseDailyScoreBinder.ViewHolder> {

    static class ViewHolder extends ItemViewHolder<ExerciseDailyScoreSpec> {

        static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sports_row_scores, parent, false);
            return new ViewHolder(view);
        }

        ExerciseDailyScoreSpec spec;

        TextView titleText;

        TextView scoreText;
        ProgressBar scoreChart;
        ImageView gradeImage;
        TextView exerciseAmountText;
        TextView exerciseEfficiencyText;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(android.R.id.title);
            scoreText = itemView.findViewById(R.id.score);
            scoreChart = itemView.findViewById(R.id.score_chart);
            gradeImage = itemView.findViewById(R.id.grade);
            exerciseAmountText = itemView.findViewById(R.id.exercise_amount);
            exerciseEfficiencyText = itemView.findViewById(R.id.exercise_efficiency);
        }

        void bind(ExerciseDailyScoreSpec dataSpec) {
            spec = dataSpec;
            // The same score is used as the text and as the progress value, so the number and the
            // bar always agree.
            scoreText.setText(String.valueOf(dataSpec.score));
            scoreChart.setProgress(dataSpec.score);
            // A grade with no match yields a null drawable, which clears any badge left from an
            // earlier bind.
            gradeImage.setImageDrawable(getGradeDrawable(spec.grade));
            exerciseAmountText.setText(spec.exerciseAmount);
            exerciseEfficiencyText.setText(spec.exerciseEfficiency);
        }

        /**
         * Linear search by text equality; an empty or null name, or a name not in the array,
         * returns null.
         */
        private Drawable getGradeDrawable(CharSequence gradeName) {
            Context context = itemView.getContext();
            // Read on each call, so the names follow the device's current locale resources.
            String[] grades = context.getResources().getStringArray(R.array.grades_default);
            if (!TextUtils.isEmpty(gradeName)) {
                int i = 0;
                for (CharSequence name : grades) {
                    if (TextUtils.equals(gradeName, name)) {
                        // The position where the name matched selects the drawable; a match at
                        // position 1 gives rounded_grade1.
                        return ContextCompat.getDrawable(context, getGradeDrawableResId(i));
                    }
                    i++;
                }
            }
            return null;
        }

        /**
         * Maps a position in grades_default to its badge, in order: 0 to rounded_grade0, 1 to
         * rounded_grade1, 2 to rounded_grade2.
         */
        private int getGradeDrawableResId(int gradeIndex) {
            final int[] drawables = {
                    R.drawable.rounded_grade0,
                    R.drawable.rounded_grade1,
                    R.drawable.rounded_grade2,
            };
            return gradeIndex != -1 ? drawables[gradeIndex] : 0;
        }
    }

    private ExerciseDailyScoreSpec.Listener mListener;

    public ExerciseDailyScoreBinder(ExerciseDailyScoreSpec.Listener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        ViewHolder holder = ViewHolder.create(parent);
        // Attached once per holder; the click reads holder.spec at that time, so the listener gets
        // the spec bound most recently.
        holder.titleText.setOnClickListener(v -> mListener.onTooltipShow(v, holder.spec));
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, ExerciseDailyScoreSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object o) {
        // Lets the details list choose this binder for ExerciseDailyScoreSpec items only.
        return o instanceof ExerciseDailyScoreSpec;
    }

    public static ExerciseDailyScoreBinder create(ExerciseDailyScoreSpec.Listener listener) {
        return new ExerciseDailyScoreBinder(listener);
    }

}
