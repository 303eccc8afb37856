/*
 * Renders one row of a weekly exercise report from an ExerciseDurationSpec. ViewHolder.create
 * inflates the row layout and caches its child views, and bind copies the spec's preformatted text
 * fields into them. The same bind also drives a progress bar from the spec's two second counts.
 * Because views are looked up only once per holder, rebinding a recycled row just calls setters.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseDurationSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.view.TextViewUtils;

import mva3.adapter.ItemViewHolder;

public class ExerciseDurationBinder extends BaseDetailsFragment.RowBinder<ExerciseDurationSpec, ExerciseDurationBinder.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder createViewHolder(@NonNull ViewGroup viewGroup) {
        return ViewHolder.create(viewGroup);
    }

    @Override
    public void bindViewHolder(@NonNull ViewHolder viewHolder, @NonNull ExerciseDurationSpec exerciseDurationSpec) {
        viewHolder.bind(exerciseDurationSpec);
    }

    /**
     * Returns true for ExerciseDurationSpec instances, subclasses included, and false for any
     * other non-null object, so this binder only receives the spec type it knows how to display.
     */
    @Override
    public boolean canBindData(@NonNull Object data) {
        return data instanceof ExerciseDurationSpec;
    }

    public static ExerciseDurationBinder create() {
        return new ExerciseDurationBinder();
    }

    static class ViewHolder extends ItemViewHolder<ExerciseDurationSpec> {
        TextView durationText;
        ProgressBar progressBar;
        TextView assessText;
        TextView effectiveDurationText;
        TextView noneffectiveDurationText;
        TextView surpassedPercentText;
        TextView suggestionText;

        static ViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fr_sports_weekly_item_exercise_duration, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * Each child view is looked up once, here, so that bind can reuse the references. The ids
         * duration1 and duration2 are the effective and noneffective duration texts.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            durationText = itemView.findViewById(R.id.duration);
            progressBar = itemView.findViewById(android.R.id.progress);
            assessText = itemView.findViewById(R.id.assess);
            effectiveDurationText = itemView.findViewById(R.id.duration1);
            noneffectiveDurationText = itemView.findViewById(R.id.duration2);
            surpassedPercentText = itemView.findViewById(R.id.surpassed_percent);
            suggestionText = itemView.findViewById(R.id.suggestion);
            // This runs once per holder at construction rather than in bind, so it is not repeated
            // each time a recycled row is rebound.
            TextViewUtils.alignDrawableStartTop(suggestionText);
        }

        void bind(ExerciseDurationSpec spec) {
            durationText.setText(spec.duration);
            // The max is set before the progress so that effective seconds are measured against
            // the total. For example, 1800 total seconds and 1200 effective seconds leave the bar
            // two-thirds full; ProgressBar clamps a progress value above the max.
            progressBar.setMax(spec.durationInSeconds);
            progressBar.setProgress(spec.effectiveDurationInSeconds);
            effectiveDurationText.setText(spec.effectiveDuration);
            noneffectiveDurationText.setText(spec.noneffectiveDuration);
            assessText.setText(spec.assess);
            surpassedPercentText.setText(spec.surpassedPercent);
            suggestionText.setText(spec.suggestion);
        }
    }
}
