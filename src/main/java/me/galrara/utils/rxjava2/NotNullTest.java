/*
 * Passes each item through unchanged, but fails the stream with a NullPointerException at the
 * first item EqualsNull.isNull accepts. One lazily created raw instance serves all element types.
 */
package me.galrara.utils.rxjava2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class NotNullTest<T> implements ObservableTransformer<T, T> {

    private static volatile NotNullTest sInstance;

    public static <T> NotNullTest<T> exec() {
        if (sInstance == null) {
            synchronized (NotNullTest.class) {
                if (sInstance == null) {
                    sInstance = new NotNullTest();
                }
            }
        }
        return sInstance;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // RxJava 2 rejects literal null items, so only EqualsNull placeholders reach the error
        // branch. That inner error ends the whole flatMap stream.
        return upstream.flatMap(o -> Observable.create(emitter -> {
            if (EqualsNull.isNull(o)) {
                emitter.onError(new NullPointerException());
            } else {
                emitter.onNext(o);
                emitter.onComplete();
            }
        }));
    }
}
