/*
 * Decides whether the adapter's trailing load-state row exists, and notifies the adapter when that
 * row appears, disappears or needs rebinding. Each setter reads the row count and the row's
 * presence before and after its change, so the notifications match what getItemCount returns
 * afterwards.
 */
package cn.belrimex.app4parents.ui.widget;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.galrara.repository.State;

class LoadStateHelper<T, VH extends RecyclerView.ViewHolder> {
    private final LoadStateAdapter<T, VH> mAdapter;

    // 当前的加载状态
    private State mLoadingState = State.RUNNING;

    // 是否在底部显示结束标志
    private boolean mFinishLogoEnabled;

    public LoadStateHelper(LoadStateAdapter<T, VH> adapter) {
        mAdapter = adapter;
    }

    public LoadStateViewHolder createViewHolder(@NonNull ViewGroup parent, Runnable retryCall) {
        return LoadStateViewHolder.create(parent, retryCall);
    }

    public <T> void bindViewHolder(LoadStateViewHolder holder) {
        holder.bind(mAdapter);
    }

    public boolean hasExtraRow() {
        // This reads as (state set and not finished) or logo enabled. The row therefore stays for
        // any unfinished state, and after the end only while the finish logo is on.
        return mLoadingState != null && !mLoadingState.isFinished() || mFinishLogoEnabled;
    }

    public void setLoadingState(State state) {
        State oldState = mLoadingState;
        boolean hadExtraRow = hasExtraRow();
        // Taken before the change, so it includes the row if the row was there. A removal targets
        // the last row, itemCount - 1, and an insertion goes just past it, at itemCount.
        int itemCount = mAdapter.getItemCount();
        mLoadingState = state;
        boolean hasExtraRow = hasExtraRow();
        if (hadExtraRow != hasExtraRow) {
            // With no row before it, the load-state row is not counted, so none comes or goes.
            if (itemCount == 0) {
                return;
            }
            if (hadExtraRow) {
                mAdapter.notifyItemRemoved(itemCount - 1);
            } else {
                mAdapter.notifyItemInserted(itemCount);
            }
        } else if (hasExtraRow && oldState != state) {
            mAdapter.notifyItemChanged(itemCount - 1);
        }
    }

    public State getLoadingState() {
        return mLoadingState;
    }

    public void setFinishLogoEnabled(boolean enabled) {
        boolean oldEnabled = mFinishLogoEnabled;
        boolean hadExtraRow = hasExtraRow();
        int itemCount = mAdapter.getItemCount();
        mFinishLogoEnabled = enabled;
        boolean hasExtraRow = hasExtraRow();
        if (hadExtraRow != hasExtraRow) {
            // With no row before it, the load-state row is not counted, so none comes or goes.
            if (itemCount == 0) {
                return;
            }
            if (hadExtraRow) {
                mAdapter.notifyItemRemoved(itemCount - 1);
            } else {
                mAdapter.notifyItemInserted(itemCount);
            }
        } else if (hasExtraRow && oldEnabled != enabled) {
            mAdapter.notifyItemChanged(itemCount - 1);
        }
    }

    public boolean isFinishLogoEnabled() {
        return mFinishLogoEnabled;
    }
}
