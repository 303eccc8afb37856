/*
 * Turns a user id and submitted code and name pairs into repository watch tasks, and exposes each
 * task's state, result and errors as observables. setUserId must be called before watch:
 * combineLatest emits nothing until both inputs have a value, and the publish subjects keep no
 * earlier values. Every internal subscription is tied to the view model's own lifetime.
 */
package cn.belrimex.app4parents.ui.watchlist;

import android.content.Context;

import cn.belrimex.app4parents.model.common.Value2Holder;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.repository.UsersRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

import static com.uber.autodispose.AutoDispose.autoDisposable;

public class WatchStudentViewModel extends AutoDisposeViewModel {
    private final PublishSubject<String> mUserId;
    private final PublishSubject<Value2Holder> mWatchParams;
    private final PublishSubject<RxTask<Student>> mTask;
    /**
     * State and result are behavior subjects, so each new subscriber gets the latest value at
     * once; errors go through a publish subject and reach only current subscribers.
     */
    private final BehaviorSubject<State> mState;
    private final BehaviorSubject<Student> mResult;
    private final PublishSubject<Throwable> mToastMessage;

    private final UsersRepository mRepository;

    public WatchStudentViewModel(UsersRepository repository) {
        mUserId = PublishSubject.create();
        mWatchParams = PublishSubject.create();
        mTask = PublishSubject.create();
        mState = BehaviorSubject.create();
        mResult = BehaviorSubject.create();
        mToastMessage = PublishSubject.create();

        mRepository = repository;

        registerTask();
    }

    private void registerTask() {
        // Each watch call after a user id is set creates one repository task. A different user id
        // reruns the latest params, and a repeat of the same id is dropped by
        // distinctUntilChanged.
        Observable.combineLatest(mUserId.distinctUntilChanged(), mWatchParams,
                (userId, watchParams) -> mRepository.watchStudent(userId,
                        (String) watchParams.value1, (String) watchParams.value2))
                .as(autoDisposable(this))
                .subscribe(mTask);

        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mState);

        // Only errors that pass the AuthenticationUtils check are forwarded as messages.
        mState.filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(autoDisposable(this))
                .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
    }

    public void setUserId(String userId) {
        mUserId.onNext(userId);
    }

    public void watch(String studentCode, String name) {
        mWatchParams.onNext(Value2Holder.create(studentCode, name));
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<Student> getResult() {
        return mResult.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    public static WatchStudentViewModel create(Context context) {
        return new WatchStudentViewModel(UsersRepository.create(context));
    }
}
