/*
 * Runs feedback submissions through ApplicationRepository as RxTask objects and exposes their
 * outcome as streams. Each feedback call pushes a task into mTask, and the constructor wiring
 * splits it into result and state streams. Results are forwarded to the success stream. Error
 * states that pass checkAuthorized are turned into their causes on the error stream. All
 * subscriptions are tied to this view model through autoDisposable.
 */
package cn.belrimex.app4parents.ui.feedback;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.repository.ApplicationRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;

import static cn.belrimex.app4parents.util.AuthenticationUtils.checkAuthorized;
import static com.uber.autodispose.AutoDispose.autoDisposable;
import static me.galrara.utils.rxjava2.RxUtils.disposeOnChanged;

public class FeedbackViewModel extends AutoDisposeViewModel {
    private final ApplicationRepository mRepository;

    /**
     * Carries each submitted task. Because it is a PublishSubject, only subscribers attached in
     * registerTask see it.
     */
    private final PublishSubject<RxTask<SimpleResult>> mTask = PublishSubject.create();

    /**
     * Replays the latest state to new subscribers, so a recreated activity sees the current
     * progress.
     */
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<SimpleResult> mResult = BehaviorSubject.create();

    /**
     * Toast streams are PublishSubjects, so each event reaches only the observers that are present
     * when it fires.
     */
    private final PublishSubject<SimpleResult> mResultToast = PublishSubject.create();
    private final PublishSubject<Throwable> mErrorToast = PublishSubject.create();

    public FeedbackViewModel(ApplicationRepository repository) {
        mRepository = repository;

        registerTask(repository);
    }

    /**
     * This runs from the constructor, so the pipelines exist before any feedback call pushes a
     * task. Each task's result and state pass through disposeOnChanged before they feed mResult
     * and mState.
     */
    private void registerTask(ApplicationRepository repository) {
        mTask.map(task -> task.result)
                .compose(disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mState);

        mResult.as(autoDisposable(this))
                .subscribe(mResultToast);

        // Only states whose hasError is true and that pass checkAuthorized become error toasts,
        // carrying the state's error cause.
        mState.filter(State::hasError)
                .filter(checkAuthorized())
                .as(autoDisposable(this))
                .subscribe(state -> mErrorToast.onNext(state.getErrorCause()));
    }

    public void feedback(String content) {
        RxTask<SimpleResult> task = mRepository.feedback(content);
        mTask.onNext(task);
    }

    /**
     * The hide() wrappers stop callers from casting back to the subject and pushing values.
     */
    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<SimpleResult> getResult() {
        return mResult.hide();
    }

    public Observable<SimpleResult> getSuccessToast() {
        return mResultToast.hide();
    }

    public Observable<Throwable> getErrorToast() {
        return mErrorToast.hide();
    }

    /**
     * Builds the view model with a repository from the given context; FeedbackActivity's factory
     * calls this.
     */
    public static FeedbackViewModel create(Context context) {
        return new FeedbackViewModel(ApplicationRepository.create(context));
    }
}
