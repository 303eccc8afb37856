package me.galrara.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Switches the fragment shown in one container by tag. Each tag maps to a class and arguments
 * registered through Builder.
 */
public class FragmentsHolder {

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final int mContainerViewId;
    private final Map<String, FragmentInfo> mFragmentInfos;

    private FragmentsHolder(Builder builder) {
        mContext = builder.context;
        mFragmentManager = builder.fragmentManager;
        mContainerViewId = builder.containerViewId;
        mFragmentInfos = builder.fragmentInfos;
    }

    /**
     * Show {@link Fragment} with the {@code tag}.
     * <p>
     * Previously showing fragment will be removed.
     * <p>
     * Warning: This method will cause the {@code Fragment}'s lifecycle state to change.
     * The {@code Fragment} will be removed (if there was one) and then
     * be recreated when shown again.
     */
    public void show(String tag) {
        // Tags that were never registered are ignored.
        FragmentInfo info = mFragmentInfos.get(tag);
        if (info == null) {
            return;
        }

        // The container id keeps names from clashing across containers. For example, container 42
        // and tag "home" give "my:switcher:42:home".
        final String name = makeFragmentName(mContainerViewId, tag);
        Fragment fragment = mFragmentManager.findFragmentById(mContainerViewId);
        if (fragment != null && TextUtils.equals(fragment.getTag(), name)) {
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            // Remove the previous fragment.
            if (fragment != null) {
                transaction.remove(fragment);

                // Menu visibility and the visible hint are set directly, not through the
                // transaction, so they change at once.
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            // Reuse an existing fragment with this tag, or create a new one.
            fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment == null) {
                fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
                transaction.add(mContainerViewId, fragment, name);
            }

            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            // Does not throw if state was already saved; the change may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Show {@link Fragment} with the {@code tag}.
     * <p>
     * Previously showing fragment will be detached, keeping its instance.
     */
    public void showAllowingInstanceRetention(String tag) {
        FragmentInfo info = mFragmentInfos.get(tag);
        if (info == null) {
            return;
        }

        final String name = makeFragmentName(mContainerViewId, tag);
        Fragment fragment = mFragmentManager.findFragmentById(mContainerViewId);
        if (fragment != null && TextUtils.equals(fragment.getTag(), name)) {
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            // Detach the previous fragment.
            if (fragment != null) {
                // Detach destroys the view but keeps the instance in the manager, so
                // findFragmentByTag still finds it and attach rebuilds its view.
                transaction.detach(fragment);

                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            // Get previous fragment.
            // Even if the correspond fragment was detached, it will be found by this instruction.
            fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
                transaction.add(mContainerViewId, fragment, name);
            }

            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Show {@link Fragment} with the {@code tag}.
     * <p>
     * Other visible fragments will be hidden, keeping their views.
     */
    public void showAllowingViewRetention(String tag) {
        FragmentInfo info = mFragmentInfos.get(tag);
        if (info == null) {
            return;
        }

        final String name = makeFragmentName(mContainerViewId, tag);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Hide other visible fragments.
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (!TextUtils.equals(f.getTag(), name)) {
                    if (f.isAdded() && f.isVisible()) {
                        transaction.hide(f);
                        f.setMenuVisibility(false);
                        f.setUserVisibleHint(false);
                    }
                }
            }
        }

        // Show the existing fragment with this tag, or create a new one.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // A fragment that is found but not added is replaced by a new instance under the same
        // name.
        if (fragment != null && fragment.isAdded()) {
            if (fragment.isHidden()) {
                transaction.show(fragment);
            }
        } else {
            fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
            transaction.add(mContainerViewId, fragment, name);
        }

        // Set even when the fragment was already showing.
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
        transaction.commitAllowingStateLoss();
    }

    private static String makeFragmentName(int parentViewId, String tag) {
        return "my:switcher:" + parentViewId + ":" + tag;
    }

    static class FragmentInfo {

        Class<? extends Fragment> clazz;
        Bundle args;

        static FragmentInfo instantiate(Class<? extends Fragment> clazz, Bundle args) {
            FragmentInfo info = new FragmentInfo();
            info.clazz = clazz;
            info.args = args;
            return info;
        }
    }


    public static class Builder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private final Map<String, FragmentInfo> fragmentInfos;
        /**
         * Stays 0 unless setContainerViewId is called before build.
         */
        private int containerViewId;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            fragmentInfos = new HashMap<>();
        }

        public Builder setContainerViewId(int containerViewId) {
            this.containerViewId = containerViewId;
            return this;
        }

        public Builder addFragment(String tag, Class<? extends Fragment> clazz) {
            return addFragment(tag, clazz, null);
        }

        public Builder addFragment(String tag, Class<? extends Fragment> clazz, Bundle args) {
            // A duplicate tag replaces the earlier registration.
            fragmentInfos.put(tag, FragmentInfo.instantiate(clazz, args));
            return this;
        }

        /**
         * The holder keeps this builder's map, not a copy, so later addFragment calls on the
         * builder reach the built holder.
         */
        public FragmentsHolder build() {
            return new FragmentsHolder(this);
        }
    }
}
