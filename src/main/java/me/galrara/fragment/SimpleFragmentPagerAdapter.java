/*
 * Pages a list of fragments, each described by a title, fragment class and optional argument
 * bundle gathered through Builder. getItem creates a new fragment from its entry when the pager
 * asks for one and, if a holder SparseArray was passed to the builder, records it under its
 * position so callers can reach created fragments. setPrimaryItem remembers the fragment the pager
 * made current, which getPrimaryItem returns. The adapter uses the builder's list and holder
 * directly.
 */
package me.galrara.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for adding fragments to ViewPager.
 *
 * Example:
 * <pre class="prettyprint">
 * public class SampleActivity extends AppCompatActivity {
 *     &#064;Override
 *     public void onCreate(Bundle savedInstanceState) {
 *         super.onCreate(savedInstanceState);
 *         ...
 *         SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter.Builder(this, getSupportFragmentManager())
 *                 .addFragment(R.string.tab_banks, CountrySummaryFragment.class,
 *                         CountrySummaryFragment.newArgs("This", "is", "Australia"))
 *                 .addFragment(R.string.tab_atms, CountrySummaryFragment.class,
 *                         CountrySummaryFragment.newArgs("This", "is", "New Zealand"))
 *                 .build();
 *         ...
 *     }
 * }
 * </pre>
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final List<FragmentInfo> mFragmentInfos;
    /**
     * Null unless setFragmentHolder was called; it is filled only in getItem, so a fragment
     * FragmentPagerAdapter finds already in its FragmentManager without calling getItem is not
     * recorded here.
     */
    private final SparseArray<Fragment> mFragments;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment mCurrentPrimaryItem = null;

    /**
     * Class to help user build SimpleFragmentPagerAdapter
     */
    public static class Builder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private final List<FragmentInfo> fragmentInfos;
        /**
         * Stays null when setFragmentHolder is never called, which turns off recording in getItem.
         */
        private SparseArray<Fragment> fragments;

        public Builder(Context context, FragmentManager fm) {
            this.context = context;
            this.fragmentManager = fm;
            this.fragmentInfos = new ArrayList<>();
        }

        /**
         * The title string is resolved at once through the context, so the stored title is fixed
         * text.
         */
        public Builder addFragment(@StringRes int titleRes,
                                   Class<? extends Fragment> clazz) {
            return addFragment(context.getString(titleRes), clazz);
        }

        public Builder addFragment(String title,
                                   Class<? extends Fragment> clazz) {
            return addFragment(title, clazz, null);
        }

        public Builder addFragment(@StringRes int titleRes,
                                @NonNull Class<? extends Fragment> clazz,
                                @Nullable Bundle args) {
            return addFragment(context.getString(titleRes), clazz, args);
        }

        public Builder addFragment(String title,
                                   @NonNull Class<? extends Fragment> clazz,
                                   @Nullable Bundle args) {
            // Entries keep insertion order, which is page order: the first fragment added is
            // position 0.
            FragmentInfo info = FragmentInfo.instantiate(title, clazz, args);
            fragmentInfos.add(info);
            return this;
        }

        public Builder setFragmentHolder(SparseArray<Fragment> fragments) {
            this.fragments = fragments;
            return this;
        }

        public SimpleFragmentPagerAdapter build() {
            return new SimpleFragmentPagerAdapter(this);
        }
    }

    static class FragmentInfo {
        String name;
        Bundle args;
        Class<? extends Fragment> clazz;

        static FragmentInfo instantiate(String name, Class<? extends Fragment> clazz,
                                        @Nullable Bundle args) {
            FragmentInfo fragmentInfo = new FragmentInfo();
            fragmentInfo.name = name;
            fragmentInfo.clazz = clazz;
            fragmentInfo.args = args;

            return fragmentInfo;
        }
    }

    /**
     * Takes the builder's list and holder as they are, so pages and titles come from the
     * addFragment calls made on it.
     */
    public SimpleFragmentPagerAdapter(Builder builder) {
        super(builder.fragmentManager);
        this.mContext = builder.context;
        this.mFragmentInfos = builder.fragmentInfos;
        this.mFragments = builder.fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes the list directly, so an out-of-range position throws
        // IndexOutOfBoundsException.
        return mFragmentInfos.get(position).name;
    }

    @Override
    public int getCount() {
        return mFragmentInfos.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentInfo info = mFragmentInfos.get(position);
        // Fragment.instantiate creates the fragment by class name through its public no-argument
        // constructor and sets the stored bundle as arguments, producing a new instance on each
        // call.
        Fragment fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
        if (mFragments != null) {
            // Puts the new fragment under its position, replacing any fragment recorded there
            // earlier.
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because FragmentPagerAdapter's instantiateItem returns the Fragment as
        // the page object.
        mCurrentPrimaryItem = (Fragment) object;
    }

    public Fragment getPrimaryItem() {
        return mCurrentPrimaryItem;
    }
}
