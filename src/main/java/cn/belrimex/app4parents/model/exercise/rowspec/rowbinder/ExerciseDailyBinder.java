/*
 * Binds an ExerciseDailySpec into the daily exercise card, copying its exercise duration, times
 * and average heart rate texts into three text views. createViewHolder inflates the layout and
 * looks up the views once; bindViewHolder then overwrites all three texts on every bind, so
 * nothing from an earlier spec carries over to a recycled holder. canBindData limits this binder
 * to ExerciseDailySpec items.
 */
package cn.belrimex.app4parents.model.exercise.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.rowspec.ExerciseDailySpec;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class ExerciseDailyBinder extends BaseDetailsFragment.RowBinder<ExerciseDailySpec, ExerciseDailyBinder.ViewHolder> {

    static class ViewHolder extends ItemViewHolder<ExerciseDailySpec> {

        /**
         * Inflates without attaching, leaving the list to add the view to the parent.
         */
        static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sports_row_1, parent, false);
            return new ViewHolder(view);
        }

        TextView exerciseDurationText;
        TextView exerciseTimesText;
        TextView heartRateAverageText;
        ExerciseDailySpec spec;

        ViewHolder(View itemView) {
            super(itemView);
            exerciseDurationText = itemView.findViewById(R.id.exercise_duration);
            exerciseTimesText = itemView.findViewById(R.id.exercise_times);
            heartRateAverageText = itemView.findViewById(R.id.heart_rate_average);
        }

        /**
         * The texts are preformatted in the spec and set as given; the spec is kept on the holder.
         */
        void bind(ExerciseDailySpec dataSpec) {
            spec = dataSpec;
            exerciseDurationText.setText(spec.exerciseDuration);
            exerciseTimesText.setText(spec.exerciseTimes);
            heartRateAverageText.setText(spec.heartRateAverage);
        }
    }

    public ExerciseDailyBinder() {
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, ExerciseDailySpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object o) {
        // Lets the details list choose this binder for ExerciseDailySpec items only.
        return o instanceof ExerciseDailySpec;
    }

    public static ExerciseDailyBinder create() {
        return new ExerciseDailyBinder();
    }

}
