/*
 * Public-field data for one calories row; CaloriesBinder uses completion and goal as progress and
 * maximum, and shows both text fields unchanged.
 */
package cn.belrimex.app4parents.model.exercise.rowspec;

import cn.belrimex.app4parents.model.exercise.rowspec.rowbinder.CaloriesBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class CaloriesSpec {

    public CharSequence completionPercent;
    public int completion;
    public int goal;

    public CharSequence surpassedPercent;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return CaloriesBinder.create();
    }
}
