/*
 * Connects repository task streams to view-model subjects and turns task states into toast events.
 * registerTask splits each RxTask pushed on an input PublishSubject into its result and,
 * optionally, its state, and feeds each into its own BehaviorSubject. The register*Toast methods
 * watch such a state subject and push a value to a toast subject on success or on error; the
 * ForAuthorized variants also pass each state through AuthenticationUtils.checkAuthorized(). Every
 * subscription is bound with AutoDispose to this view model, so none needs a stored Disposable.
 */
package fit.knowhatodo.viewmodel;

import android.annotation.SuppressLint;

import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class RepositorySupportedViewModel extends AutoDisposeViewModel {

    /**
     * The input PublishSubject does not replay, so tasks pushed before this call reach neither
     * subject; register before the first task is emitted. A null stateSubject skips the state
     * mapping, and only results are forwarded.
     */
    @SuppressLint("CheckResult")
    public <T> void registerTask(PublishSubject<RxTask<T>> inputSubject,
                                 BehaviorSubject<T> outputSubject,
                                 BehaviorSubject<State> stateSubject) {
        inputSubject.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(outputSubject);

        if (stateSubject != null) {
            inputSubject.map(task -> task.state)
                    .compose(RxUtils.disposeOnChanged())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(stateSubject);
        }
    }

    @SuppressLint("CheckResult")
    public void registerSuccessToast(BehaviorSubject<State> stateSubject, PublishSubject<Boolean> toastSubject) {
        // This and the three methods below subscribe to a BehaviorSubject. If its latest value
        // already passes the filters, the toast fires at subscription time, not only on later
        // changes.
        stateSubject
                .filter(State::isSuccess)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> toastSubject.onNext(true));
    }

    @SuppressLint("CheckResult")
    public void registerErrorToast(BehaviorSubject<State> stateSubject, PublishSubject<Throwable> toastSubject) {
        stateSubject
                .filter(State::hasError)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> toastSubject.onNext(state.getErrorCause()));
    }

    @SuppressLint("CheckResult")
    public void registerSuccessToastForAuthorized(BehaviorSubject<State> stateSubject,
                                                  PublishSubject<Boolean> toastSubject) {
        // The checkAuthorized predicate runs after the success filter, so it only ever sees
        // success states.
        stateSubject
                .filter(State::isSuccess)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> toastSubject.onNext(true));
    }

    @SuppressLint("CheckResult")
    public void registerErrorToastForAuthorized(BehaviorSubject<State> stateSubject,
                                                PublishSubject<Throwable> toastSubject) {
        stateSubject
                .filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> toastSubject.onNext(state.getErrorCause()));
    }

}
