package me.galrara.fragment;

import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Keeps a child fragment's view hierarchy state in memory between saveHierarchyState and
 * restoreHierarchyState.
 */
public class FragmentStatesCompat {

    private static final String TAG = "FragmentStateHelper";

    public static FragmentStatesCompat get(Fragment fragment) {
        FragmentStatesCompat helper = null;
        if (fragment.getParentFragment() != null) {
            // Only Fragments whose parent is not null need it.
            helper = new FragmentStatesCompat(fragment);
        }
        // Null for fragments without a parent, so callers must check the result.
        return helper;
    }

    private Fragment mFragment;
    private SparseArray<Parcelable> mSavedStates;

    private FragmentStatesCompat(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Check if {@link #mFragment} has a parent fragment.
     *
     * @see Fragment#getParentFragment()
     */
    private boolean hasParentFragment() {
        return mFragment.getParentFragment() != null;
    }

    /**
     * Restores the view hierarchy state saved by {@link #saveHierarchyState()}.
     *
     * @see View#restoreHierarchyState(SparseArray)
     */
    public void restoreHierarchyState() {
        if (!hasParentFragment()) {
            Log.d(TAG, "Fragment is responsible for calling restoreHierarchyState(...).");
            return;
        }

        SparseArray<Parcelable> states = mSavedStates;
        // Cleared before restoring, so a saved state is applied at most once.
        mSavedStates = null;
        if (states != null) {
            // Needs the fragment's view; call this only while the view exists.
            mFragment.getView().restoreHierarchyState(states);
        }
    }

    private void ensureSavedStates() {
        if (mSavedStates == null) {
            mSavedStates = new SparseArray<>();
        }
    }

    /**
     * Saves the view hierarchy state of the fragment's view.
     *
     * @see View#saveHierarchyState(SparseArray)
     */
    public void saveHierarchyState() {
        if (!hasParentFragment()) {
            Log.d(TAG, "FragmentManager is responsible for calling saveHierarchyState(...).");
            return;
        }

        View v = mFragment.getView();
        ensureSavedStates();
        // The same SparseArray is reused, so saving again overwrites entries for the same view
        // ids.
        v.saveHierarchyState(mSavedStates);
    }
}
