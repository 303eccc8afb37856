package me.galrara.repository.paging.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Runs the paging requests of a data source, at most one per {@link RequestType} at a time. It
 * records how each one ended, tells the listeners the status of all types after every change,
 * and can run the failed ones again.
 */
public class PagingRequestHelper {

    private final Object mLock = new Object();
    private final Executor mRetryExecutor;
    private final RequestQueue[] mQueues = new RequestQueue[RequestType.values().length];
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * @param retryExecutor runs the requests given to {@link #retryAllFailed()}; the first run of
     *                      a request is on the thread that calls runIfNotRunning.
     */
    public PagingRequestHelper(@NonNull Executor retryExecutor) {
        mRetryExecutor = retryExecutor;
        for (int i = 0; i < mQueues.length; i++) {
            mQueues[i] = new RequestQueue();
        }
    }

    /**
     * Adds a listener; it is not called until the next status change.
     */
    public boolean addListener(@NonNull Listener listener) {
        return mListeners.add(listener);
    }

    public boolean removeListener(@NonNull Listener listener) {
        return mListeners.remove(listener);
    }

    /**
     * Runs the request at once unless one of the same type is running.
     *
     * @return true if the request was run, false if it was dropped.
     */
    public boolean runIfNotRunning(@NonNull RequestType type, @NonNull Request request) {
        StatusReport report;
        RequestWrapper wrapper = new RequestWrapper(request, type);
        synchronized (mLock) {
            RequestQueue queue = mQueues[type.ordinal()];
            if (queue.mRunning != null) {
                return false;
            }
            queue.mRunning = wrapper;
            queue.mStatus = Status.RUNNING;
            queue.mFailed = null;
            queue.mLastError = null;
            report = prepareStatusReportLocked();
        }
        dispatchReport(report);
        wrapper.run();
        return true;
    }

    /**
     * Runs every failed request again on the retry executor.
     *
     * @return true if there was a failed request to run.
     */
    public boolean retryAllFailed() {
        List<RequestWrapper> toRetry = new ArrayList<>();
        synchronized (mLock) {
            for (RequestQueue queue : mQueues) {
                if (queue.mFailed != null) {
                    toRetry.add(queue.mFailed);
                    queue.mFailed = null;
                }
            }
        }
        for (RequestWrapper wrapper : toRetry) {
            mRetryExecutor.execute(() -> runIfNotRunning(wrapper.mType, wrapper.mRequest));
        }
        return !toRetry.isEmpty();
    }

    private void recordResult(RequestWrapper wrapper, boolean hasData, Throwable error) {
        StatusReport report;
        synchronized (mLock) {
            RequestQueue queue = mQueues[wrapper.mType.ordinal()];
            queue.mRunning = null;
            queue.mLastError = error;
            queue.mHasData = hasData;
            queue.mFailed = error != null ? wrapper : null;
            queue.mStatus = error != null ? Status.FAILED : Status.SUCCESS;
            report = prepareStatusReportLocked();
        }
        dispatchReport(report);
    }

    private StatusReport prepareStatusReportLocked() {
        Throwable[] errors = new Throwable[mQueues.length];
        boolean[] hasData = new boolean[mQueues.length];
        for (int i = 0; i < mQueues.length; i++) {
            errors[i] = mQueues[i].mLastError;
            hasData[i] = mQueues[i].mHasData;
        }
        return new StatusReport(mQueues[RequestType.INITIAL.ordinal()].mStatus,
                mQueues[RequestType.BEFORE.ordinal()].mStatus,
                mQueues[RequestType.AFTER.ordinal()].mStatus, errors, hasData);
    }

    private void dispatchReport(StatusReport report) {
        for (Listener listener : mListeners) {
            listener.onStatusChange(report);
        }
    }

    public enum RequestType {
        INITIAL,
        BEFORE,
        AFTER
    }

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    /**
     * A request the helper runs; it must end by calling one of the callback's record methods.
     */
    public interface Request {

        void run(Callback callback);

        class Callback {
            private final RequestWrapper mWrapper;
            private final PagingRequestHelper mHelper;

            Callback(RequestWrapper wrapper, PagingRequestHelper helper) {
                mWrapper = wrapper;
                mHelper = helper;
            }

            /**
             * @param hasData false when the request succeeded but brought no items.
             */
            public final void recordSuccess(boolean hasData) {
                mHelper.recordResult(mWrapper, hasData, null);
            }

            public final void recordFailure(@NonNull Throwable throwable) {
                mHelper.recordResult(mWrapper, false, throwable);
            }
        }
    }

    public interface Listener {

        /**
         * Called on the thread that started or ended a request.
         */
        void onStatusChange(@NonNull StatusReport report);
    }

    /**
     * The status of every request type at one moment.
     */
    public static final class StatusReport {
        @NonNull
        public final Status initial;
        @NonNull
        public final Status before;
        @NonNull
        public final Status after;
        private final Throwable[] mErrors;
        private final boolean[] mHasData;

        StatusReport(Status initial, Status before, Status after, Throwable[] errors,
                boolean[] hasData) {
            this.initial = initial;
            this.before = before;
            this.after = after;
            mErrors = errors;
            mHasData = hasData;
        }

        /**
         * @return the error of the last run of that type, or null if it did not fail.
         */
        @Nullable
        public Throwable getErrorFor(@NonNull RequestType type) {
            return mErrors[type.ordinal()];
        }

        /**
         * @return true if the last successful run of that type brought items.
         */
        public boolean hasDataFor(@NonNull RequestType type) {
            return mHasData[type.ordinal()];
        }
    }

    private class RequestWrapper {
        final Request mRequest;
        final RequestType mType;

        RequestWrapper(Request request, RequestType type) {
            mRequest = request;
            mType = type;
        }

        void run() {
            mRequest.run(new Request.Callback(this, PagingRequestHelper.this));
        }
    }

    /**
     * A type that has not run yet reports an idle SUCCESS with data.
     */
    private static class RequestQueue {
        Status mStatus = Status.SUCCESS;
        RequestWrapper mRunning;
        RequestWrapper mFailed;
        Throwable mLastError;
        boolean mHasData = true;
    }
}
