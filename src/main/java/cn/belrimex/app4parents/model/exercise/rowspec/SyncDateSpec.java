/*
 * Holds a single date for a row and returns SyncDateBinder.create() as the binder for this type.
 */
package cn.belrimex.app4parents.model.exercise.rowspec;

import cn.belrimex.app4parents.model.exercise.rowspec.rowbinder.SyncDateBinder;

import java.util.Date;

import me.galrara.fragment.BaseDetailsFragment;

public class SyncDateSpec {

    public Date date;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return SyncDateBinder.create();
    }
}
