/*
 * Loads one student's effective-exercise data for one day and exposes it as a date stream, a
 * loading-state stream and a stream of row-spec bundles. A load starts when the student id or the
 * date changes to a distinct value, or when the trigger fires. Each load yields an RxTask whose
 * result and state streams feed the two output subjects. Nothing loads until both a student id and
 * a date have been set.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationDaily;
import cn.belrimex.app4parents.repository.ExerciseDataRepository;
import cn.belrimex.app4parents.util.ProviderFactory;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

/**
 * 有效运动数据 ViewModel
 *
 * @see DailyFragment
 */
public class DailyViewModel extends AutoDisposeViewModel {

    private final ExerciseDataRepository mRepository;
    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mDate = BehaviorSubject.create();
    /**
     * This is a PublishSubject, and combineLatest keeps its last value. The seed sent in
     * registerTask therefore counts once the student and date arrive, and each later trigger
     * re-runs the same student and date.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    /**
     * Shared by the result and state pipelines. Both subscribe in registerTask before any task can
     * be emitted, because a PublishSubject drops items sent while it has no subscriber.
     */
    private final PublishSubject<RxTask<EffectiveDurationDaily>> mTask = PublishSubject.create();
    /**
     * Behavior subjects keep their last value. retrySyncFromRemote reads the current state from
     * here, and a newly bound fragment view gets the last state and bundle at once.
     */
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<EffectiveDurationSpecBundle> mResult = BehaviorSubject.create();

    public DailyViewModel(ExerciseDataRepository repository, ProviderFactory providerFactory) {
        mRepository = repository;
        registerTask(providerFactory);
    }

    private void registerTask(ProviderFactory providerFactory) {
        Observable
                .combineLatest(
                        mStudentId.distinctUntilChanged(),
                        mDate.distinctUntilChanged(),
                        mTaskTrigger,
                        (studentId, date, trigger) -> mRepository.showEffectiveDurationDaily(
                                studentId,
                                date
                        )
                )
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        // Each task's result stream goes through RxUtils.disposeOnChanged. The day's data that
        // comes out is turned into row specs using the ProviderFactory given to the constructor.
        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .map(d -> EffectiveDurationSpecBundle.from(d, providerFactory))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Seeds the trigger, so the first student id and date start a load as soon as both have
        // arrived, without needing a retry.
        mTaskTrigger.onNext(true);
    }

    public DailyViewModel setStudentId(final String studentId) {
        mStudentId.onNext(studentId);
        return this;
    }

    public void showDaily(Date date) {
        mDate.onNext(date);
    }

    /**
     * Does nothing while the current state reports isRunning, so repeated taps do not start
     * overlapping loads. A null state means no load has reported yet, and a retry is allowed.
     */
    public void retrySyncFromRemote() {
        State state = mState.getValue();
        if (state == null || !state.isRunning()) {
            mTaskTrigger.onNext(true);
        }
    }

    public Observable<Date> getDate() {
        return mDate.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<EffectiveDurationSpecBundle> getResult() {
        return mResult.hide();
    }

    public static DailyViewModel create(Context context) {
        return new DailyViewModel(
                ExerciseDataRepository.create(context),
                ProviderFactory.get(context)
        );
    }
}
