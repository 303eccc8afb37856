/*
 * Bundles a loader's value stream, a State stream for its refresh operation and a Runnable that
 * starts a refresh, as BaseRepository's createLoader methods fill it.
 */
package me.galrara.repository.common;

import io.reactivex.Observable;

import me.galrara.repository.State;

public class RxLoader<T> {

    public Observable<T> data;

    public Observable<State> state;

    public Runnable refresh;

    public RxLoader() {
    }

    public RxLoader(Observable<T> data, Observable<State> state,
            Runnable refresh) {
        this.data = data;
        this.state = state;
        this.refresh = refresh;
    }
}
