/*
 * Binds a CaloriesSpec into an inflated calories card with a percentage, a progress bar,
 * completion and goal amounts and a surpassed-percent text. createViewHolder inflates and looks up
 * the views once; bindViewHolder then only copies values in, so a recycled holder is fully
 * overwritten on each bind. canBindData lets the details list route CaloriesSpec items to this
 * binder, and the row asks for a single span.
 */
package cn.belrimex.app4parents.model.exercise.rowspec.rowbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.rowspec.CaloriesSpec;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class CaloriesBinder extends BaseDetailsFragment.RowBinder<CaloriesSpec, CaloriesBinder.ViewHolder> {

    static class ViewHolder extends ItemViewHolder<CaloriesSpec> {

        /**
         * Inflates with attachToRoot false so the list, not this method, adds the view to the
         * parent.
         */
        static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sports_row_4, parent, false);
            return new ViewHolder(view);
        }

        TextView complectionPercentText;
        ProgressBar progressBar;
        TextView completionText;
        TextView goalText;
        TextView surpassedPercentText;
        CaloriesSpec spec;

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
        void bind(CaloriesSpec caloriesSpec) {
            spec = caloriesSpec;
            final Context context = itemView.getContext();
            complectionPercentText.setText(caloriesSpec.completionPercent);
            // Max is set before progress because ProgressBar clamps progress to the current max; a
            // recycled bar with a smaller old max would otherwise cut the new value short.
            progressBar.setMax(caloriesSpec.goal);
            progressBar.setProgress(caloriesSpec.completion);
            // Both numbers go through the same format string, so completion 350 and goal 500 come
            // out in matching units.
            completionText.setText(context.getString(R.string.calories_kilocalorie_f, caloriesSpec.completion));
            goalText.setText(context.getString(R.string.calories_kilocalorie_f, caloriesSpec.goal));
            surpassedPercentText.setText(caloriesSpec.surpassedPercent);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, CaloriesSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object o) {
        return o instanceof CaloriesSpec;
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }

    public static CaloriesBinder create() {
        return new CaloriesBinder();
    }
}
