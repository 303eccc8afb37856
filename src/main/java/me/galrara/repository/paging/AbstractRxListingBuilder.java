/*
 * Collects the settings for building a paged list from an RxDataSourceFactory: an optional
 * PagedList config, an optional boundary callback and an optional fetch scheduler. Each is set
 * through a setter that returns the builder, so calls can be chained. The getters fill the gaps: a
 * missing config becomes pages of 16 items with no placeholders, and a missing scheduler becomes
 * the io scheduler from SchedulerProvider. Subclasses turn these settings into the paged list
 * stream in createPagedList.
 */
package me.galrara.repository.paging;

import androidx.paging.PagedList;
import androidx.paging.PagedList.BoundaryCallback;
import androidx.paging.PagedList.Config;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import me.galrara.repository.provider.SchedulerProvider;

public abstract class AbstractRxListingBuilder<Key, Value> {

    /**
     * Used as both the page size and the initial load size hint, so the first load asks for
     * exactly one page of 16.
     */
    public static final int PAGE_COUNT = 16;

    private final RxDataSourceFactory<Key, Value> mSourceFactory;

    private Config mPagedListConfig;

    private BoundaryCallback<Value> mBoundaryCallback;

    private Scheduler mFetchScheduler;

    public AbstractRxListingBuilder(RxDataSourceFactory<Key, Value> sourceFactory) {
        mSourceFactory = sourceFactory;
    }

    public AbstractRxListingBuilder<Key, Value> setPagedListConfig(Config config) {
        mPagedListConfig = config;
        return this;
    }

    public AbstractRxListingBuilder<Key, Value> setBoundaryCallback(
            BoundaryCallback<Value> boundaryCallback) {
        mBoundaryCallback = boundaryCallback;
        return this;
    }

    public AbstractRxListingBuilder<Key, Value> setFetchScheduler(Scheduler fetchScheduler) {
        mFetchScheduler = fetchScheduler;
        return this;
    }

    protected RxDataSourceFactory<Key, Value> getDataSourceFactory() {
        return mSourceFactory;
    }

    protected Config getPagedListConfig() {
        // A null config means none was set; createPagination(sourceFactory) passes null on purpose
        // to get this default.
        return mPagedListConfig == null ? defaultPagedListConfig() : mPagedListConfig;
    }

    /**
     * Has no default, so a callback that was never set is returned as null.
     */
    protected BoundaryCallback<Value> getBoundaryCallback() {
        return mBoundaryCallback;
    }

    public Scheduler getFetchScheduler() {
        return mFetchScheduler == null ? SchedulerProvider.io() : mFetchScheduler;
    }

    protected static Config defaultPagedListConfig() {
        return new PagedList.Config.Builder()
                .setPageSize(PAGE_COUNT)
                .setInitialLoadSizeHint(PAGE_COUNT)
                .setEnablePlaceholders(false)
                .build();
    }

    protected abstract Observable<PagedList<Value>> createPagedList();
}
