package me.galrara.repository.paging.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.Executor;

import me.galrara.repository.State;

/**
 * Helper class for consumers that want to run requests and be notified when a status changes.
 * It has a few shorthands (e.g. runIfNotRunning) for easy integration to the paging library.
 * <p>
 * Note: You must call invalidate to remove observers when you don't need to run requests anymore.
 * It does not auto detect detachments.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class RxPagingRequestHelper extends PagingRequestHelper {

  private final Object mLock = new Object();
  private final SparseArrayCompat<PublishSubject<State>> mStates = createStates();
  private final Listener mListener = createListenerForStates();

  public RxPagingRequestHelper(@NonNull Executor retryExecutor) {
    super(retryExecutor);
    // Field initializers have run by now, so mListener is non-null when registered.
    synchronized (mLock) {
      addListener(mListener);
    }
  }

  public RxPagingRequestHelper(Scheduler scheduler) {
    // Each runnable given to the executor is scheduled directly on the scheduler.
    this(scheduler::scheduleDirect);
  }

  // One subject per RequestType, keyed by ordinal. Every enum value needs an append here.
  // Otherwise the size check in internalGetStateFor returns null for every type.
  private SparseArrayCompat<PublishSubject<State>> createStates() {
    SparseArrayCompat<PublishSubject<State>> states = new SparseArrayCompat<>(
        RequestType.values().length);
    states.append(RequestType.INITIAL.ordinal(), PublishSubject.create());
    states.append(RequestType.BEFORE.ordinal(), PublishSubject.create());
    states.append(RequestType.AFTER.ordinal(), PublishSubject.create());
    return states;
  }

  /**
   * Creates a new listener that will push incoming events into the State subjects.
   *
   * @return A new listener that will convert StatusReport events into State for each
   * request type.
   */
  @NonNull
  private Listener createListenerForStates() {
    // Each report pushes a State to every type whose status is RUNNING, FAILED or SUCCESS.
    // Observers therefore see repeated values for types that did not change.
    return report -> {
      for (RequestType type : RequestType.values()) {
        Throwable error = null;
        Status status = getStatusFor(report, type);
        switch (status) {
          case RUNNING:
            requireStateFor(type).onNext(State.RUNNING);
          break;
          case FAILED:
            error = report.getErrorFor(type);
            requireStateFor(type).onNext(State.error(error));
          break;
          case SUCCESS:
            // A success with no data is reported as FINISHED rather than SUCCESS.
            if (report.hasDataFor(type)) {
              // no error
              requireStateFor(type).onNext(State.SUCCESS);
            } else {
              requireStateFor(type).onNext(State.FINISHED);
            }
          break;
        }
      }
    };
  }

  private Status getStatusFor(StatusReport report, RequestType type) {
    // Element order must match RequestType ordinals: INITIAL, BEFORE, AFTER.
    Status[] arr = new Status[]{report.initial, report.before, report.after};
    return arr[type.ordinal()];
  }

  @NonNull
  private PublishSubject<State> requireStateFor(RequestType type) {
    PublishSubject<State> subject = internalGetStateFor(type);
    //noinspection ConstantConditions this, cannot be null
    return subject;
  }

  private PublishSubject<State> internalGetStateFor(RequestType type) {
    // Returns null if the table does not cover every request type.
    if (RequestType.values().length != mStates.size()) {
      return null;
    }
    return mStates.get(type.ordinal());
  }

  /**
   * Returns the error and status combined Observable for the given request type.
   *
   * @param type The request type which you want to receive information about.
   * @return Observable of {@link State}, or null if the states are not set up.
   */
  public Observable<State> getStateFor(RequestType type) {
    // PublishSubject keeps no last value, so a subscriber sees only States emitted after it
    // subscribes.
    PublishSubject<State> subject = internalGetStateFor(type);
    // hide() stops callers from casting back to the subject and pushing their own States.
    return subject != null ? subject.hide() : null;
  }

  /**
   * Returns the first failing error from all states.
   *
   * @param report The latest status report.
   * @return The first Throwable that was passed into the failed request.
   */
  @Nullable
  private Throwable getFirstError(StatusReport report) {
    for (RequestType type : RequestType.values()) {
      Throwable error = report.getErrorFor(type);
      if (error != null) {
        return error;
      }
    }
    return null;
  }

  /**
   * Remove observers from this RxPagingRequestHelper.
   */
  public void invalidate() {
    // The subjects are not completed; existing subscriptions stay open but receive nothing
    // further.
    synchronized (mLock) {
      removeListener(mListener);
    }
  }
}
