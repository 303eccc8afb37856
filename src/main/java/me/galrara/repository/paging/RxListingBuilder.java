/*
 * Builds an RxListing on top of the paging library's RxPagedListBuilder. The paged list stream
 * comes from the factory and the settings held by the base builder. The three state streams follow
 * whichever source the factory created last and read that source's initial, after and before load
 * states. Refresh invalidates the current source so the paging library asks the factory for a new
 * one, and retry asks the current source to rerun its failed loads. Each source must implement
 * RxResultAwareDataSource, or an IllegalArgumentException is thrown.
 */
package me.galrara.repository.paging;

import androidx.annotation.Nullable;
import androidx.paging.DataSource;
import androidx.paging.PagedList;
import androidx.paging.RxPagedListBuilder;

import io.reactivex.Observable;

import me.galrara.repository.State;

public class RxListingBuilder<Key, Value> extends AbstractRxListingBuilder<Key, Value> {

    public RxListingBuilder(RxDataSourceFactory<Key, Value> sourceFactory) {
        super(sourceFactory);
    }

    public RxListing<Value> buildListing() {
        return new RxListing<>(
                createPagedList(),
                getRefreshState(),
                getLoadMoreState(),
                getReverseLoadMoreState(),
                this::invalidateDataSource,
                this::retryAllFailed
        );
    }

    @Override
    protected Observable<PagedList<Value>> createPagedList() {
        PagedList.Config pagedListConfig = getPagedListConfig();

        return new RxPagedListBuilder<>(getDataSourceFactory(), pagedListConfig)
                .setBoundaryCallback(getBoundaryCallback())
                .setFetchScheduler(getFetchScheduler())
                .buildObservable();
    }

    /**
     * Follows the factory's current data source. switchMap drops earlier sources' streams, so
     * states from an invalidated source no longer arrive.
     */
    private Observable<State> getRefreshState() {
        return getDataSourceFactory().getDataSource()
                .switchMap(dataSource -> {
                    // A source of the wrong type throws inside switchMap, so the error reaches the
                    // subscriber of the state stream as onError.
                    checkResultAwareDataSource(dataSource);
                    return ((RxResultAwareDataSource) dataSource).getLoadInitialState();
                });
    }

    private void checkResultAwareDataSource(DataSource<Key, Value> dataSource) {
        if (!(dataSource instanceof RxResultAwareDataSource)) {
            throw new IllegalArgumentException("The data source must implements ResultAwareDataSource");
        }
    }

    private Observable<State> getLoadMoreState() {
        return getDataSourceFactory().getDataSource()
                .switchMap(dataSource -> {
                    checkResultAwareDataSource(dataSource);
                    return ((RxResultAwareDataSource) dataSource).getLoadAfterState();
                });
    }

    private Observable<State> getReverseLoadMoreState() {
        return getDataSourceFactory().getDataSource()
                .switchMap(dataSource -> {
                    checkResultAwareDataSource(dataSource);
                    return ((RxResultAwareDataSource) dataSource).getLoadBeforeState();
                });
    }

    private void invalidateDataSource() {
        // Reads the latest source without subscribing; before the first create() there is none, so
        // refresh then does nothing.
        DataSource<Key, Value> dataSource = getDataSource();
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    @Nullable
    private DataSource<Key, Value> getDataSource() {
        return getDataSourceFactory().getDataSource().getValue();
    }

    private void retryAllFailed() {
        DataSource<Key, Value> dataSource = getDataSource();
        if (dataSource != null) {
            // Unlike the state streams, a source of the wrong type here throws straight to whoever
            // ran retry.
            checkResultAwareDataSource(dataSource);
            ((RxResultAwareDataSource) dataSource).retryAllFailed();
        }
    }
}
