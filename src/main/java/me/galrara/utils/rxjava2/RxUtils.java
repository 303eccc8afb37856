/*
 * Supplies RxJava 2 operators: a filter that drops null placeholders, a transformer that turns any
 * error into a plain completion, and one that flattens a stream of observables while cutting off
 * the previous inner observable whenever the next one arrives. Each factory method returns one
 * shared raw instance cast to the requested types.
 */
package me.galrara.utils.rxjava2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.AsyncSubject;

import timber.log.Timber;

public final class RxUtils {

    private static final Predicate NOT_NULL = new NotNullPredicate<>();
    private static final DisposeOnChangedObservableTransformer DISPOSE_ON_CHANGED_OBSERVABLE_TRANSFORMER =
            new DisposeOnChangedObservableTransformer<>();
    private static final CompleteIgnoreErrorObservableTransformer COMPLETE_IGNORE_ERROR_OBSERVABLE_TRANSFORMER =
            new CompleteIgnoreErrorObservableTransformer<>();

    private RxUtils() {
    }

    public static <T> Predicate<T> checkNotNull() {
        return NOT_NULL;
    }

    public static <T> ObservableTransformer<Observable<T>, T> disposeOnChanged() {
        return (ObservableTransformer<Observable<T>, T>) DISPOSE_ON_CHANGED_OBSERVABLE_TRANSFORMER;
    }

    public static <T> ObservableTransformer<T, T> completeIgnoreError() {
        return COMPLETE_IGNORE_ERROR_OBSERVABLE_TRANSFORMER;
    }

    private static class CompleteIgnoreErrorObservableTransformer<T> implements ObservableTransformer<T, T> {

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            // The throwable is discarded, so subscribers see onComplete instead of onError and the
            // cause is lost.
            return upstream.onErrorResumeNext((Throwable throwable) -> Observable.empty());
        }
    }

    private static class DisposeOnChangedObservableTransformer<T> implements ObservableTransformer<Observable<T>, T> {

        @Override
        public ObservableSource<T> apply(Observable<Observable<T>> upstream) {
            return upstream.flatMap(new Function<Observable<T>, ObservableSource<T>>() {

                // Held by the Function that one apply call creates, so every subscription to the
                // chain returned by that call shares this canceller.
                private AsyncSubject<Boolean> mCanceller;

                @Override
                public ObservableSource<T> apply(Observable<T> o) throws Exception {
                    // Cancel the previous inner observable before subscribing to the new one
                    if (mCanceller != null) {
                        // AsyncSubject delivers its last value only on completion, so both onNext
                        // and onComplete are needed before takeUntil stops the previous inner
                        // observable.
                        mCanceller.onNext(true);
                        mCanceller.onComplete();
                        mCanceller = null;
                    }
                    mCanceller = AsyncSubject.create();
                    return o.takeUntil(mCanceller).doOnComplete(() -> {
                        Timber.d("");
                    });
                }
            });
        }
    }

    private static class NotNullPredicate<T> implements Predicate<T> {

        @Override
        public boolean test(T t) throws Exception {
            return !EqualsNull.isNull(t);
        }
    }
}
