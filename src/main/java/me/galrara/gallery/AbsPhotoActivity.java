/*
 * Full-screen pager of photo pages whose items come from a subclass through getPhotosCount and
 * getPhoto. The inner adapter turns each item into a PhotoFragment that carries its path, its
 * thumbnail path and the immersive-mode flag, each taken from an overridable getter. onCreate sets
 * up the layout, an optional bottom bar, the adapter and the starting page from the intent. Each
 * page selection rebuilds the title as a counter plus the item's title. Count and items must stay
 * consistent, since the adapter, the title and the initial position all read them.
 */
package me.galrara.gallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.galrara.appcompat.BaseActivity;
import me.galrara.appcompat.Intents;
import me.galrara.utils.app.SystemUiVisibilityCompat;
import me.galrara.utils.text.TextUtilsEx;

public abstract class AbsPhotoActivity<T> extends BaseActivity implements ViewPager.OnPageChangeListener, PhotoFragment.OnImmersiveStickyModeListener {

    private static final String TAG = "AbsPhotoActivity";

    /**
     * Returned by getType; the default is TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 0x10;

    public static final String EXTRA_INITIAL_POSITION = Intents.EXTRA("INITIAL_POSITION");
    public static final String EXTRA_TITLE_PREFIX = Intents.EXTRA("TITLE_PREFIX");

    private ViewPager mViewPager;
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
        setContentView(R.layout.view_pager);
        LinearLayout contentContainer = findViewById(R.id.contentContainer);

        View bottomBarView = onCreateBottomBar(contentContainer);
        if (bottomBarView != null) {
            // Added as the last child of contentContainer, after what the layout already holds.
            contentContainer.addView(bottomBarView);
        }

        mAdapter = new Adapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        int position = getInitialPosition();
        // Skips positioning when there are no photos, where getInitialPosition can give -1 or 0.
        if (position >= 0 && position < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position);
            // Called directly because setCurrentItem reports no selection when the position is
            // already current, as for 0, which would leave the title unset.
            onPageSelected(position);
        }
    }

    /**
     * @return a value less than {@code photoCount}
     */
    protected int getInitialPosition() {
        // Clamped into 0 to count - 1; e.g. 7 with 5 photos becomes 4. With 0 photos a
        // non-negative value becomes -1 and a negative one 0, both rejected by onCreate's range
        // check.
        int position = getIntent().getIntExtra(EXTRA_INITIAL_POSITION, 0);
        if (position < 0) {
            position = 0;
        } else if (position > getPhotosCount() - 1) {
            position = getPhotosCount() - 1;
        }
        return position;
    }

    protected void applyImmersiveStickyMode() {
        SystemUiVisibilityCompat.applyImmersiveStickyMode(getWindow());
    }

    /**
     * Its value goes into the arguments of every page the adapter builds.
     */
    public boolean allowImmersiveStickyMode() {
        return true;
    }

    @Override
    public void enterImmersiveStickyMode() {
        // To do nothing
    }

    @Override
    public void exitImmersiveStickyMode() {
        // To do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected void updateTitle() {
        int position = getCurrentIndex();
        StringBuilder newTitle = new StringBuilder();
        // Shows a 1-based counter; e.g. index 2 of 10 photos gives "3/10".
        newTitle.append(String.valueOf(position + 1))
                .append("/").append(String.valueOf(getPhotosCount()));

        String currentTitle = getPhotoTitle(getPhoto(position));
        // The default getPhotoTitle returns an empty string, so only the counter shows. Otherwise
        // a space follows, then the intent's EXTRA_TITLE_PREFIX joined to the title by
        // concatWithoutSeparator.
        if (!TextUtils.isEmpty(currentTitle)) {
            newTitle.append(" ").append(TextUtilsEx.concatWithoutSeparator(
                    getIntent().getStringExtra(EXTRA_TITLE_PREFIX), currentTitle));
        }
        setTitle(newTitle);
    }

    protected abstract int getPhotosCount();

    protected abstract T getPhoto(int position);

    protected ViewPager getViewPager() {
        return mViewPager;
    }

    protected int getCurrentIndex() {
        return mViewPager.getCurrentItem();
    }

    protected T getCurrentPhoto(int currentIndex) {
        return getPhoto(getCurrentIndex());
    }

    /**
     * @param data see {@link #getPhoto(int)}
     * @return non null type String
     */
    protected String getPhotoPath(T data) {
        // The default uses the item's toString, so a null item throws NullPointerException;
        // override it for items whose string form is not a path.
        return data.toString();
    }

    protected String getPhotoTitle(T data) {
        return "";
    }

    protected String getThumbnailPath(T data) {
        return "";
    }

    protected int getType(T data) {
        return TYPE_IMAGE;
    }

    protected View onCreateBottomBar(LinearLayout contentContainer) {
        return null;
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for pages that leave the window, so
     * PhotoFragments are rebuilt from their arguments.
     */
    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getPhotosCount();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a new fragment for the item at that position. The item itself is not
            // passed on, only path strings and a flag.
            T data = getPhoto(position);
            getType(data);
            final String path = getPhotoPath(data);
            final String thumbnailPath = getThumbnailPath(data);

            Bundle args = new Bundle();
            args.putString("photo_path", path);
            args.putString("thumbnail_path", thumbnailPath);
            args.putBoolean("allow_immersive_sticky_mode", allowImmersiveStickyMode());
            PhotoFragment photoFragment = new PhotoFragment();
            photoFragment.setArguments(args);
            return photoFragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page stale, so notifyDataSetChanged recreates all pages
            // from the current data.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
