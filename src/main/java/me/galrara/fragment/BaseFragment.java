/*
 * Forwards lifecycle and visibility-hint callbacks to a FragmentHelper, which decides when to call
 * this fragment's onUserVisible, because the fragment passes itself as the callbacks. It also
 * offers a deprecated progress dialog hosted as a child fragment under a fixed tag. An existing
 * dialog found by that tag is reused rather than shown twice.
 */
package me.galrara.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BaseFragment extends Fragment implements FragmentHelper.FragmentCallbacks {

    @Deprecated
    private static final String FRAGMENT_TAG_PROGRESS_DIALOG = "jlib.progress_dialog";
    @Deprecated
    private ProgressDialogFragment mProgressDialogFragment;
    /**
     * Since this class implements FragmentCallbacks, the helper keeps it as the target of
     * onUserVisible.
     */
    private FragmentHelper<? super BaseFragment> mFragmentHelper = new FragmentHelper<>(this);

    @CallSuper
    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentHelper.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mFragmentHelper.setUserVisibleHint(isVisibleToUser);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        mFragmentHelper.onResume();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();

        mFragmentHelper.onPause();
    }

    /**
     * Empty hook for subclasses. The helper calls it once the view exists and the fragment is
     * visible to the user.
     */
    @Override
    public void onUserVisible() {

    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mFragmentHelper.onDestroyView();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        mFragmentHelper.onDestroy();
    }

    /**
     * Show progress dialog with {@code title} and {@code message}.
     * <p>
     * {@link #dismissProgress()} must be called accordingly to hide the progress dialog.
     */
    @Deprecated
    public void showProgress(CharSequence title, CharSequence message) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // With no cached reference, for example after recreation, a dialog may still exist under
        // the tag. It is adopted and only its text is updated.
        if (mProgressDialogFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_PROGRESS_DIALOG);
            if (fragment instanceof ProgressDialogFragment) {
                mProgressDialogFragment = (ProgressDialogFragment)fragment;
                mProgressDialogFragment.setTitle(title);
                mProgressDialogFragment.setMessage(message);
                return;
            }
        }

        // Still nothing found, so a new non-cancelable dialog is shown under the tag.
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.newInstance();
            mProgressDialogFragment.setCancelable(false);
            mProgressDialogFragment.show(fragmentManager, FRAGMENT_TAG_PROGRESS_DIALOG);
        }
        mProgressDialogFragment.setTitle(title);
        mProgressDialogFragment.setMessage(message);
    }


    /**
     * Dismiss progress dialog previous created by calling {@link #showProgress(CharSequence, CharSequence)}.
     */
    @Deprecated
    public void dismissProgress() {
        FragmentManager fragmentManager = getChildFragmentManager();
        ProgressDialogFragment fragment = mProgressDialogFragment;
        // The reference is cleared first so a later showProgress starts fresh. The tag lookup
        // below catches a dialog this instance never cached.
        mProgressDialogFragment = null;

        if (fragment == null) {
            Fragment f = fragmentManager.findFragmentByTag(FRAGMENT_TAG_PROGRESS_DIALOG);
            if (f instanceof ProgressDialogFragment) {
                fragment = (ProgressDialogFragment)f;
            }
        }

        if (fragment != null) {
            fragment.dismiss();
        }
    }

}
