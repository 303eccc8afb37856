/*
 * Holds the load-state row at the end of a LoadStateAdapter list by wrapping a LoadMoreLayout.
 * create inflates the row, and bind maps the adapter's state onto it.
 */
package cn.belrimex.app4parents.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;

import me.galrara.loadmorelayout.LoadMoreLayout;
import me.galrara.repository.State;

class LoadStateViewHolder extends RecyclerView.ViewHolder {

    private LoadMoreLayout mLoadMoreLayout;

    public LoadStateViewHolder(View itemView, Runnable retryCall) {
        super(itemView);
        mLoadMoreLayout = itemView.findViewById(R.id.loading_more_layout);
        // A null retryCall makes the listener do nothing.
        mLoadMoreLayout.setOnLoadMoreListener(() -> {
            if (retryCall != null) {
                retryCall.run();
            }
        });
    }

    public <T, VH extends RecyclerView.ViewHolder> void bind(LoadStateAdapter<T, VH> adapter) {
        State loadingState = adapter.getLoadingState();
        // Running keeps the layout enabled without the user prompt. Success or finished disables
        // it and applies the adapter's finish-logo setting. Any other state enables it with the
        // user prompt shown.
        if (loadingState.isRunning()) {
            mLoadMoreLayout.setEnabled(true);
            mLoadMoreLayout.setUserLoadShown(false);
        } else if (loadingState.isSuccess() || loadingState.isFinished()) {
            mLoadMoreLayout.setEnabled(false);
            mLoadMoreLayout.setFinishLogoEnabled(adapter.isFinishLogoEnabled());
        } else {
            mLoadMoreLayout.setEnabled(true);
            mLoadMoreLayout.setUserLoadShown(true);
        }
    }

    public static LoadStateViewHolder create(ViewGroup parent, Runnable retryCall) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loading_more_layout, parent, false);
        return new LoadStateViewHolder(view, retryCall);
    }
}
