/*
 * Pairs a task's result stream with the stream of its State changes, as createTask builds them.
 */
package me.galrara.repository.common;

import io.reactivex.Observable;

import me.galrara.repository.State;

public class RxTask<T> {

    public Observable<T> result;

    public Observable<State> state;

    public RxTask(Observable<T> result, Observable<State> state) {
        this.result = result;
        this.state = state;
    }
}
