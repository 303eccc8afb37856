/*
 * Runs two request pipelines, one for requesting a verification code and one for checking it. Each
 * pipeline publishes an RxTask from the repository and splits it into its own state and result
 * subjects. A successful request state produces a countdown target 60 seconds after
 * CountDownTask.elapsedRealtime(). Error states from both pipelines feed one shared error stream.
 * Every subscription is bound to this view model's lifetime with autoDisposable.
 */
package cn.belrimex.app4parents.ui.account.password;

import static com.uber.autodispose.AutoDispose.autoDisposable;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.repository.AccountsRepository;

import io.github.erehmi.countdown.CountDownTask;
import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class PasswordResetViewModel extends AutoDisposeViewModel {
    // Captcha
    private final PublishSubject<RxTask<SimpleResult>> mCaptchaTask = PublishSubject.create();
    /**
     * BehaviorSubjects replay their latest value, so a recreated activity gets the current state,
     * result and countdown target.
     */
    private final BehaviorSubject<State> mCaptchaState = BehaviorSubject.create();
    private final BehaviorSubject<SimpleResult> mCaptchaResult = BehaviorSubject.create();
    private final BehaviorSubject<Long> mCountDownTargetMillis = BehaviorSubject.create();

    // Check captcha
    private final PublishSubject<RxTask<SimpleResult>> mCaptchaCheckTask = PublishSubject.create();
    private final BehaviorSubject<State> mCaptchaCheckState = BehaviorSubject.create();
    private final BehaviorSubject<SimpleResult> mCaptchaCheckResult = BehaviorSubject.create();

    /**
     * Shared by both pipelines, and it does not replay old errors.
     */
    private final PublishSubject<Throwable> mToastMessage = PublishSubject.create();

    private final AccountsRepository mRepository;

    public PasswordResetViewModel(AccountsRepository repository) {
        this.mRepository = repository;
        // Both registrations run in the constructor so the PublishSubjects have subscribers before
        // any request is published.
        registerCaptchaTask();
        registerCheckCaptchaTask();
    }

    private void registerCaptchaTask() {
        this.mCaptchaTask
                // Pick fields
                .map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mCaptchaResult::onNext, Functions.emptyConsumer());

        this.mCaptchaTask
                .map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mCaptchaState);

        // For example, success at elapsed time 1000000 ms emits a target of 1060000. Any state
        // that is neither a success nor an error emits nothing here.
        this.mCaptchaState
                .as(autoDisposable(this))
                .subscribe(state -> {
                    if (state.isSuccess()) {
                        mCountDownTargetMillis.onNext(CountDownTask.elapsedRealtime() + 60000);
                    } else if (state.hasError()) {
                        mToastMessage.onNext(state.getErrorCause());
                    }
                });
    }

    private void registerCheckCaptchaTask() {
        this.mCaptchaCheckTask
                .map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mCaptchaCheckResult::onNext, Functions.emptyConsumer());

        this.mCaptchaCheckTask
                .map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mCaptchaCheckState);

        // Only errors are forwarded here; the activity reacts to a successful check through the
        // result stream.
        this.mCaptchaCheckState.filter(State::hasError)
                .as(autoDisposable(this))
                .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
    }

    public void captcha(String phoneNumber) {
        mCaptchaTask.onNext(mRepository
                .requestCaptchaForResetPassword(phoneNumber));
    }

    /**
     * Each call publishes a new check task.
     */
    public void checkCaptcha(String phoneNumber, String captchaCode) {
        mCaptchaCheckTask.onNext(mRepository
                .checkCaptchaForResetPassword(phoneNumber, captchaCode));
    }

    /**
     * hide() stops callers from pushing values into the subjects.
     */
    public Observable<State> getCaptchaState() {
        return mCaptchaState.hide();
    }

    public Observable<SimpleResult> getCaptchaResult() {
        return mCaptchaResult.hide();
    }

    public Observable<Long> getCountDownTargetMillis() {
        return mCountDownTargetMillis.hide();
    }

    public Observable<State> getCaptchaCheckState() {
        return mCaptchaCheckState.hide();
    }

    public Observable<SimpleResult> getCaptchaCheckResult() {
        return mCaptchaCheckResult.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    /**
     * Builds the repository from the given Context; the activity's ViewModelProvider factory calls
     * this method.
     */
    public static PasswordResetViewModel create(Context context) {
        AccountsRepository repository = AccountsRepository.create(context);
        return new PasswordResetViewModel(repository);
    }
}
