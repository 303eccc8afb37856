/*
 * Base activity that lays out a toolbar app bar above tabs tied to a view pager. It fills the
 * pager with fragments that subclasses add through onCreateFragments. The app bar gains elevation
 * only while its content is fully scrolled out of view.
 */
package fit.knowhatodo.app;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import cn.belrimex.app4parents.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.fragment.SimpleFragmentPagerAdapter;
import me.galrara.utils.app.AppBarCompat;

/**
 * An activity that offers a tabbed view pager below an app bar.
 */
public abstract class StyledTabsActivity
    extends AutoDisposeActivity {

    private TabLayout mTabLayout;

    private ViewPager mViewPager;

    public StyledTabsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_styled_tabs);

        CoordinatorLayout coordinator = findViewById(R.id.coordinator);
        AppBarLayout appBar = findViewById(R.id.appbar_layout);

        // Elevate the app bar only once its content is fully scrolled away
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and goes negative as it
                // collapses. With a range of 168, an offset of -168 lifts the bar while -100 keeps
                // it flat.
                final int range = appBarLayout.getTotalScrollRange();
                final float elevation;
                // The range > 0 check keeps a bar that cannot scroll flat, because -0 >= 0 would
                // otherwise hold while it rests.
                if (-verticalOffset >= range && range > 0) {
                    Resources res = appBarLayout.getContext().getResources();
                    res.getDimensionPixelSize(R.dimen.elevation_default_top_app_bar);
                    elevation = res.getDimensionPixelSize(R.dimen.action_bar_elevation);
                }
                else {
                    elevation = 0f;
                }
                ViewCompat.setElevation(appBarLayout, elevation);
            }
        });

        Toolbar toolbar = findViewById(R.id.ab_toolbar);
        AppBarCompat.setActionBar(this, toolbar);

        mTabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.view_pager);
        // The tabs are tied to the pager before it has an adapter; the pages come from the adapter
        // built below.
        mTabLayout.setupWithViewPager(mViewPager);

        SimpleFragmentPagerAdapter.Builder builder =
            new SimpleFragmentPagerAdapter.Builder(this, getSupportFragmentManager());

        onCreateFragments(builder);

        mViewPager.setAdapter(builder.build());
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Called once from onCreate, after the views are bound and before the adapter is built.
     * Subclasses override it to add their pages, and the default adds none.
     */
    protected void onCreateFragments(SimpleFragmentPagerAdapter.Builder builder) {
    }
}
