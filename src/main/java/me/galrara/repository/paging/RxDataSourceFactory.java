/*
 * A paging DataSource.Factory that publishes each source it creates on a BehaviorSubject, so the
 * most recent one can be read or observed. Subclasses supply the source in createDataSource, and
 * create() emits it before returning it.
 */
package me.galrara.repository.paging;

import androidx.paging.DataSource;
import androidx.paging.DataSource.Factory;

import io.reactivex.subjects.BehaviorSubject;

public abstract class RxDataSourceFactory<Key, Value> extends Factory<Key, Value> {

    /**
     * Keeps the latest source; getValue() returns null until create() first runs.
     */
    private BehaviorSubject<DataSource<Key, Value>> mSubject;

    public RxDataSourceFactory() {
        mSubject = BehaviorSubject.create();
    }

    @Override
    public DataSource<Key, Value> create() {
        DataSource<Key, Value> dataSource = createDataSource();
        mSubject.onNext(dataSource);
        return dataSource;
    }

    public BehaviorSubject<DataSource<Key, Value>> getDataSource() {
        return mSubject;
    }

    public abstract DataSource<Key, Value> createDataSource();
}
