/*
 * Runs sign-in requests and exposes their progress to the screen. signIn pushes the repository's
 * RxTask into mSignInTask. Constructor pipelines split each task into a result stream and a state
 * stream, and turn each errored state into a Throwable on a separate one-shot stream. These
 * pipelines are subscribed before signIn can be called, so no task is missed.
 */
package cn.belrimex.app4parents.ui.account;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.repository.AccountsRepository;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

/**
 * Holds the sign-in pipeline: each request is split into its state and its result, and a failed
 * state becomes a one-shot message.
 */
public class SignInViewModel extends AutoDisposeViewModel {

    private final AccountsRepository mRepository;

    private final PublishSubject<RxTask<AuthToken>> mSignInTask = PublishSubject.create();

    /**
     * A BehaviorSubject replays the latest state to a new subscriber, such as a recreated
     * activity.
     */
    private final BehaviorSubject<State> mSignInState = BehaviorSubject.create();

    private final BehaviorSubject<AuthToken> mSignInResult = BehaviorSubject.create();

    /**
     * A PublishSubject, so each error reaches only the subscribers present when it happens and is
     * never replayed.
     */
    private final PublishSubject<Throwable> mToastMessage = PublishSubject.create();

    public SignInViewModel(@NonNull AccountsRepository repository) {
        mRepository = repository;

        mSignInTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mSignInResult);

        mSignInTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mSignInState);

        // This subscription is made once, so each errored state emitted into mSignInState gives
        // exactly one message.
        mSignInState.filter(State::hasError)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
    }

    /**
     * The password goes to the repository as typed; the repository sends its MD5.
     */
    public void signIn(String phoneNumber, String password) {
        mSignInTask.onNext(mRepository.signIn(phoneNumber, password));
    }

    /**
     * hide() keeps callers from pushing values into the subject.
     */
    public Observable<State> getSignInState() {
        return mSignInState.hide();
    }

    public Observable<AuthToken> getSignInResult() {
        return mSignInResult.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    public static SignInViewModel create(Context ctx) {
        return new SignInViewModel(AccountsRepository.create(ctx));
    }
}
