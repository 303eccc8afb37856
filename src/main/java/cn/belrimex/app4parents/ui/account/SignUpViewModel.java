/*
 * Runs the captcha and sign-up requests for the sign-up screen and republishes their progress as
 * streams. Each request becomes an RxTask from AccountsRepository pushed into a PublishSubject,
 * and two pipelines split each task into its result and its state, held in BehaviorSubjects so a
 * resubscribing screen gets the latest values. A successful captcha emits a countdown target 60
 * seconds ahead, and failures of either request are forwarded to one error stream. All internal
 * subscriptions are tied to the view model's lifetime through AutoDispose.
 */
package cn.belrimex.app4parents.ui.account;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.repository.AccountsRepository;

import com.uber.autodispose.AutoDispose;

import io.github.erehmi.countdown.CountDownTask;
import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class SignUpViewModel extends AutoDisposeViewModel {

    private final AccountsRepository mRepository;

    private final PublishSubject<RxTask<SimpleResult>> mCaptchaTask;

    private final BehaviorSubject<State> mCaptchaState;

    private final BehaviorSubject<SimpleResult> mCaptchaResult;

    /**
     * An absolute elapsedRealtime value, not a duration, so a late subscriber can compute the
     * remaining time.
     */
    private final BehaviorSubject<Long> mCountDownTargetMillis;

    private final PublishSubject<RxTask<AuthToken>> mSignUpTask;

    private final BehaviorSubject<State> mSignUpState;

    private final BehaviorSubject<AuthToken> mSignUpResult;

    /**
     * A PublishSubject, unlike the others, so an error is delivered once and is not replayed to a
     * new subscriber.
     */
    private final PublishSubject<Throwable> mToastMessage;

    public SignUpViewModel(@NonNull AccountsRepository repository) {
        mCaptchaTask = PublishSubject.create();
        mCaptchaState = BehaviorSubject.create();
        mCaptchaResult = BehaviorSubject.create();
        mCountDownTargetMillis = BehaviorSubject.create();

        mSignUpTask = PublishSubject.create();
        mSignUpState = BehaviorSubject.create();
        mSignUpResult = BehaviorSubject.create();

        mToastMessage = PublishSubject.create();

        mRepository = repository;

        // Registration comes after every subject exists, since the pipelines subscribe to and feed
        // them.
        registerCaptchaTask();
        registerSignUpTask();
    }

    private void registerCaptchaTask() {
        mCaptchaTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mCaptchaResult::onNext, Functions.emptyConsumer());

        mCaptchaTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mCaptchaState);

        // A successful state yields a countdown target, e.g. elapsedRealtime 1,000,000 gives
        // 1,060,000; an error state passes its cause to mToastMessage.
        mCaptchaState.as(AutoDispose.autoDisposable(this))
                .subscribe(state -> {
                    if (state.isSuccess()) {
                        mCountDownTargetMillis.onNext(CountDownTask.elapsedRealtime() + 60_000L);
                    } else if (state.hasError()) {
                        mToastMessage.onNext(state.getErrorCause());
                    }
                });
    }

    private void registerSignUpTask() {
        mSignUpTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mSignUpResult::onNext, Functions.emptyConsumer());

        mSignUpTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mSignUpState);

        // Only error states are forwarded; success is signalled through mSignUpResult.
        mSignUpState.filter(State::hasError)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
    }

    /**
     * Each call replaces the current task in the pipelines; the screen observes the outcome
     * through getCaptchaState.
     */
    public void captcha(String phoneNumber) {
        mCaptchaTask.onNext(mRepository.requestCaptchaForRegister(phoneNumber));
    }

    public void signUp(String phoneNumber,
                       String password,
                       String verificationCode,
                       String studentCode,
                       String studentName) {
        mSignUpTask.onNext(mRepository.signUp(phoneNumber, password, verificationCode, studentCode, studentName));
    }

    public Observable<State> getCaptchaState() {
        // hide returns a read-only Observable so callers cannot push values into the subject.
        return mCaptchaState.hide();
    }

    public Observable<SimpleResult> getCaptchaResult() {
        return mCaptchaResult.hide();
    }

    public Observable<Long> getCountDownTargetMillis() {
        return mCountDownTargetMillis.hide();
    }

    public Observable<State> getSignUpState() {
        return mSignUpState.hide();
    }

    public Observable<AuthToken> getSignUpResult() {
        return mSignUpResult.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    /**
     * Used by the activity's ViewModelProvider factory to supply the repository built from the
     * given context.
     */
    public static SignUpViewModel create(Context ctx) {
        return new SignUpViewModel(AccountsRepository.create(ctx));
    }
}
