/*
 * Holds the inputs and outputs of the daily steps query and reruns it when the student, the date
 * or a retry trigger changes. setStudentId, showDaily and retrySyncFromRemote feed the inputs;
 * registerTask combines them into repository tasks and splits each task into a loading state and a
 * StepsSpecBundle. Both outputs replay their latest value, so a fragment that subscribes late
 * still gets the current state and rows.
 */
package cn.belrimex.app4parents.ui.sport.steps;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.steps.StepsDaily;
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

public class DailyViewModel extends AutoDisposeViewModel {

    private final ExerciseDataRepository mRepository;

    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mDate = BehaviorSubject.create();
    /**
     * A publish subject: a trigger counts only if combineLatest is already subscribed, which is
     * why registerTask emits the first one after wiring.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    private final PublishSubject<RxTask<StepsDaily>> mTask = PublishSubject.create();
    /**
     * Replaying outputs; retrySyncFromRemote also reads the current state from mState.
     */
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<StepsSpecBundle> mResult = BehaviorSubject.create();

    public DailyViewModel(ExerciseDataRepository repository, ProviderFactory providerFactory) {
        mRepository = repository;
        // Wires all streams in the constructor, before any caller can push a student or date.
        registerTask(providerFactory);
    }

    private void registerTask(ProviderFactory providerFactory) {
        // combineLatest emits nothing until all three inputs have a value, and it keeps the
        // initial trigger, so the first task starts once both setStudentId and showDaily have been
        // called. After that each new student, new date or trigger builds a new task.
        Observable.combineLatest(
                mStudentId.distinctUntilChanged(),
                mDate.distinctUntilChanged(),
                mTaskTrigger,
                (studentId, date, trigger) -> mRepository.showStepsDaily(studentId, date)
        )
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        // Each task's result passes through RxUtils.disposeOnChanged and is then turned into a
        // StepsSpecBundle using the provider factory.
        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .map(result -> StepsSpecBundle.from(result, providerFactory))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        // The task's state takes the same path into mState.
        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // trigger task
        mTaskTrigger.onNext(true);
    }

    public DailyViewModel setStudentId(String studentId) {
        mStudentId.onNext(studentId);
        return this;
    }

    /**
     * Repeating the current date is dropped by distinctUntilChanged in registerTask, so the
     * fragment can echo dates back without rerunning the query.
     */
    public void showDaily(Date date) {
        mDate.onNext(date);
    }

    /**
     * Re-emitting the trigger makes combineLatest build a fresh task for the current student and
     * date. It is skipped while the last state is running and allowed when no state exists yet.
     */
    public void retrySyncFromRemote() {
        State state = mState.getValue();
        if (state == null || !state.isRunning()) {
            mTaskTrigger.onNext(true);
        }
    }

    /**
     * hide gives callers read-only streams, so only this class can emit into the subjects.
     */
    public Observable<Date> getDate() { return mDate.hide(); }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<StepsSpecBundle> getResult() {
        return mResult.hide();
    }

    /**
     * Builds the view model with a repository and provider factory taken from the context.
     */
    static public DailyViewModel create(Context context) {
        return new DailyViewModel(ExerciseDataRepository.create(context), ProviderFactory.get(context));
    }
}
