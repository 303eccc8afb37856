package me.galrara.repository.paging;

import androidx.annotation.NonNull;
import androidx.paging.ItemKeyedDataSource;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

import me.galrara.repository.State;
import me.galrara.repository.paging.helper.PagingRequestHelper;
import me.galrara.repository.paging.helper.PagingRequestHelper.Request.Callback;
import me.galrara.repository.paging.helper.PagingRequestHelper.RequestType;
import me.galrara.repository.paging.helper.RxPagingRequestHelper;
import me.galrara.utils.ListUtils;

/**
 * A {@link ItemKeyedDataSource} with defining API derived from
 * {@link ItemKeyedDataSource#loadInitial(LoadInitialParams, LoadInitialCallback) loadInitial()},
 * {@link ItemKeyedDataSource#loadBefore(LoadParams, LoadCallback) loadBefore()} and
 * {@link ItemKeyedDataSource#loadAfter(LoadParams, LoadCallback) loadAfter()} with exposing a way
 * to wiring the error of exceptions.
 * <p>
 * The event of onResult() is also included.
 *
 * @param <Key>   The key type uses for query.
 * @param <Value> The data type of the page.
 */
public abstract class RxItemKeyedDataSource<Key, Value> extends ItemKeyedDataSource<Key, Value>
        implements RxResultAwareDataSource {

    /**
     * A helper instance which runs only one request for each type at a time.
     */
    private final RxPagingRequestHelper mHelper;

    /**
     * Request runs and their state streams go through a helper built on this scheduler.
     */
    public RxItemKeyedDataSource(final Scheduler scheduler) {
        super();
        mHelper = new RxPagingRequestHelper(scheduler);
    }

    /**
     * These overrides are final so every load passes through the helper, one request per type at a
     * time. Subclasses implement the overloads that take the LoadCallback2 types.
     */
    @Override
    public final void loadInitial(final LoadInitialParams<Key> params,
            final LoadInitialCallback<Value> callback) {
        // The wrapper hands results to the paging callback and records the outcome under the
        // INITIAL type.
        mHelper.runIfNotRunning(RequestType.INITIAL, reqCallback
                -> loadInitial(params, new LoadInitialCallbackImpl<>(this, params, callback, reqCallback)));
    }

    @Override
    public final void loadBefore(final LoadParams<Key> params,
            final LoadCallback<Value> callback) {
        mHelper.runIfNotRunning(RequestType.BEFORE, reqCallback
                -> loadBefore(params, new LoadBeforeCallbackImpl<>(this, params, callback, reqCallback)));
    }

    @Override
    public final void loadAfter(final LoadParams<Key> params,
            final LoadCallback<Value> callback) {
        mHelper.runIfNotRunning(RequestType.AFTER, reqCallback
                -> loadAfter(params, new LoadAfterCallbackImpl<>(this, params, callback, reqCallback)));
    }

    /**
     * Retries all failed requests.
     */
    @Override
    public void retryAllFailed() {
        // Delegated to the helper. The data source itself keeps no record of failed requests.
        mHelper.retryAllFailed();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        mHelper.invalidate();
    }

    /**
     * Each state stream comes from the helper for one request type. RxListingBuilder reads them
     * through RxResultAwareDataSource.
     */
    @Override
    public Observable<State> getLoadInitialState() {
        return mHelper.getStateFor(RequestType.INITIAL);
    }

    @Override
    public Observable<State> getLoadBeforeState() {
        return mHelper.getStateFor(RequestType.BEFORE);
    }

    @Override
    public Observable<State> getLoadAfterState() {
        return mHelper.getStateFor(RequestType.AFTER);
    }

    public abstract void loadInitial(LoadInitialParams<Key> params,
            LoadInitialCallback2<Value> callback);

    public abstract void loadBefore(LoadParams<Key> params,
            LoadCallback2<Value> callback);

    public abstract void loadAfter(LoadParams<Key> params,
            LoadCallback2<Value> callback);

    /**
     * Adapts LoadInitialCallback2 to the paging callback and reports the outcome to the helper's
     * request callback.
     */
    static class LoadInitialCallbackImpl<Key, Value>
            extends RxItemKeyedDataSource.LoadInitialCallback2<Value> {

        private final RxItemKeyedDataSource<Key, Value> mDataSource;
        private final LoadInitialParams<Key> mParams;
        private final LoadInitialCallback<Value> mCallback;
        private final Callback mRequestCallback;

        public LoadInitialCallbackImpl(RxItemKeyedDataSource<Key, Value> dataSource,
                LoadInitialParams<Key> params,
                LoadInitialCallback<Value> callback, Callback requestCallback) {
            mDataSource = dataSource;
            mParams = params;
            mCallback = callback;
            mRequestCallback = requestCallback;
        }

        @Override
        public void onResult(List<Value> data) {
            // The page reaches the paging library before the outcome is recorded. recordSuccess
            // gets false for an empty page and true otherwise.
            mCallback.onResult(data);
            mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
        }

        @Override
        public void onResult(List<Value> data, int position, int totalCount) {
            // Same order as above. Position and totalCount pass through unchanged, for example 20
            // items at position 40 of 200.
            mCallback.onResult(data, position, totalCount);
            mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
        }

        @Override
        public void onError(Throwable cause) {
            // Only the failure is recorded. The paging callback is not called for this request.
            mRequestCallback.recordFailure(cause);
        }
    }

    /**
     * Same adapter, used for loadAfter.
     */
    static class LoadAfterCallbackImpl<Key, Value> extends LoadCallback2<Value> {

        private final RxItemKeyedDataSource<Key, Value> mDataSource;
        private final LoadParams<Key> mParams;
        private final LoadCallback<Value> mCallback;
        private final Callback mRequestCallback;

        public LoadAfterCallbackImpl(RxItemKeyedDataSource<Key, Value> dataSource,
                LoadParams<Key> params,
                LoadCallback<Value> callback, Callback requestCallback) {
            mDataSource = dataSource;
            mParams = params;
            mCallback = callback;
            mRequestCallback = requestCallback;
        }

        @Override
        public void onResult(List<Value> data) {
            mCallback.onResult(data);
            mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
        }

        @Override
        public void onError(Throwable cause) {
            mRequestCallback.recordFailure(cause);
        }
    }

    /**
     * Same adapter, used for loadBefore.
     */
    static class LoadBeforeCallbackImpl<Key, Value> extends LoadCallback2<Value> {

        private final RxItemKeyedDataSource<Key, Value> mDataSource;
        private final LoadParams<Key> mParams;
        private final LoadCallback<Value> mCallback;
        private final Callback mRequestCallback;

        public LoadBeforeCallbackImpl(RxItemKeyedDataSource<Key, Value> dataSource,
                LoadParams<Key> params,
                LoadCallback<Value> callback, Callback requestCallback) {
            mDataSource = dataSource;
            mParams = params;
            mCallback = callback;
            mRequestCallback = requestCallback;
        }

        @Override
        public void onResult(List<Value> data) {
            mCallback.onResult(data);
            mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
        }

        @Override
        public void onError(Throwable cause) {
            mRequestCallback.recordFailure(cause);
        }
    }

    /**
     * Initial-load callback, which adds the form that reports position and total count.
     */
    public static abstract class LoadInitialCallback2<Value> extends LoadCallback2<Value> {

        /**
         * Called to pass initial load state from a DataSource.
         * <p>
         * Call this method from your DataSource's
         * {@link RxItemKeyedDataSource#loadInitial(LoadInitialParams, LoadInitialCallback2)}
         * method to return data and the arguments.
         *
         * @param data       List of items loaded from the RxItemKeyedDataSource.
         * @param position   Position of the first item in the list.
         * @param totalCount Total number of items.
         */
        public abstract void onResult(@NonNull List<Value> data, int position, int totalCount);
    }

    /**
     * Callback handed to subclass loads. Report each request's outcome through onResult or
     * onError.
     */
    public static abstract class LoadCallback2<Value> {

        /**
         * Called to pass loaded data from a DataSource.
         * <p>
         * Call this method from your DataSource's
         * {@link RxItemKeyedDataSource#loadInitial(LoadInitialParams, LoadInitialCallback2)},
         * {@link RxItemKeyedDataSource#loadBefore(LoadParams, LoadCallback2)} or
         * {@link RxItemKeyedDataSource#loadAfter(LoadParams, LoadCallback2)} method to return data.
         * <p>
         * Call this method to supply the data that has been successfully loaded.
         * <p>
         * Note: the {@code data} list should be ordered based upon:
         * <ul>
         * <li>use the ordering that your DataSource loads pages in for
         * {@link RxItemKeyedDataSource#loadBefore(LoadParams, LoadCallback2)} and
         * {@link RxItemKeyedDataSource#loadAfter(LoadParams, LoadCallback2)}</li>
         * </ul>
         *
         * @param data List of items loaded from the RxItemKeyedDataSource.
         */
        public abstract void onResult(@NonNull List<Value> data);

        /**
         * Records the failure with the helper instead of passing it to the paging library.
         */
        public abstract void onError(Throwable cause);
    }
}
