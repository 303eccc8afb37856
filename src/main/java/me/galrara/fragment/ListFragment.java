/*
 * Hosts a RecyclerView inside a themed layout and switches between it and an EmptyLayout depending
 * on whether the adapter has items. onCreate builds a themed context, onCreateView inflates
 * through it and fills in the list, layout manager, optional divider and optional empty layout,
 * and onViewCreated caches those views through ensureViews. An AdapterDataObserver registered by
 * setAdapter recomputes visibility on change, insert and remove notifications, so the adapter may
 * be set before or after the view exists. The empty, error and loading setters forward to the
 * EmptyLayout and skip the call when no empty layout was added.
 */
package me.galrara.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import me.galrara.emptylayout.EmptyLayout;
import me.galrara.enhancedlayout.recyclerview.EnhancedLinearLayoutManager;
import me.galrara.utils.app.ThemeUtils;

/**
 * A generic fragment containing a RecyclerView showing a collection of items.
 * It displays an empty view if the adapter has nothing to show.
 * 
 * In your fragment, just provide an adapter for showing items in the list:
 * <pre class="prettyprint">
 * public class SampleListFragment extends ListFragment&lt;SampleViewHolder&gt; {
 *     ...
 *     public void initializeList(SampleDataLoader dataLoader) {
 *         SampleListAdapter adapter = new SampleListAdapter(getContext(), dataLoader);
 *         setAdapter(adapter);
 *    }
 * }
 * </pre>
 * 
 * Create a SampleDataLoader somewhere in Activity or other Fragment like below:
 * <pre class="prettyprint">
 * 
 * public class MainActivity extends AppCompatActivity {
 * ...
 *     private void createDataLoader() {
 *       SampleDataLoader dataLoader = SampleDataLoader.create();
 *       mListFragment.initializeList(dataLoader); // immediately show SampleListAdapter's data
 *       // do something here
 *    }
 * }
 * </pre>
 * 
 * Depending on the number of items in the adapter, the fragment will automatically display the empty view.
 * 
 * To customize the empty view, call setEmptyTitle(), setEmptyMessage(), setEmptyButtonText(), setOnEmptyButtonClickListener() as your needed.
 * 
 */
public class ListFragment<VH extends RecyclerView.ViewHolder> extends BaseFragment {

    /**
     * Default layout used when the theme's ListFragment style gives no android:layout; whichever
     * layout is used must contain a ViewGroup with the id LIST_VIEW_CONTAINER.
     */
    private static final int LAYOUT_RES_ID = R.layout.list_fragment;
    private static final int LIST_VIEW_CONTAINER = R.id.listview_container;

    /**
     * Set in onCreate; onCreateView reads styles from it and inflates through it, so onCreate must
     * have run before the view is built.
     */
    private Context mStyledContext;
    private RecyclerView mListView;
    private EmptyLayout mEmptyLayout;
    /**
     * Kept across view recreation; ensureViews attaches it to each newly created RecyclerView.
     */
    private RecyclerView.Adapter<VH> mAdapter;
    /**
     * Item-range changed and moved notifications are not overridden; neither alters the item
     * count, so they cannot change which view should be shown.
     */
    private RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            setListViewShown(!isAdapterEmpty());
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            setListViewShown(!isAdapterEmpty());
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            setListViewShown(!isAdapterEmpty());
        }
    };

    /**
     * Both flags are read only in onCreateView, so they take effect only when set before the view
     * is created.
     */
    private boolean mWillDrawDefaultDivider = true;
    private boolean mWillShowEmptyLayout = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        FragmentActivity activity = requireActivity();
        // The default overlay from getDefaultThemeOverlay is passed along with the
        // listFragmentTheme attribute, so a subclass can change the fallback style by overriding
        // that method.
        int themeResId = ThemeUtils.resolveThemeResourceId(activity,
                R.attr.listFragmentTheme, getDefaultThemeOverlay());
        mStyledContext = new ContextThemeWrapper(requireActivity(), themeResId);
    }

    /**
     * Override to supply another theme overlay; it is consulted once, in onCreate.
     */
    public int getDefaultThemeOverlay() {
        return R.style.ListFragmentThemeOverlay;
    }

    public void setWillDrawDefaultDivider(boolean value) {
        mWillDrawDefaultDivider = value;
    }

    public void setWillShowEmptyLayout(boolean value) {
        mWillShowEmptyLayout = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A layout set through android:layout in the listFragmentStyle style replaces
        // LAYOUT_RES_ID; the TypedArray is recycled right after the single read.
        TypedArray attrs = mStyledContext.obtainStyledAttributes(
                null, R.styleable.ListFragment,
                R.attr.listFragmentStyle, 0);
        int layoutResId = attrs.getResourceId(R.styleable.ListFragment_android_layout,
                LAYOUT_RES_ID);
        attrs.recycle();

        // Cloning the inflater makes every view inflated below, including those made by the
        // onCreate* hooks, pick up the themed context.
        inflater = inflater.cloneInContext(mStyledContext);
        View root = inflater.inflate(layoutResId, container, false);

        // The root must be a ViewGroup because the empty layout is added to it as a child further
        // down.
        if (!(root instanceof ViewGroup))
            throw new RuntimeException("The root view is not a ViewGroup class");
        ViewGroup rootVg = (ViewGroup)root;

        View listContainer = rootVg.findViewById(LIST_VIEW_CONTAINER);
        if (!(listContainer instanceof ViewGroup))
            throw new RuntimeException("Content has view with id attribute 'R.id.recyclerview_container' that is not a ViewGroup class");

        ViewGroup listContainerVg = (ViewGroup) listContainer;
        // The container is passed for layout parameters only; the list is attached by addView
        // after its layout manager and divider are set.
        RecyclerView list = onCreateListView(inflater, listContainerVg, savedInstanceState);
        if (list == null)
            throw new RuntimeException("Could not create RecyclerView");

        // Forcing android.R.id.list lets ensureViews find the list whatever layout the hook
        // inflated.
        list.setId(android.R.id.list);
        list.setLayoutManager(onCreateLayoutManager());

        // The divider hook may return null, in which case no decoration is added even when the
        // flag is on.
        if (mWillDrawDefaultDivider) {
            RecyclerView.ItemDecoration itemDecoration = onCreateItemDecoration();
            if (itemDecoration != null) {
                list.addItemDecoration(itemDecoration);
            }
        }

        listContainerVg.addView(list);

        // The empty layout is appended as the last child of the root with id android.R.id.empty,
        // which is the id ensureViews looks up; a null from the hook leaves the fragment with no
        // empty layout.
        if (mWillShowEmptyLayout) {
            View emptyLayout = onCreateEmptyLayout(inflater, rootVg, savedInstanceState);
            if (emptyLayout != null) {
                emptyLayout.setId(android.R.id.empty);
                rootVg.addView(emptyLayout);
            }
        }

        return root;
    }

    /**
     * setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so it
     * can skip a full relayout on item updates.
     */
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_recyclerview, container, false);
        RecyclerView listView = view.findViewById(android.R.id.list);
        listView.setHasFixedSize(true);
        return listView;
    }

    /**
     * Hook used by onCreateView; override either this or onCreateRecyclerView, and note that
     * returning null makes onCreateView throw.
     */
    public RecyclerView onCreateListView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateRecyclerView(inflater, container, savedInstanceState);
    }

    /**
     * @return LayoutManager to use for RecyclerView.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new EnhancedLinearLayoutManager(requireContext());
    }


    /**
     * onCreateView calls this hook, so a subclass can override it or createLayoutManager to change
     * the layout.
     */
    public RecyclerView.LayoutManager onCreateLayoutManager() {
        return createLayoutManager();
    }

    public RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
    }

    /**
     * Consulted only when mWillDrawDefaultDivider is true; returning null skips the divider.
     */
    public RecyclerView.ItemDecoration onCreateItemDecoration() {
        return createItemDecoration();
    }

    /**
     * Override this method to delegate creation of EmptyLayout to subclass
     */
    public EmptyLayout onCreateEmptyLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the inflated layout's root to be an EmptyLayout; an override may
        // return null to show no empty layout.
        return (EmptyLayout)inflater.inflate(R.layout.list_fragment_emptyview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Caching the views here lets observer callbacks and setters use the fields without
        // searching the hierarchy each time.
        ensureViews();
    }

    /**
     * Returns at once once mListView is cached, and onDestroyView clears it so the next view is
     * looked up afresh; it throws when no view exists yet, so the empty, error and loading setters
     * must be called after onCreateView.
     */
    private void ensureViews() {
        if (mListView != null) {
            return;
        }

        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }

        RecyclerView list = root.findViewById(android.R.id.list);
        if (list == null) {
            throw new RuntimeException(
                    "Content has view with id attribute 'android.R.id.list' "
                            + "that is not a ViewGroup class");
        }

        mListView = list;
        // An adapter given to setAdapter before the view existed is attached here.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }

        mEmptyLayout = root.findViewById(android.R.id.empty);
        // Sets the initial visibility, for example the empty layout when no adapter has been set
        // or it reports zero items.
        setListViewShown(!isAdapterEmpty());
    }

    /**
     * Provide the adapter for the list view.
     */
    public void setAdapter(RecyclerView.Adapter<VH> adapter) {
        // Unregistering first stops a replaced adapter's notifications from toggling this
        // fragment's views.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        mAdapter = adapter;
        if (adapter != null) {
            mAdapter.registerAdapterDataObserver(mObserver);
        }

        // Before onViewCreated the list is null, so the adapter is only stored and ensureViews
        // attaches it later.
        RecyclerView rv = getListView();
        if (rv != null) {
            rv.setAdapter(adapter);

            boolean adapterEmpty = isAdapterEmpty();
            setListViewShown(!adapterEmpty);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public boolean isAdapterEmpty() {
        RecyclerView.Adapter adapter = getAdapter();
        // A null adapter counts as empty, so the empty layout shows until an adapter with at least
        // one item is set.
        return adapter == null || adapter.getItemCount() == 0;
    }

    public RecyclerView getRecyclerView() {
        return mListView;
    }

    public RecyclerView getListView() {
        return getRecyclerView();
    }

    public boolean isRecyclerViewShown() {
        return mListView != null && mListView.getVisibility() == View.VISIBLE;
    }

    public boolean isListViewShown() {
        return isRecyclerViewShown();
    }

    /**
     * Returns early while there is no view, so observer callbacks fired before onCreateView change
     * nothing.
     */
    void setListViewShown(boolean shown) {
        if (getView() == null) {
            // Can't do anything, since there is no view to update
            return;
        }
        ensureViews();

        // INVISIBLE keeps the list's layout space while hidden, whereas the empty layout uses GONE
        // and gives its space up.
        mListView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);

        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * getText resolves through the fragment's resources, so the fragment must be attached to a
     * context.
     */
    public void setEmptyTitle(@StringRes int resId) {
        setEmptyTitle(getText(resId));
    }

    public void setEmptyTitle(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setEmptyTitle(text);
        }
    }

    public void setEmptyMessage(@StringRes int resId) {
        setEmptyMessage(getText(resId));
    }

    public void setEmptyMessage(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setEmptyMessage(text);
        }
    }

    public void setEmptyDrawable(@DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), resId);
        setEmptyDrawable(drawable);
    }

    public void setEmptyDrawable(Drawable d) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setEmptyDrawable(d);
        }
    }

    public void setEmptyButtonText(@StringRes int resId) {
        setEmptyButtonText(getText(resId));
    }

    public void setEmptyButtonText(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setEmptyButtonText(text);
        }
    }

    public void setOnEmptyButtonClickListener(View.OnClickListener listener) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setOnEmptyButtonClickListener(listener);
        }

    }
    /**
     * Force to show ListFragment's empty view, use this method when have nothing loaded in the list
     */
    public void showEmptyView() {
        // Only changes the EmptyLayout's internal state; whether the empty layout or the list is
        // visible still follows the adapter's item count through setListViewShown.
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.showEmpty();
        }
    }

    /**
     * The container must be visible as well, because it is GONE whenever the list is shown even if
     * its internal state is empty.
     */
    public boolean isEmptyViewShown() {
        return mEmptyLayout != null &&
                mEmptyLayout.getVisibility() == View.VISIBLE &&
                mEmptyLayout.isEmptyViewShown();
    }

    public void setErrorTitle(@StringRes int resId) {
        setErrorTitle(getText(resId));
    }

    public void setErrorTitle(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setErrorTitle(text);
        }
    }

    public void setErrorMessage(@StringRes int resId) {
        setErrorMessage(getText(resId));
    }

    public void setErrorMessage(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setErrorMessage(text);
        }
    }

    public void setErrorDrawable(@DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), resId);
        setErrorDrawable(drawable);
    }

    public void setErrorDrawable(Drawable d) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setErrorDrawable(d);
        }
    }

    public void setErrorButtonText(@StringRes int resId) {
        setErrorButtonText(getText(resId));
    }

    public void setErrorButtonText(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setErrorButtonText(text);
        }
    }

    public void setOnErrorButtonClickListener(View.OnClickListener listener) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setOnErrorButtonClickListener(listener);
        }

    }

    /**
     * Force to show ListFragment's error view
     */
    public void showErrorView() {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.showError();
        }
    }

    /**
     * Same two-part check as isEmptyViewShown, applied to the error state.
     */
    public boolean isErrorViewShown() {
        return mEmptyLayout != null &&
                mEmptyLayout.getVisibility() == View.VISIBLE &&
                mEmptyLayout.isErrorViewShown();
    }

    public void setLoadingTitle(@StringRes int resId) {
        setLoadingTitle(getText(resId));
    }

    public void setLoadingTitle(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setLoadingTitle(text);
        }
    }

    public void setLoadingMessage(@StringRes int resId) {
        setLoadingMessage(getText(resId));
    }

    public void setLoadingMessage(CharSequence text) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setLoadingMessage(text);
        }
    }

    /**
     * Set the loading progress of the empty layout
     */
    public void setLoadingProgress(int value) {
        ensureViews();
        if (mEmptyLayout != null) {
            mEmptyLayout.setLoadingProgress(value);
        }
    }

    /**
     * Force to show ListFragment's loading view
     */
    public void showLoadingView() {
        if (mEmptyLayout != null) {
            mEmptyLayout.showLoading();
        }
    }

    /**
     * Same two-part check as isEmptyViewShown, applied to the loading state.
     */
    public boolean isLoadingViewShown() {
        return mEmptyLayout != null &&
                mEmptyLayout.getVisibility() == View.VISIBLE &&
                mEmptyLayout.isLoadingViewShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter releases the old RecyclerView from it, so the retained mAdapter
        // can be attached to the next view; clearing both fields makes ensureViews look the views
        // up again.
        mListView.setAdapter(null);

        mListView = null;
        mEmptyLayout = null;
    }
}
