/*
 * Turns each reset request into an RxTask from the repository and splits it into a state stream
 * and a result stream for the screen. Both of those pipelines pass through
 * RxUtils.disposeOnChanged before they reach their subjects. States that carry an error are
 * forwarded as their cause on a separate stream. Every subscription is bound to this view model's
 * lifetime with autoDisposable.
 */
package cn.belrimex.app4parents.ui.account.password;

import static com.uber.autodispose.AutoDispose.autoDisposable;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.repository.AccountsRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class PasswordConfirmResetViewModel extends AutoDisposeViewModel {
    /**
     * Receives one task for each resetPassword call.
     */
    private final PublishSubject<RxTask<SimpleResult>> mPwdResetTask = PublishSubject.create();
    /**
     * BehaviorSubjects keep their latest value and replay it to each new subscriber, so a
     * recreated activity sees the current state and result.
     */
    private final BehaviorSubject<State> mPwdResetState = BehaviorSubject.create();
    private final BehaviorSubject<SimpleResult> mPwdResetResult = BehaviorSubject.create();
    /**
     * A PublishSubject does not replay, so a screen that subscribes again does not show an old
     * error a second time.
     */
    private final PublishSubject<Throwable> mToastMessage = PublishSubject.create();
    private final AccountsRepository mRepository;

    public PasswordConfirmResetViewModel(AccountsRepository repository) {
        this.mRepository = repository;
        // Runs in the constructor because a PublishSubject drops items that arrive before anything
        // subscribes.
        registerResetPasswordTask();
    }

    private void registerResetPasswordTask() {
        this.mPwdResetTask
                .map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mPwdResetResult);

        this.mPwdResetTask
                .map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mPwdResetState);

        // Built on the state subject, so errors reach the error stream in the same order as the
        // states.
        this.mPwdResetState.filter(State::hasError)
                .as(autoDisposable(this))
                .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
    }

    /**
     * Each call publishes a new task, including repeated calls.
     */
    public void resetPassword(String phoneNumber, String verificationCode, String newPassword) {
        mPwdResetTask.onNext(mRepository.resetPassword(phoneNumber, verificationCode, newPassword));
    }

    /**
     * hide() exposes the subjects as plain Observables, so callers cannot push values into them.
     */
    public Observable<State> getPwdResetState() {
        return mPwdResetState.hide();
    }

    public Observable<SimpleResult> getPwdResetResult() {
        return mPwdResetResult.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    public static PasswordConfirmResetViewModel create(Context context) {
        AccountsRepository repository = AccountsRepository.create(context);
        return new PasswordConfirmResetViewModel(repository);
    }
}
