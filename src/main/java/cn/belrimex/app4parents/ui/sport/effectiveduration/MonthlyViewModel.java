/*
 * Turns a student id and a month into repository queries, and exposes each query's loading state
 * and its result. Student id, month and a retry trigger are merged with combineLatest, and every
 * emission creates a new repository task. Each task is split into a state stream and a result
 * stream, and the result is mapped through EffectiveDurationSpecBundle.from. Both outputs are
 * BehaviorSubjects, so late subscribers still get the latest value.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationMonthly;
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

public class MonthlyViewModel
    extends AutoDisposeViewModel
{
    private final ExerciseDataRepository mRepository;

    // Inputs
    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mDate = BehaviorSubject.create();
    /**
     * Its value is ignored; each emission only re-runs the query for the current student and
     * month.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();

    // Task
    private final PublishSubject<RxTask<EffectiveDurationMonthly>> mTask = PublishSubject.create();

    // Task side effect
    private final BehaviorSubject<State> mState = BehaviorSubject.create();

    // Outputs
    private final BehaviorSubject<EffectiveDurationSpecBundle> mResult = BehaviorSubject.create();

    public MonthlyViewModel(ExerciseDataRepository repository, ProviderFactory factory)
    {
        mRepository = repository;
        registerTask(factory);
    }

    private void registerTask(ProviderFactory factory)
    {
        // Nothing is emitted until all three sources have a value. The trigger fires at the end of
        // this method, so the first task is built once a student id and a date have both arrived.
        // Repeated equal ids or dates are dropped, but every trigger emission builds a new task.
        Observable.combineLatest(
            mStudentId.distinctUntilChanged(),
            mDate.distinctUntilChanged(),
            mTaskTrigger,
            (studentId, date, trigger) -> mRepository.showEffectiveDurationMonthly(studentId, date)
        )
            .as(AutoDispose.autoDisposable(this))
            .subscribe(mTask);

        mTask
            .map(task -> task.result)
            .compose(RxUtils.disposeOnChanged())
            .map(result -> EffectiveDurationSpecBundle.from(result, factory))
            .as(AutoDispose.autoDisposable(this))
            .subscribe(mResult);

        mTask
            .map(task -> task.state)
            .compose(RxUtils.disposeOnChanged())
            .as(AutoDispose.autoDisposable(this))
            .subscribe(mState);

        // Must follow the subscriptions above, because a PublishSubject drops values sent before
        // anyone subscribes; without this no query would ever start.
        mTaskTrigger.onNext(true);
    }

    public MonthlyViewModel setStudentId(String studentId)
    {
        mStudentId.onNext(studentId);
        return this;
    }

    public void showYearMonth(Date yearMonth)
    {
        mDate.onNext(yearMonth);
    }

    public void retrySyncFromRemote()
    {
        State state = mState.getValue();
        // A retry is skipped while a task is running; before any task exists the state is null,
        // and the retry goes through.
        if (state == null || !state.isRunning()) {
            mTaskTrigger.onNext(true);
        }
    }

    public Observable<Date> getYearMonth()
    {
        // hide() hands out a plain Observable, so callers cannot push values into the subject.
        return mDate.hide();
    }

    public Observable<State> getState()
    {
        return mState.hide();
    }

    public Observable<EffectiveDurationSpecBundle> getResult()
    {
        return mResult.hide();
    }

    public static MonthlyViewModel create(Context context)
    {
        return new MonthlyViewModel(ExerciseDataRepository.create(context), ProviderFactory.get(context));
    }
}
