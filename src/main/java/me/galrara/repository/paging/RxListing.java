/*
 * Bundles what a screen needs from a paged list: the PagedList stream, State streams for the
 * initial load and for loads after and before the loaded range, and Runnables to refresh or retry.
 * The shorter constructors leave the load-more states null, so readers of those fields should
 * expect null.
 */
package me.galrara.repository.paging;

import androidx.paging.PagedList;

import io.reactivex.Observable;

import me.galrara.repository.State;

public class RxListing<T> {

    public Observable<PagedList<T>> pagedList;

    public Observable<State> loadMoreState;

    public Observable<State> reverseLoadMoreState;

    public Observable<State> refreshState;

    public Runnable refresh;

    public Runnable retry;

    public RxListing() {
    }

    public RxListing(Observable<PagedList<T>> pagedList, Observable<State> refreshState,
            Runnable refresh, Runnable retry) {
        this(pagedList, refreshState, null, refresh, retry);
    }

    public RxListing(Observable<PagedList<T>> pagedList, Observable<State> refreshState,
            Observable<State> loadMoreState, Runnable refresh, Runnable retry) {
        this(pagedList, refreshState, loadMoreState, null, refresh, retry);
    }

    /**
     * The arguments take refreshState before loadMoreState, which differs from the order of the
     * fields, so positional calls must follow this order.
     */
    public RxListing(Observable<PagedList<T>> pagedList, Observable<State> refreshState,
            Observable<State> loadMoreState, Observable<State> reverseLoadMoreState,
            Runnable refresh, Runnable retry) {
        this.pagedList = pagedList;
        this.loadMoreState = loadMoreState;
        this.reverseLoadMoreState = reverseLoadMoreState;
        this.refreshState = refreshState;
        this.refresh = refresh;
        this.retry = retry;
    }
}
