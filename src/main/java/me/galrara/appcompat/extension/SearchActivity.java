/*
 * Search screen with a toolbar search field that switches one container between a results fragment
 * and an optional suggestions fragment, both named in the launching intent. Gaining focus brings
 * up suggestions and a submit brings up results. show attaches the chosen fragment, detaches the
 * other and makes the shown one the receiver of query events. The layout and theme come from
 * attributes resolved in a styled context that is built on first use.
 */
package me.galrara.appcompat.extension;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchView.OnQueryTextListener;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import me.galrara.appcompat.BaseActivity;
import me.galrara.appcompat.Intents;
import me.galrara.utils.app.ThemeUtils;
import me.galrara.utils.view.ViewHelper;

public class SearchActivity extends BaseActivity
        implements SearchViewDelegate,
        OnFocusChangeListener, OnQueryTextListener {
    public static final String EXTRA_ACTIVITY_TITLE = Intents.EXTRA("ACTIVITY_TITLE");
    public static final String EXTRA_INITIAL_QUERY = Intents.EXTRA("INITIAL_QUERY");
    public static final String EXTRA_FRAGMENT_NAME = Intents.EXTRA("FRAGMENT_NAME");
    public static final String EXTRA_FRAGMENT_ARGS = Intents.EXTRA("FRAGMENT_ARGS");
    public static final String EXTRA_SUGGESTION_FRAGMENT_NAME = Intents.EXTRA("SUGGESTION_FRAGMENT_NAME");
    public static final String EXTRA_SUGGESTION_FRAGMENT_ARGS = Intents.EXTRA("SUGGESTION_FRAGMENT_ARGS");

    private static final String TAG_FRAGMENT = SearchActivity.class.getName() + ".fragment";
    private static final String TAG_SUGGESTION_FRAGMENT = SearchActivity.class.getName() + ".suggestion_fragment";
    private static final int LAYOUT_RES_ID = R.layout.activity_search;

    private Toolbar mToolbar;
    private SearchView mSearchView;

    /**
     * Theme wrapper built once by getStyledContext; createContentView needs it to exist before
     * inflating.
     */
    private Context mStyledContext;
    /**
     * Fragment that receives forwarded query submits and changes; each show call updates it.
     */
    private OnQueryTextListener mQueryDelegate;
    /**
     * Set when the field gains focus while suggestions are in use, and cleared on submit; show
     * reads it to choose between suggestions and results.
     */
    private boolean mSearchViewFocused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = createContentView();
        setContentView(contentView);

        mToolbar = (Toolbar) findViewById(R.id.ab_toolbar);
        setSupportActionBar(mToolbar);

        applyHomeAsUpIndicator();

        ViewHelper.setFocusInterceptor(mToolbar);

        Intent intent = getIntent();

        // Set the activity title.
        setTitle(intent.getStringExtra(EXTRA_ACTIVITY_TITLE));

        // Register on query listener.
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.setOnQueryTextFocusChangeListener(this);
        // The listeners are set before setQuery, so a non-empty initial query is submitted through
        // onQueryTextSubmit, which calls show(true) and builds the results fragment.
        mSearchView.setOnQueryTextListener(this);

        // Set the initial query, and manipulate the focus as necessary.
        String initialQuery = intent.getStringExtra(EXTRA_INITIAL_QUERY);
        boolean isQueryEmpty = TextUtils.isEmpty(initialQuery);
        mSearchView.setQuery(initialQuery, !isQueryEmpty);
        // An empty query takes the focus so the user can type; a non-empty one was already
        // submitted and gives up the focus.
        if (isQueryEmpty) {
            mSearchView.requestFocus();
        } else {
            mSearchView.clearFocus();
        }

        // Without a suggestion fragment the results fragment is shown at once; with one, the focus
        // and submit callbacks decide what is shown.
        if (!hasSuggestionFragment()) {
            show(true);
        }
    }

    private View createContentView() {
        TypedArray a = getStyledContext().obtainStyledAttributes(null,
                R.styleable.SearchActivity, R.attr.searchActivityStyle, 0);
        int layoutResId = a.getResourceId(R.styleable.SearchActivity_android_layout,
                LAYOUT_RES_ID);
        a.recycle();
        // Inflate the layout, use styled context.
        LayoutInflater inflater = getLayoutInflater().cloneInContext(mStyledContext);
        View view = inflater.inflate(layoutResId, null, false);
        // Only a ViewGroup root is accepted; any other root ends startup with a RuntimeException.
        if (!(view instanceof ViewGroup)) {
            throw new RuntimeException("The root view is not a ViewGroup class");
        }
        return view;
    }

    private Context getStyledContext() {
        if (mStyledContext == null) {
            // getDefaultThemeOverlay is passed along with the searchActivityTheme attribute, so a
            // subclass can change the overlay by overriding it.
            int themeResourceId = ThemeUtils.resolveThemeResourceId(this,
                    R.attr.searchActivityTheme, getDefaultThemeOverlay());
            mStyledContext = new ContextThemeWrapper(this, themeResourceId);
        }
        return mStyledContext;
    }

    public int getDefaultThemeOverlay() {
        return R.style.SearchActivityThemeOverlay;
    }

    private void show(boolean showResults) {
        boolean newlyAdded = false;
        if (hasSuggestionFragment()) {
            // The fragment to attach and the fragment to detach.
            Fragment shown, hidden;
            String tag = null;

            CharSequence query = mSearchView.getQuery();
            // && binds tighter than ||, so results are shown when asked for, or when there is a
            // query and the field is unfocused. Called from onFocusChange, the flag is already
            // true, so show(false) there picks suggestions.
            if (showResults || !TextUtils.isEmpty(query) && !mSearchViewFocused) {
                shown = getFragment();
                if (shown == null) {
                    shown = createFragment();
                    newlyAdded = true;
                    tag = TAG_FRAGMENT;
                }
                hidden = getSuggestionFragment();
            } else {
                shown = getSuggestionFragment();
                if (shown == null) {
                    shown = createSuggestionFragment();
                    newlyAdded = true;
                    tag = TAG_SUGGESTION_FRAGMENT;
                }
                hidden = getFragment();
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (shown != null) {
                // New fragments are tagged so that getFragment and getSuggestionFragment find them
                // later; existing ones are reattached instead.
                if (newlyAdded) {
                    ft.add(R.id.fragment_container, shown, tag);
                } else {
                    ft.attach(shown);
                }
            }
            // Detaching keeps the hidden fragment in the manager with its state, so switching back
            // reattaches the same instance.
            if (hidden != null && !hidden.isDetached()) {
                ft.detach(hidden);
            }
            // Runs synchronously, so the next tag lookup already sees the change, and it does not
            // throw after the activity's state has been saved.
            ft.commitNowAllowingStateLoss();

            // If the shown fragment lacks the listener, the delegate is cleared and query events
            // go unhandled.
            mQueryDelegate = shown instanceof OnQueryTextListener
                    ? (OnQueryTextListener) shown
                    : null;
        } else {
            Fragment fragment = getFragment();
            if (fragment == null) {
                fragment = createFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment, TAG_FRAGMENT)
                        .commitNowAllowingStateLoss();
            }

            // In this branch a fragment without the listener leaves any earlier delegate in place.
            if (fragment instanceof OnQueryTextListener) {
                mQueryDelegate = (OnQueryTextListener) fragment;
            }
        }
    }

    protected Fragment createFragment() {
        Intent intent = getIntent();
        return Fragment.instantiate(this,
                intent.getStringExtra(EXTRA_FRAGMENT_NAME),
                intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
    }

    protected Fragment getFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
    }

    protected boolean hasSuggestionFragment() {
        // Decided by the intent extra, not the fragment manager: any non-empty class name turns
        // suggestions on.
        return !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_SUGGESTION_FRAGMENT_NAME));
    }

    protected Fragment createSuggestionFragment() {
        Intent intent = getIntent();
        return Fragment.instantiate(this,
                intent.getStringExtra(EXTRA_SUGGESTION_FRAGMENT_NAME),
                intent.getBundleExtra(EXTRA_SUGGESTION_FRAGMENT_ARGS));
    }

    protected Fragment getSuggestionFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_SUGGESTION_FRAGMENT);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does not switch fragments; only gaining focus while suggestions are in use
        // does.
        if (hasSuggestionFragment() && hasFocus) {
            mSearchViewFocused = true;
            show(false);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // The delegate is read before show switches fragments, so if suggestions were showing they
        // receive the submit, and the results fragment becomes the delegate only afterwards.
        boolean hasResult = mQueryDelegate != null && mQueryDelegate.onQueryTextSubmit(s);
        mSearchViewFocused = false;
        show(true);
        // When nothing handled the submit, the field loses focus; the return value tells
        // SearchView whether to skip its own default submit handling.
        if (!hasResult) {
            mSearchView.clearFocus();
        }
        return hasResult;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return mQueryDelegate != null && mQueryDelegate.onQueryTextChange(s);
    }

    @Override
    public void setQueryHint(CharSequence hint) {
        mSearchView.setQueryHint(hint);
    }

    @Override
    public CharSequence getQuery() {
        return mSearchView.getQuery();
    }

    @Override
    public void setQuery(CharSequence query, boolean submit) {
        mSearchView.setQuery(query, submit);
    }
}
