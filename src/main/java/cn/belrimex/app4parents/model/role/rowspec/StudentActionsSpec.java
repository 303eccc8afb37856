/*
 * Declares the callbacks for the watch, unwatch and switch-watching buttons of a student actions
 * row, and builds the row binder that wires those buttons to a listener.
 */
package cn.belrimex.app4parents.model.role.rowspec;

import android.view.View;

import cn.belrimex.app4parents.model.role.rowspec.rowbinder.StudentActionsBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class StudentActionsSpec {

    public static BaseDetailsFragment.RowBinder createBinder(final Listener listener) {
        return StudentActionsBinder.create(listener);
    }

    public interface Listener {
        void onWatchButtonClick(View view);
        void onUnwatchButtonClick(View view);
        void onSwitchWatchingButtonClick(View view);
    }
}
