/*
 * Forwards adapter callbacks to a wrapped adapter, so a subclass can override only the calls it
 * wants to change. Data observers are registered on the wrapped adapter, so its change
 * notifications reach the RecyclerView directly. setHasStableIds is applied to both the wrapper
 * and the wrapped adapter.
 */
package me.galrara.recyclerviewadapter;

import android.view.ViewGroup;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that delegates all calls to a wrapped adapter.
 */
public class RecyclerWrapperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Target of every forwarded call; fixed at construction.
     */
    private final RecyclerView.Adapter<VH> mAdapter;

    public RecyclerWrapperAdapter(RecyclerView.Adapter<VH> adapter) {
        mAdapter = adapter;
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return mAdapter;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        mAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The super call is kept because RecyclerView asks the adapter it holds, this wrapper,
        // whether ids are stable; the wrapped adapter gets the same flag so its own getItemId
        // answers match.
        super.setHasStableIds(hasStableIds);
        mAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    /**
     * The wrapped adapter is typed on VH, so the cast lets the plain ViewHolder parameter pass
     * through; the same cast is used by the three callbacks below.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) mAdapter).onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return ((RecyclerView.Adapter<RecyclerView.ViewHolder>) mAdapter).onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) mAdapter).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) mAdapter).onViewDetachedFromWindow(holder);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        // Observers go only to the wrapped adapter, so notify calls made on the wrapper itself
        // reach no observer; change events must come from the wrapped adapter.
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        mAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Passed on so the wrapped adapter gets its attach and detach callbacks even though the
        // RecyclerView only knows the wrapper.
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
