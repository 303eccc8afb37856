/*
 * Holds the inputs and outputs of the monthly steps query and reruns it when the student, the
 * month or a retry trigger changes. setStudentId, showYearMonth and retrySyncFromRemote feed the
 * inputs; registerTask combines them into repository tasks and splits each one into a loading
 * state and a StepsSpecBundle. Both outputs replay their latest value for late subscribers.
 */
package cn.belrimex.app4parents.ui.sport.steps;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.steps.StepsMonthly;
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

public class MonthlyViewModel extends AutoDisposeViewModel {

    private final ExerciseDataRepository mRepository;

    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mYearMonth = BehaviorSubject.create();
    /**
     * A publish subject, so a trigger counts only after combineLatest is subscribed; registerTask
     * emits the first one after wiring for that reason.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    private final PublishSubject<RxTask<StepsMonthly>> mTask = PublishSubject.create();
    /**
     * Replaying outputs; retrySyncFromRemote reads the current state from mState.
     */
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<StepsSpecBundle> mResult = BehaviorSubject.create();

    public MonthlyViewModel(ExerciseDataRepository repository, ProviderFactory providerFactory) {
        mRepository = repository;
        // All streams are wired here, before any student or month can arrive.
        registerTask(providerFactory);
    }

    private void registerTask(ProviderFactory providerFactory) {
        // Nothing is emitted until student, month and trigger all have a value, and the initial
        // trigger is kept, so the first task starts once both setters have been called; later,
        // each new student, new month or trigger builds a new task.
        Observable.combineLatest(
                mStudentId.distinctUntilChanged(),
                mYearMonth.distinctUntilChanged(),
                mTaskTrigger,
                (studentId, yearMonth, trigger) -> mRepository.showStepsMonthly(studentId, yearMonth)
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

    public MonthlyViewModel setStudentId(String studentId) {
        mStudentId.onNext(studentId);
        return this;
    }

    /**
     * A repeated month is dropped by distinctUntilChanged in registerTask, so echoes from the
     * fragment do not rerun the query.
     */
    public void showYearMonth(Date yearMonth) {
        mYearMonth.onNext(yearMonth);
    }

    /**
     * Re-emitting the trigger rebuilds the task for the current student and month; skipped while
     * the last state is running, allowed when there is no state yet.
     */
    public void retrySyncFromRemote() {
        State state = mState.getValue();
        if (state == null || !state.isRunning()) {
            mTaskTrigger.onNext(true);
        }
    }

    /**
     * hide hands out read-only streams, so only this class emits.
     */
    public Observable<Date> getYearMonth() {
        return mYearMonth.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<StepsSpecBundle> getResult() {
        return mResult.hide();
    }

    /**
     * Builds the view model with a repository and provider factory taken from the context.
     */
    static public MonthlyViewModel create(Context context) {
        return new MonthlyViewModel(ExerciseDataRepository.create(context), ProviderFactory.get(context));
    }
}
