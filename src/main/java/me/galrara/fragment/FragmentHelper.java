package me.galrara.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Tracks when the host has both a view and a true user-visible hint, and calls onUserVisible once
 * per such period.
 */
public class FragmentHelper<T extends Fragment> {
    private T mHostFragment;
    private FragmentCallbacks mCallbacks;

    public FragmentHelper(T fragment) {
        mHostFragment = fragment;
        if (fragment instanceof FragmentCallbacks) {
            mCallbacks = (FragmentCallbacks)fragment;
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // From here the call is posted to the view, so it runs after the current lifecycle pass.
        // From setUserVisibleHint it runs directly.
        callWhenCreatedAndVisibleIfNeeded(true);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            callWhenCreatedAndVisibleIfNeeded(false);
        } else {
            // Re-arms the helper so the next visible hint triggers onUserVisible again.
            mCreatedAndVisible = false;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
        // Resets the state and drops any pending post, so the callback never runs for a destroyed
        // view.
        mCreatedAndVisible = false;
        View v = mHostFragment.getView();
        if (v != null) {
            if (mCVTask != null) {
                v.removeCallbacks(mCVTask);
            }
        }
    }

    public void onDestroy() {
        mHostFragment.setHasOptionsMenu(false);
    }

    /**
     * Calls {@link #callWhenCreatedAndVisible(boolean)} if the host fragment implements
     * {@link FragmentCallbacks}.
     */
    private void callWhenCreatedAndVisibleIfNeeded(boolean checkVisibility) {
        if (mCallbacks != null) {
            callWhenCreatedAndVisible(checkVisibility);
        }
    }

    /**
     * Calls {@link FragmentCallbacks#onUserVisible()} once, when the fragment is visible to the user
     * and its view exists. If {@code checkVisibility} is true, the call is posted to the view.
     */
    private void callWhenCreatedAndVisible(boolean checkVisibility) {
        T fragment = mHostFragment;
        View v = fragment.getView();
        if (!mCreatedAndVisible && fragment.getUserVisibleHint() && v != null) {
            mCreatedAndVisible = true;
            if (checkVisibility) {
                if (mCVTask == null) {
                    mCVTask = new Runnable() {
                        @Override
                        public void run() {
                            mCallbacks.onUserVisible();
                        }
                    };
                } else {
                    // Removes the earlier pending post, so only one stays queued.
                    v.removeCallbacks(mCVTask);
                }
                v.post(mCVTask);
            } else {
                mCallbacks.onUserVisible();
            }
        }
    }

    private Runnable mCVTask;
    private boolean mCreatedAndVisible = false;

    public interface FragmentCallbacks {

        /**
         * Called once the fragment is visible to the user and its view has been created.
         */
        void onUserVisible();
    }
}
