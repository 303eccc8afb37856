/* Stand-in for paging-rxjava2's RxPagedListBuilder (not served), on the served paging-common 2.1.2: only what this app calls. */
package androidx.paging;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds an Observable of PagedLists: on subscription a data source from the factory and a list
 * loading from it; each time that data source is invalidated, a new one and a new list that
 * starts at the previous list's last key. Lists are built on the fetch scheduler, which also
 * loads their pages, and are delivered and notified on the main thread.
 */
public final class RxPagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> mDataSourceFactory;
    private final PagedList.Config mConfig;
    private PagedList.BoundaryCallback<Value> mBoundaryCallback;
    private Scheduler mFetchScheduler = Schedulers.io();

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        mDataSourceFactory = dataSourceFactory;
        mConfig = config;
    }

    public RxPagedListBuilder<Key, Value> setBoundaryCallback(PagedList.BoundaryCallback<Value> boundaryCallback) {
        mBoundaryCallback = boundaryCallback;
        return this;
    }

    public RxPagedListBuilder<Key, Value> setFetchScheduler(Scheduler scheduler) {
        mFetchScheduler = scheduler;
        return this;
    }

    public Observable<PagedList<Value>> buildObservable() {
        Scheduler fetchScheduler = mFetchScheduler;
        Scheduler notifyScheduler = AndroidSchedulers.mainThread();
        return Observable.<PagedList<Value>>create(emitter -> new ListEmitter(emitter, fetchScheduler).run())
                .subscribeOn(fetchScheduler)
                .observeOn(notifyScheduler);
    }

    /** Builds a list now and again on each invalidation, until disposed. */
    private final class ListEmitter implements Runnable, DataSource.InvalidatedCallback {

        private final ObservableEmitter<PagedList<Value>> mEmitter;
        private final Scheduler mFetchScheduler;
        private DataSource<Key, Value> mDataSource;
        private PagedList<Value> mList;

        ListEmitter(ObservableEmitter<PagedList<Value>> emitter, Scheduler fetchScheduler) {
            mEmitter = emitter.serialize();
            mFetchScheduler = fetchScheduler;
            emitter.setCancellable(this::detach);
        }

        @SuppressWarnings("unchecked")
        @Override
        public synchronized void run() {
            if (mEmitter.isDisposed()) {
                return;
            }
            Key initialKey = mList == null ? null : (Key) mList.getLastKey();
            do {
                detach();
                mDataSource = mDataSourceFactory.create();
                mDataSource.addInvalidatedCallback(this);
                mList = new PagedList.Builder<>(mDataSource, mConfig)
                        .setNotifyExecutor(AndroidSchedulers.mainThread()::scheduleDirect)
                        .setFetchExecutor(mFetchScheduler::scheduleDirect)
                        .setBoundaryCallback(mBoundaryCallback)
                        .setInitialKey(initialKey)
                        .build();
            } while (mList.isDetached());
            mEmitter.onNext(mList);
        }

        @Override
        public void onInvalidated() {
            mFetchScheduler.scheduleDirect(this);
        }

        private synchronized void detach() {
            if (mDataSource != null) {
                mDataSource.removeInvalidatedCallback(this);
            }
        }
    }
}
