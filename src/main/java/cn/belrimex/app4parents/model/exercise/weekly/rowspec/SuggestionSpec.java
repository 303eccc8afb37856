/*
 * Row data holding one chartlet image URL string; createBinder returns SuggestionBinder.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec;

import cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder.SuggestionBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class SuggestionSpec {
    public String chartletUrl;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return SuggestionBinder.create();
    }
}
