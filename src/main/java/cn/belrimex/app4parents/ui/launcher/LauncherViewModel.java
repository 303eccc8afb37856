/*
 * Loads a user's student watchlist for the launcher and exposes its progress. Each showWatchlist
 * call pushes a repository task into mWatchlistTask. Two subscriptions made in the constructor
 * split that task into a result stream and a state stream. Error states that pass the
 * authorization check are also forwarded as messages. All subscriptions are tied to this view
 * model's lifetime.
 */
package cn.belrimex.app4parents.ui.launcher;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.repository.UsersRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class LauncherViewModel extends AutoDisposeViewModel {

    /**
     * Every showWatchlist call emits one task here. disposeOnChanged is applied to both the result
     * stream and the state stream built from it.
     */
    private final PublishSubject<RxTask<List<Student>>> mWatchlistTask = PublishSubject.create();
    /**
     * BehaviorSubjects replay the latest state and watchlist, so a recreated activity that
     * subscribes again gets the current values without a new request.
     */
    private final BehaviorSubject<State> mWatchlistState = BehaviorSubject.create();
    private final BehaviorSubject<List<Student>> mWatchlist = BehaviorSubject.create();

    private final PublishSubject<Throwable> mToastMessage = PublishSubject.create();

    private final UsersRepository mRepository;

    public LauncherViewModel(UsersRepository repository) {
        mRepository = repository;
        registerWatchlistTask();
    }

    private void registerWatchlistTask() {
        mWatchlistTask.map(it -> it.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mWatchlist);

        mWatchlistTask.map(it -> it.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mWatchlistState);

        // Only error states that checkAuthorized lets through are forwarded, as their cause, to
        // mToastMessage.
        mWatchlistState.filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(it -> mToastMessage.onNext(it.getErrorCause()));
    }

    public void showWatchlist(@NonNull String userId) {
        // Each call starts a new repository request; calling it twice sends two tasks down the
        // same streams.
        mWatchlistTask.onNext(mRepository.showWatchlist(userId));
    }

    public Observable<State> getWatchlistState() {
        // hide() returns a read-only view, so observers cannot push values into the subject.
        return mWatchlistState.hide();
    }

    public Observable<List<Student>> getWatchlist() {
        return mWatchlist.hide();
    }

    public static LauncherViewModel create(Context context) {
        // Builds the repository from the given context. LauncherActivity's factory uses this to
        // make its instance.
        UsersRepository repository = UsersRepository.create(context);
        return new LauncherViewModel(repository);
    }
}
