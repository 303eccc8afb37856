/*
 * Binds a StepsSpec into the steps card with a percentage, a progress bar, completion and goal
 * step counts and a surpassed-percent text. createViewHolder inflates and looks up the views once;
 * bindViewHolder then only copies values in, so each bind fully overwrites a recycled holder.
 * canBindData routes StepsSpec items here, and the row takes a single span.
 */
package cn.belrimex.app4parents.model.exercise.rowspec.rowbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.rowspec.StepsSpec;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class StepsBinder extends BaseDetailsFragment.RowBinder<StepsSpec, StepsBinder.ViewHolder> {

    static class ViewHolder extends ItemViewHolder<StepsSpec> {

        /**
         * Inflates with attachToRoot false so the list, not this method, adds the view to the
         * parent.
         */
        static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sports_row_3, parent, false);
            return new ViewHolder(view);
        }

        TextView complectionPercentText;
        ProgressBar progressBar;
        TextView completionText;
        TextView goalText;
        TextView surpassedPercentText;
        StepsSpec spec;

        ViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the row is forwarded to the holder's item-click handling.
            itemView.setOnClickListener(v -> onItemClick());
            complectionPercentText = itemView.findViewById(R.id.completion_percent);
            progressBar = itemView.findViewById(android.R.id.progress);
            completionText = itemView.findViewById(R.id.completion);
            goalText = itemView.findViewById(R.id.goal);
            surpassedPercentText = itemView.findViewById(R.id.surpassed_percent);
        }

        /**
         * The last bound spec is kept on the holder so later events can reach it.
         */
        void bind(StepsSpec stepsSpec) {
            spec = stepsSpec;
            final Context context = itemView.getContext();
            complectionPercentText.setText(stepsSpec.completionPercent);
            // Max comes before progress because ProgressBar clamps progress to the current max; a
            // recycled bar with a smaller old max would otherwise cut the new count short.
            progressBar.setMax(stepsSpec.goal);
            progressBar.setProgress(stepsSpec.completion);
            // Completion and goal share one format string, so 4200 of 6000 steps read in the same
            // unit.
            completionText.setText(context.getString(R.string.mileage_step_f, stepsSpec.completion));
            goalText.setText(context.getString(R.string.mileage_step_f, stepsSpec.goal));
            surpassedPercentText.setText(stepsSpec.surpassedPercent);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, StepsSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object o) {
        // Lets the details list choose this binder for StepsSpec items only.
        return o instanceof StepsSpec;
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }

    public static StepsBinder create() {
        return new StepsBinder();
    }
}
