/*
 * Backs a RecyclerView with a paged list laid out as optional header rows, then the list items,
 * then one load-state row at the end. An AsyncPagedListDiffer owns the items and reports changes
 * through AdapterListUpdateCallback, which shifts them past the headers. LoadStateHelper decides
 * whether the load-state row exists, and LoadStateViewHolder draws it. View types are routed
 * through getItemViewType, onCreateViewHolder and onBindViewHolder, and positions are translated
 * between adapter rows and list items by the computePosition methods.
 */
package cn.belrimex.app4parents.ui.widget;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;

import java.util.HashSet;
import java.util.List;

import me.galrara.repository.State;
import me.galrara.utils.ListUtils;

public abstract class LoadStateAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AsyncPagedListDiffer<T> mDiffer;
    private final LoadStateHelper<T, VH> mHelper;

    /**
     * Run by the load-state row; it may be null.
     */
    private final Runnable mRetryCall;

    /**
     * Filled lazily by getItemViewType, so that onCreateViewHolder, which receives only the type,
     * can tell header types apart.
     */
    private HashSet<Integer> mHeaderViewTypes;
    /**
     * When true, headers are shown only while the list has items.
     */
    private boolean mHeadersDependencyEnabled;

    /**
     * Held only while the adapter is attached, so submitList can look up the last laid-out row.
     */
    private RecyclerView mRecyclerView;

    protected LoadStateAdapter(DiffUtil.ItemCallback<T> diffCallback, Runnable retryCall) {
        this(new AsyncDifferConfig.Builder<T>(diffCallback).build(), retryCall);
    }

    protected LoadStateAdapter(AsyncDifferConfig<T> config, Runnable retryCall) {
        mDiffer = new AsyncPagedListDiffer<>(new AdapterListUpdateCallback(this), config);
        mDiffer.addPagedListListener((previousList, currentList) -> onCurrentListChanged(currentList));
        mHelper = new LoadStateHelper<>(this);
        mRetryCall = retryCall;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // The layout id doubles as the load-state view type. Header and item types must differ
        // from it and from each other, because routing here goes by type alone.
        if (viewType == R.layout.loading_more_layout) {
            return mHelper.createViewHolder(parent, mRetryCall);
        }
        if (isHeaderViewType(viewType)) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == R.layout.loading_more_layout) {
            mHelper.bindViewHolder((LoadStateViewHolder) holder);
        } else if (isHeaderViewType(viewType)) {
            onBindHeaderViewHolder(holder, computePositionForHeaders(position));
        } else {
            onBindItemViewHolder((VH) holder, computePositionForItems(position));
        }
    }

    /**
     * The default adapter behaviour ignores payloads and calls the two-argument version. Because
     * this method is final, subclasses cannot handle payloads.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                       int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public abstract VH onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(@NonNull VH holder, int position);

    public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindHeaderViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Example: with two headers, adapter position 5 is list item 3.
     */
    protected int computePositionForItems(int position) {
        int headerCount = getHeaderCount();
        return position - headerCount;
    }

    /**
     * Headers sit at the top, which matches AdapterListUpdateCallback offsetting every list change
     * by the header count.
     */
    protected int computePositionForHeaders(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public void onCurrentListChanged(PagedList<T> list) {
    }

    public void submitList(final PagedList<T> list) {
        mDiffer.submitList(list);

        // 某些情况下应该自己加载
        if (mRecyclerView != null) {
            // When the end of a short list is already on screen, no scrolling will reach it to
            // load more. The item nearest the end is therefore touched so the paged list can fetch
            // the next page.
            int lastAdapterPosition = getItemCount() - 1;
            if (lastAdapterPosition < 0) {
                return;
            }
            RecyclerView.ViewHolder vh
                    = mRecyclerView.findViewHolderForAdapterPosition(lastAdapterPosition);
            if (vh == null) {
                return;
            }
            if (!ListUtils.isEmpty(list)) {
                // Example: one header, five items and the load-state row give 7 rows. The last
                // position is 6, which is item index 5, clamped to 4, so loadAround(4) runs. The
                // clamp keeps the index inside the new list when the adapter's count differs from
                // it.
                int lastItemPosition = Math.min(computePositionForItems(lastAdapterPosition),
                        list.size() - 1);
                if (lastItemPosition >= 0) {
                    list.loadAround(lastItemPosition);
                }
            }
        }
    }

    public void setHeadersDependencyEnabled(boolean headersDependencyEnabled) {
        mHeadersDependencyEnabled = headersDependencyEnabled;
    }

    /**
     * Takes a list index, not an adapter position; convert with computePositionForItems first.
     */
    protected T getItem(int position) {
        return mDiffer.getItem(position);
    }

    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getItemCount(false);
    }

    /**
     * Example: two headers, no items and a load-state row give 3 rows with the headers dependency
     * off and 0 rows with it on. ignoreExtraRow returns the bare list size.
     */
    protected int getItemCount(boolean ignoreExtraRow) {
        int count = mDiffer.getItemCount();
        if (!ignoreExtraRow) {
            if (!mHeadersDependencyEnabled || count > 0) {
                count += getHeaderCount();
            }
            if (count > 0) {
                count += mHelper.hasExtraRow() ? 1 : 0;
            }
        }
        return count;
    }

    public PagedList<T> getCurrentList() {
        return mDiffer.getCurrentList();
    }

    @Override
    public final int getItemViewType(int position) {
        // The load-state type is returned only while at least one row precedes it.
        if (getItemCount() > 0 && mHelper.hasExtraRow() &&
                position == getItemCount() - 1) {
            return R.layout.loading_more_layout;
        }
        // Any position that is neither the last row nor in the header range is an item, and its
        // type comes from getItemViewTypeFor with the list index.
        int headerPosition = computePositionForHeaders(position);
        if (headerPosition >= 0 && headerPosition < getHeaderCount()) {
            int viewType = getHeaderViewTypeFor(headerPosition);
            // Registering here works because RecyclerView asks for a position's type before it
            // creates a holder for that type.
            registerHeaderViewType(viewType);
            return viewType;
        }
        return getItemViewTypeFor(computePositionForItems(position));
    }

    private void registerHeaderViewType(int viewType) {
        if (mHeaderViewTypes == null) {
            mHeaderViewTypes = new HashSet<>();
        }
        mHeaderViewTypes.add(viewType);
    }

    private boolean isHeaderViewType(int viewType) {
        return mHeaderViewTypes != null && mHeaderViewTypes.contains(viewType);
    }

    public int getHeaderViewTypeFor(int position) {
        return RecyclerView.INVALID_TYPE;
    }

    /**
     * Defaults to the base adapter's type, 0, for every item.
     */
    public int getItemViewTypeFor(int position) {
        return super.getItemViewType(position);
    }

    public void setLoadingState(State state) {
        mHelper.setLoadingState(state);
    }

    public State getLoadingState() {
        return mHelper.getLoadingState();
    }

    public void setFinishLogoEnabled(boolean enabled) {
        mHelper.setFinishLogoEnabled(enabled);
    }

    public boolean isFinishLogoEnabled() {
        return mHelper.isFinishLogoEnabled();
    }

    /**
     * Receives changes in list positions from the differ and forwards them as adapter positions.
     * mListSize mirrors the list size so the callback can tell when the list becomes empty or
     * stops being empty.
     */
    private static class AdapterListUpdateCallback implements ListUpdateCallback {
        private final LoadStateAdapter mAdapter;
        private int mListSize;

        public AdapterListUpdateCallback(LoadStateAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onInserted(int position, int count) {
            // Example: with the headers dependency on, two headers and a load-state row, when the
            // first ten items arrive, rows 0 to 12 (thirteen in all) are announced as inserted.
            boolean wasEmpty = mListSize == 0;
            mListSize += count;
            int tiedRows = countTiedRows();
            if (wasEmpty && tiedRows > 0) {
                // The first items bring the rows that stand only beside them.
                mAdapter.notifyItemRangeInserted(0, count + tiedRows);
                return;
            }
            mAdapter.notifyItemRangeInserted(computeAdapterPosition(position), count);
        }

        /**
         * Rows that stand only while the list has items: the headers when they depend on it, and
         * the load-state row when nothing else precedes it.
         */
        private int countTiedRows() {
            int headers = mAdapter.getHeaderCount();
            int extraRow = mAdapter.mHelper.hasExtraRow() ? 1 : 0;
            // With headers independent and present, the load-state row is already counted through
            // them, so no row is tied to the items.
            return mAdapter.mHeadersDependencyEnabled ? headers + extraRow : (headers == 0 ? extraRow : 0);
        }

        protected int computeAdapterPosition(int position) {
            return position + mAdapter.getHeaderCount();
        }

        @Override
        public void onRemoved(int position, int count) {
            // mListSize is updated before counting, so the empty check sees the list after the
            // removal.
            mListSize -= count;
            int tiedRows = countTiedRows();
            if (mListSize == 0 && tiedRows > 0) {
                // The last items take the rows that stand only beside them.
                mAdapter.notifyItemRangeRemoved(0, count + tiedRows);
                return;
            }
            mAdapter.notifyItemRangeRemoved(computeAdapterPosition(position), count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            mAdapter.notifyItemMoved(computeAdapterPosition(fromPosition),
                                     computeAdapterPosition(toPosition));
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            mAdapter.notifyItemRangeChanged(computeAdapterPosition(position), count, payload);
        }
    }
}
