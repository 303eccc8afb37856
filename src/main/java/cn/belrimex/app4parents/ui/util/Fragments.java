/*
 * Maps a repository State onto a list fragment's empty, error and loading views. For swipe-refresh
 * lists it also drives the refresh spinner and an error toast.
 */
package cn.belrimex.app4parents.ui.util;

import android.content.Context;

import cn.belrimex.app4parents.AppErrors;

import me.galrara.fragment.ListFragment;
import me.galrara.fragment.SwipeRefreshListFragment;
import me.galrara.repository.State;
import me.galrara.utils.view.ToastUtils;

public class Fragments {

    public static void applyLoadingStateFor(
            ListFragment<?> fragment,
            State state) {
        applyLoadingStateFor(fragment, state, false);
    }

    public static void applyLoadingStateFor(
            ListFragment<?> fragment,
            State state,
            boolean autoDisplayEmptyView) {
        // Unless the caller lets the fragment show its empty view on its own, a finished state
        // switches to the empty view and ends here.
        if (!autoDisplayEmptyView && state.isFinished() && !fragment.isEmptyViewShown()) {
            fragment.showEmptyView();
            return;
        }

        if (state.hasError()) {
            // The error view is shown only once, but its message is updated on every error state.
            if (!fragment.isErrorViewShown()) {
                fragment.showErrorView();
            }
            fragment.setErrorMessage(AppErrors.getMessage(
                    fragment.requireContext(), state.getErrorCause()));
            return;
        }

        if (state.isFinished()) {
            return;
        }

        if (!fragment.isLoadingViewShown()) {
            fragment.showLoadingView();
        }
    }

    public static void applyRefreshStateFor(
            SwipeRefreshListFragment<?> fragment,
            State state) {
        applyLoadingStateFor(fragment, state);

        if (state.isRunning()) {
            // The spinner is used only when the full loading view isn't showing, so just one
            // progress indicator appears at a time.
            if (!fragment.isLoadingViewShown()) {
                fragment.setRefreshing(true);
            }
            return;
        }

        // A toast is shown only for an error that arrives during a pull refresh while the error
        // view is hidden.
        if (state.hasError() && !fragment.isErrorViewShown() && fragment.isRefreshing()) {
            Context context = fragment.requireContext();
            ToastUtils.show(context,
                    AppErrors.getMessage(context, state.getErrorCause()));
        }
        fragment.setRefreshing(false);
    }
}
