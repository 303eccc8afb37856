/*
 * Turns a StudentActionsSpec into an action-buttons row for a details list. canBindData lets the
 * list choose this binder only for that spec type. createViewHolder inflates the row layout and
 * attaches the listener to all three buttons once per holder, so recycled holders keep their click
 * handling. bindViewHolder leaves the inflated view as it is, so every actions row looks the same
 * whatever spec it is given.
 */
package cn.belrimex.app4parents.model.role.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.role.rowspec.StudentActionsSpec;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class StudentActionsBinder extends BaseDetailsFragment.RowBinder<StudentActionsSpec, StudentActionsBinder.ViewHolder> {

    public StudentActionsSpec.Listener mListener;

    public StudentActionsBinder(StudentActionsSpec.Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean canBindData(Object data) {
        return data instanceof StudentActionsSpec;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        ViewHolder vh = ViewHolder.create(parent);
        // Each method reference captures the current mListener right away, so mListener must be
        // non-null here, and a later change to the field reaches only holders created after it.
        vh.watchButton.setOnClickListener(mListener::onWatchButtonClick);
        vh.unwatchButton.setOnClickListener(mListener::onUnwatchButtonClick);
        vh.switchButton.setOnClickListener(mListener::onSwitchWatchingButtonClick);

        return vh;
    }

    @Override
    public void bindViewHolder(ViewHolder vh, StudentActionsSpec data) {

    }

    public static StudentActionsBinder create(final StudentActionsSpec.Listener listener) {
        return new StudentActionsBinder(listener);
    }

    static class ViewHolder extends ItemViewHolder<StudentActionsSpec> {
        Button watchButton;
        Button unwatchButton;
        Button switchButton;

        static ViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fr_student_profiles_row_item_actions, parent, false);
            return new ViewHolder(itemView);
        }

        ViewHolder(View itemView) {
            super(itemView);
            switchButton = itemView.findViewById(R.id.switch_watching);
            watchButton = itemView.findViewById(R.id.watch);
            unwatchButton = itemView.findViewById(R.id.unwatch);
        }
    }
}
