/*
 * Loads the project list through ProjectsRepository and republishes it as state and result
 * streams. Each list() call pushes the repository's RxTask into mTask, whose result and state feed
 * two BehaviorSubjects, so a new subscriber gets the latest value at once; error states passing
 * the authorization check also become toast messages.
 */
package cn.belrimex.app4parents.ui.project;

import android.content.Context;

import cn.belrimex.app4parents.model.project.Project;
import cn.belrimex.app4parents.repository.ProjectsRepository;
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

public class ProjectChooserViewModel extends AutoDisposeViewModel {
    /**
     * A PublishSubject drops tasks emitted before subscribing, so registerTask runs in the
     * constructor before any list() call.
     */
    private final PublishSubject<RxTask<List<Project>>> mTask = PublishSubject.create();

    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<List<Project>> mResult = BehaviorSubject.create();
    private final PublishSubject<Throwable> mToastMessage = PublishSubject.create();

    private final ProjectsRepository mRepository;

    public ProjectChooserViewModel(ProjectsRepository repository) {
        mRepository = repository;
        registerTask();
    }

    private void registerTask() {
        mTask.map(t -> t.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);
        mTask.map(t -> t.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);
        // Only error states passing AuthenticationUtils.checkAuthorized become toast messages; all
        // states still reach getState.
        mState.filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(s -> mToastMessage.onNext(s.getErrorCause()));
    }

    public void list() {
        mTask.onNext(mRepository.list());
    }

    public void retrySyncFromRemote() {
        State state = mState.getValue();
        // A null state means no task has emitted yet, so a retry starts a load; while one is
        // running, the retry is dropped and no second task starts.
        if (state != null && state.isRunning()) {
            return;
        }
        list();
    }

    public Observable<State> getState() {
        // hide() gives callers a stream they can only observe, not push into.
        return mState.hide();
    }

    public Observable<List<Project>> getProjects() {
        return mResult.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    public static ProjectChooserViewModel create(Context context) {
        return new ProjectChooserViewModel(ProjectsRepository.create(context));
    }
}
