/*
 * Shows a DialogFragment under a tag without creating a duplicate. The activity overload uses the
 * support FragmentManager and the fragment overload uses the child FragmentManager, and both
 * delegate to the FragmentManager version.
 */
package cn.belrimex.app4parents.ui.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class Dialogs {

    /**
     * Lets callers defer building the dialog, since create runs only when no usable dialog is
     * found under the tag.
     */
    public static interface Factory {
        DialogFragment create();
    }

    public static DialogFragment showDialog(
            AppCompatActivity activity,
            String tag,
            Factory factory) {
        return showDialog(activity.getSupportFragmentManager(), tag, factory);
    }

    public static DialogFragment showDialog(
            Fragment parentFragment,
            String tag,
            Factory factory) {
        return showDialog(parentFragment.getChildFragmentManager(), tag, factory);
    }

    public static DialogFragment showDialog(
            FragmentManager fragmentManager,
            String tag,
            Factory factory) {
        // An existing dialog is returned while it is still showing or not yet created. Otherwise
        // the factory builds a new one under the same tag.
        Fragment existFragment = fragmentManager.findFragmentByTag(tag);
        if (existFragment instanceof DialogFragment) {
            DialogFragment fragment = (DialogFragment) existFragment;
            if (fragment.getDialog() == null || fragment.getDialog().isShowing()) {
                return fragment;
            }
        }

        // Reached when nothing is under the tag, when the tagged fragment is not a DialogFragment,
        // or when its dialog exists but is not showing.
        DialogFragment fragment = factory.create();
        fragment.show(fragmentManager, tag);

        return fragment;
    }
}
