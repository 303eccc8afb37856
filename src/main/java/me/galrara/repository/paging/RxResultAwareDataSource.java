/*
 * Exposes a retry of failed loads and an observable load state for initial, before and after
 * pages.
 */
package me.galrara.repository.paging;

import io.reactivex.Observable;

import me.galrara.repository.State;

public interface RxResultAwareDataSource {

  void retryAllFailed();

  Observable<State> getLoadInitialState();

  Observable<State> getLoadBeforeState();

  Observable<State> getLoadAfterState();
}
