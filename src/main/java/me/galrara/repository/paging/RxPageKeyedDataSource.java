/*
 * Wraps the paging library's page-keyed data source so that each initial, before and after load
 * goes through an RxPagingRequestHelper and reports its outcome as an observable State stream. The
 * final loadInitial, loadBefore and loadAfter overrides hand the request to the helper, which
 * supplies a request callback. Each override then calls the matching abstract overload with a
 * wrapper callback. Subclasses implement those overloads and report through the wrapper, which
 * forwards pages to the library callback and records success or failure on the helper. Callers
 * observe the three states, retry failures through retryAllFailed, and detach the helper's
 * listener by invalidate.
 */
package me.galrara.repository.paging;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.io.Serializable;
import java.util.List;

import me.galrara.repository.State;
import me.galrara.repository.paging.helper.PagingRequestHelper;
import me.galrara.repository.paging.helper.RxPagingRequestHelper;
import me.galrara.repository.paging.util.DataSourceUtils;
import me.galrara.utils.ListUtils;

public abstract class RxPageKeyedDataSource<Key extends Serializable, Value>
        extends PageKeyedDataSource<Key, Value>
        implements RxResultAwareDataSource {

  /**
   * Tracks request status per request type; it is created once per data source and detached in
   * invalidate.
   */
  private final RxPagingRequestHelper mHelper;
  /**
   * The scheduler becomes the helper's executor via scheduleDirect, so work the helper dispatches
   * through its executor runs on this scheduler.
   */
  public RxPageKeyedDataSource(Scheduler scheduler) {
    mHelper = new RxPagingRequestHelper(scheduler);
  }

  @Override
  public final void loadInitial(@NonNull LoadInitialParams<Key> params,
                                @NonNull LoadInitialCallback<Key, Value> callback) {
    // The lambda runs only when the helper invokes it with its request callback; the wrapper ties
    // the library callback and that request callback together so the subclass reports one result
    // to both.
    mHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL,
        requestCallback -> loadInitial(params, new LoadInitialCallbackImpl<>(
            this, params, callback, requestCallback)));
  }

  /**
   * Overrides must call super because of CallSuper; the base answer comes from DataSourceUtils,
   * given the loaded list and the requested size.
   */
  @CallSuper
  public boolean hasFurtherLoads(List<Value> result, int requestedLoadSize) {
    return DataSourceUtils.hasFurtherLoads(result, requestedLoadSize);
  }

  @Override
  public final void loadBefore(@NonNull LoadParams<Key> params,
                               @NonNull LoadCallback<Key, Value> callback) {
    mHelper.runIfNotRunning(PagingRequestHelper.RequestType.BEFORE,
        requestCallback -> loadBefore(params, new LoadBeforeCallbackImpl<>(
            this, params, callback, requestCallback)));
  }

  @Override
  public final void loadAfter(@NonNull LoadParams<Key> params,
                              @NonNull LoadCallback<Key, Value> callback) {
    mHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER,
        requestCallback -> loadAfter(params, new LoadAfterCallbackImpl<>(
            this, params, callback, requestCallback)));
  }

  /**
   * Delegates to the helper, which holds the failures reported through the wrappers' onError.
   */
  @Override
  public void retryAllFailed() {
    mHelper.retryAllFailed();
  }

  /**
   * The library invalidation runs first, then the helper's listener is removed, after which the
   * state observables stop receiving events.
   */
  @Override
  public void invalidate() {
    super.invalidate();
    mHelper.invalidate();
  }

  /**
   * Subclasses fetch here and must report through onResult or onError on the given callback;
   * otherwise nothing is recorded on the helper for this request.
   */
  public abstract void loadInitial(@NonNull LoadInitialParams<Key> params,
                                   @NonNull LoadInitialCallback2<Key, Value> callback);

  public abstract void loadBefore(@NonNull LoadParams<Key> params,
                                  @NonNull LoadCallback2<Key, Value> callback);

  public abstract void loadAfter(@NonNull LoadParams<Key> params,
                                 @NonNull LoadCallback2<Key, Value> callback);

  /**
   * The helper returns a hidden PublishSubject, so a subscriber sees only states emitted after it
   * subscribes; getStateFor returns null if its state table does not match the request types.
   */
  @Override
  public Observable<State> getLoadInitialState() {
    return mHelper.getStateFor(PagingRequestHelper.RequestType.INITIAL);
  }

  @Override
  public Observable<State> getLoadBeforeState() {
    return mHelper.getStateFor(PagingRequestHelper.RequestType.BEFORE);
  }

  @Override
  public Observable<State> getLoadAfterState() {
    return mHelper.getStateFor(PagingRequestHelper.RequestType.AFTER);
  }

  /**
   * The base version returns null for every input; subclasses override it to derive the key that
   * follows currentPageKey.
   */
  public Key getNextPageKey(Key currentPageKey, int requestedLoadSize, List<Value> result) {
    return null;
  }

  public Key getPreviousPageKey(Key currentPageKey, int requestedLoadSize, List<Value> result) {
    return null;
  }

  /**
   * Adapts the subclass-facing LoadInitialCallback2 to both the library's LoadInitialCallback and
   * the helper's request callback.
   */
  static class LoadInitialCallbackImpl<Key extends Serializable, Value>
      extends LoadInitialCallback2<Key, Value> {
    private RxPageKeyedDataSource<Key, Value> mDataSource;
    private LoadInitialParams<Key> mParams;
    private LoadInitialCallback<Key, Value> mCallback;
    private final PagingRequestHelper.Request.Callback mRequestCallback;

    public LoadInitialCallbackImpl(RxPageKeyedDataSource<Key, Value> dataSource,
                                   LoadInitialParams<Key> params,
                                   LoadInitialCallback<Key, Value> callback,
                                   PagingRequestHelper.Request.Callback requestCallback) {
      mDataSource = dataSource;
      mParams = params;
      mCallback = callback;
      mRequestCallback = requestCallback;
    }

    @Override
    public void onResult(@NonNull List<Value> data, Key previousPageKey, Key nextPageKey) {
      // The page goes to the paging library first, then the helper records success; the flag is
      // true only when ListUtils reports data as not empty, letting the helper tell a page with
      // data from an empty one.
      mCallback.onResult(data, previousPageKey, nextPageKey);
      mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
    }

    @Override
    public void onResult(@NonNull List<Value> data, int position, int totalCount,
                         Key previousPageKey, Key nextPageKey) {
      // Same order as the three-argument form, with position and totalCount passed through
      // unchanged.
      mCallback.onResult(data, position, totalCount, previousPageKey, nextPageKey);
      mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
    }

    @Override
    public void onError(Throwable throwable) {
      // The library callback is not called on error, so the paging library receives no page for
      // this load; only the helper records the throwable.
      mRequestCallback.recordFailure(throwable);
    }
  }

  /**
   * The callback subclasses receive in loadInitial; unlike the library's LoadInitialCallback, it
   * adds onError.
   */
  public static abstract class LoadInitialCallback2<Key, Value> {

    public abstract void onResult(@NonNull List<Value> data, Key previousPageKey, Key nextPageKey);

    public abstract void onResult(@NonNull List<Value> data, int position, int totalCount,
                                  Key previousPageKey, Key nextPageKey);
    public abstract void onError(Throwable throwable);
  }

  /**
   * Forwards an appended page to the library callback, then records the outcome on the helper's
   * AFTER request that created it.
   */
  static class LoadAfterCallbackImpl<Key extends Serializable, Value>
      extends LoadCallback2<Key, Value> {

    private RxPageKeyedDataSource<Key, Value> mDataSource;
    private LoadParams<Key> mParams;
    private LoadCallback<Key, Value> mCallback;
    private final PagingRequestHelper.Request.Callback mRequestCallback;


    public LoadAfterCallbackImpl(RxPageKeyedDataSource<Key, Value> dataSource,
                                 LoadParams<Key> params,
                                 LoadCallback<Key, Value> callback,
                                 PagingRequestHelper.Request.Callback requestCallback) {
      mDataSource = dataSource;
      mParams = params;
      mCallback = callback;
      mRequestCallback = requestCallback;
    }

    @Override
    public void onResult(@NonNull List<Value> data, Key adjacentPageKey) {
      mCallback.onResult(data, adjacentPageKey);
      mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
    }

    @Override
    public void onError(Throwable throwable) {
      mRequestCallback.recordFailure(throwable);
    }
  }

  /**
   * Mirror of LoadAfterCallbackImpl for pages loaded before the first loaded key, recorded under
   * BEFORE.
   */
  static class LoadBeforeCallbackImpl<Key extends Serializable, Value>
      extends LoadCallback2<Key, Value> {

    private final RxPageKeyedDataSource<Key, Value> mDataSource;
    private final LoadParams<Key> mParams;
    private final LoadCallback<Key, Value> mCallback;
    private final PagingRequestHelper.Request.Callback mRequestCallback;

    public LoadBeforeCallbackImpl(RxPageKeyedDataSource<Key, Value> dataSource,
                                  LoadParams<Key> params,
                                  LoadCallback<Key, Value> callback,
                                  PagingRequestHelper.Request.Callback requestCallback) {
      mDataSource = dataSource;
      mParams = params;
      mCallback = callback;
      mRequestCallback = requestCallback;
    }

    @Override
    public void onResult(@NonNull List<Value> data, Key adjacentPageKey) {
      mCallback.onResult(data, adjacentPageKey);
      mRequestCallback.recordSuccess(!ListUtils.isEmpty(data));
    }

    @Override
    public void onError(Throwable throwable) {
      mRequestCallback.recordFailure(throwable);
    }
  }

  /**
   * The callback for loadBefore and loadAfter; adjacentPageKey goes straight to the library as the
   * key for the next page in that direction.
   */
  public static abstract class LoadCallback2<Key, Value> {

    public abstract void onResult(@NonNull List<Value> data, Key adjacentPageKey);
    /**
     * An error marks this direction's request as failed in the helper; retryAllFailed is the way
     * to run it again.
     */
    public abstract void onError(Throwable throwable);
  }
}
