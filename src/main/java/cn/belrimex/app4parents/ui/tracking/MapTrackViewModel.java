/*
 * Loads the map track header for one student and re-runs the request on demand. Once both the
 * student id and the trigger subject have a value, a new RxTask is requested from the repository
 * each time either of them emits. The task's result and state are republished through
 * BehaviorSubjects, which replay the latest value to new subscribers.
 */
package cn.belrimex.app4parents.ui.tracking;

import android.content.Context;

import cn.belrimex.app4parents.model.map.MapTrack;
import cn.belrimex.app4parents.repository.LocationTrackingRepository;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class MapTrackViewModel extends AutoDisposeViewModel {

    private final PublishSubject<String> mStudentId = PublishSubject.create();
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();

    private final PublishSubject<RxTask<MapTrack>> mTask = PublishSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<MapTrack> mResult = BehaviorSubject.create();

    private final LocationTrackingRepository mRepository;

    public MapTrackViewModel(LocationTrackingRepository repository) {
        mRepository = repository;

        registerTask(repository);
    }

    private void registerTask(LocationTrackingRepository repository) {
        // There is no distinctUntilChanged here, so pushing the same student id again or any
        // trigger value starts a fresh task; the Boolean itself is ignored.
        Observable.combineLatest(
                mStudentId,
                mTaskTrigger,
                (studentId, trigger) -> repository.showMapTrackHeader(studentId))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        mTask.map(it -> it.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        mTask.map(it -> it.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Emitted last, after combineLatest has subscribed, because a PublishSubject drops values
        // sent before anyone listens; this primes the trigger so that the first setStudentId
        // starts loading at once.
        mTaskTrigger.onNext(Boolean.TRUE);
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    public void refresh() {
        // The request is skipped while the current task is still running, so repeated refresh
        // calls don't stack requests; with no state yet it still fires.
        State state = mState.getValue();
        if (state != null && state.isRunning()) {
            return;
        }

        mTaskTrigger.onNext(Boolean.TRUE);
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<MapTrack> getResult() {
        return mResult.hide();
    }

    public static MapTrackViewModel create(Context context) {
        return new MapTrackViewModel(LocationTrackingRepository.create(context));
    }
}
