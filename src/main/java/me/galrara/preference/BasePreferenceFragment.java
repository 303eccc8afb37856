/*
 * Base class for preference screens that adds helpers on top of PreferenceFragmentCompat. It looks
 * up and edits preferences by key, finds a preference's position in the flattened hierarchy,
 * replaces the built-in divider with an item decoration, and shows or hides a single progress
 * dialog. Lifecycle events and the visible hint go to a FragmentHelper created in the constructor,
 * after the superclass has handled them. The progress dialog is kept in a field and is also
 * findable by a fixed tag in the child fragment manager, so showProgress and dismissProgress can
 * still reach a dialog the field no longer holds.
 */
package me.galrara.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import me.galrara.fragment.FragmentHelper;
import me.galrara.fragment.ProgressDialogFragment;
import me.galrara.recyclerviewdecoration.DividerItemDecorationCompat;

public abstract class BasePreferenceFragment
        extends PreferenceFragmentCompat
        implements FragmentHelper.FragmentCallbacks {
    private static final String TAG = "BasePreferenceFragment";
    /**
     * Both showProgress and dismissProgress use this tag, so either can find the dialog in the
     * child fragment manager when the field is null.
     */
    private static final String FRAGMENT_TAG_PROGRESS_DIALOG
            = "mo0n1andin.progress_dialog";

    private FragmentHelper<? super BasePreferenceFragment> mFragmentHelper;
    /**
     * Cached dialog reference. It is null before the first showProgress, after dismissProgress,
     * and in a new fragment instance even when a dialog is still registered under the tag.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    public BasePreferenceFragment() {
        // Built once per instance with this fragment as its argument; each lifecycle override
        // below forwards into it.
        mFragmentHelper = new FragmentHelper<>(this);
    }

    public Context getStyledContext() {
        // Preferences built in code should be created with this context rather than getContext(),
        // so they share the preference manager's context.
        return getPreferenceManager().getContext();
    }

    protected void removePreferenceFromGroup(@Nullable PreferenceGroup group,
                                             @NonNull String key) {
        // A null group, or a key with no matching preference, leaves the hierarchy unchanged.
        if (group != null) {
            Preference pref = PreferenceUtils.getPreference(group, key);
            if (pref != null)
                group.removePreference(pref);
        }
    }

    protected void ensureEmptyGroupRemoved(@Nullable PreferenceGroup group) {
        // Only an empty group that has a parent is detached; a non-empty group, or one with no
        // parent, is kept.
        if (group != null && group.getPreferenceCount() == 0) {
            PreferenceGroup parent = group.getParent();
            if (parent != null)
                parent.removePreference(group);
        }
    }

    public int getPreferencePosition(@NonNull String key) {
        // Result is the zero-based index among all preferences in depth-first order, with groups
        // counted before their children and hidden items included, or -1 when the key is absent.
        PositionResult pos = getPreferencePositionInGroup(getPreferenceScreen(), key);
        return pos.result ? pos.position : -1;
    }

    /**
     * Recursive walk in which position counts the items passed before the match: a leaf adds 1,
     * and a nested group adds itself plus what the recursive call walked past. Example: for screen
     * [A, Cat[B, C], D], searching C, A adds 1, the recursion into Cat passes B and returns
     * position 1, so the total is 1 + 1 + 1 = 3, matching A=0, Cat=1, B=2, C=3.
     */
    private PositionResult getPreferencePositionInGroup(@NonNull PreferenceGroup group,
                                                        @NonNull String key) {
        PositionResult result = new PositionResult();

        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            // The key is tested before descending, so a group whose own key matches gets its own
            // index and its children are not searched.
            if (TextUtils.equals(pref.getKey(), key)) {
                result.result = true;
                break;
            } else if (pref instanceof PreferenceGroup) {
                PositionResult pos
                        = getPreferencePositionInGroup((PreferenceGroup) pref, key);
                // Added even when the match was inside the group, because pos.position then counts
                // the nested items ahead of it and the +1 covers the group row itself.
                result.position += pos.position + 1;
                if (pos.result) {
                    result.result = true;
                    break;
                }
            } else {
                result.position++;
            }
        }

        return result;
    }

    public void setPreferenceTitle(@NonNull CharSequence key, @StringRes int titleResId) {
        // The key must exist: findPreference returns null for an unknown key, and the result is
        // used without a check. The same holds for the setters below.
        findPreference(key).setTitle(titleResId);
    }

    public void setPreferenceTitle(@NonNull CharSequence key, @Nullable CharSequence title) {
        findPreference(key).setTitle(title);
    }

    public void setPreferenceSummary(@NonNull CharSequence key, @StringRes int summaryResId) {
        findPreference(key).setSummary(summaryResId);
    }

    public void setPreferenceSummary(@NonNull CharSequence key, @Nullable CharSequence summary) {
        findPreference(key).setSummary(summary);
    }

    public void setPreferenceVisible(@NonNull CharSequence key, boolean visible) {
        findPreference(key).setVisible(visible);
    }

    public void setPreferenceIntent(@NonNull CharSequence key, @Nullable Intent intent) {
        findPreference(key).setIntent(intent);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater,
                                             ViewGroup parent, Bundle savedInstanceState) {
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each lifecycle override lets the superclass run first, then passes the same event to the
        // helper.
        super.onActivityCreated(savedInstanceState);
        mFragmentHelper.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mFragmentHelper.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentHelper.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentHelper.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentHelper.onDestroy();
    }

    @Override
    public void onUserVisible() {}

    public void applyDividerItemDecorationCompat() {
        Context context = getContext();
        RecyclerView listView = getListView();

        // The stock divider is cleared first so it is not drawn alongside the decoration added
        // next. The list view must already exist, so this must be called after the view is
        // created.
        setDivider(null);
        listView.addItemDecoration(new DividerItemDecorationCompat(context, 1));
    }

    public void showProgress(CharSequence title, CharSequence message) {
        ProgressDialogFragment dialog = mProgressDialogFragment;
        FragmentManager fm = getChildFragmentManager();

        // With the field empty, a dialog already registered under the tag is reused, with only its
        // text updated.
        if (dialog == null) {
            Fragment fragment
                    = fm.findFragmentByTag(FRAGMENT_TAG_PROGRESS_DIALOG);
            if (fragment instanceof ProgressDialogFragment) {
                dialog = mProgressDialogFragment
                        = (ProgressDialogFragment) fragment;
                dialog.setTitle(title);
                dialog.setMessage(message);
                return;
            }
        }
        if (dialog == null) {
            // Create dialog
            dialog = mProgressDialogFragment = ProgressDialogFragment.newInstance();
            // The dialog is made non-cancelable, so only dismissProgress closes it; later calls
            // reuse this instance and change only its title and message.
            dialog.setCancelable(false);
            dialog.show(fm, FRAGMENT_TAG_PROGRESS_DIALOG);
        }

        dialog.setTitle(title);
        dialog.setMessage(message);
    }

    public void dismissProgress() {
        ProgressDialogFragment dialog = mProgressDialogFragment;
        FragmentManager fm = getChildFragmentManager();

        // The field is cleared first so the next showProgress finds or builds a dialog afresh; if
        // nothing is registered under the tag, the call does nothing.
        mProgressDialogFragment = null;
        if (dialog == null) {
            Fragment fragment
                    = fm.findFragmentByTag(FRAGMENT_TAG_PROGRESS_DIALOG);
            if (fragment instanceof ProgressDialogFragment)
                dialog = (ProgressDialogFragment) fragment;
        }
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Return value of the recursive search: position is the count of items passed, and result
     * records whether the key was found.
     */
    private static class PositionResult {
        int position;
        boolean result;
    }
}
