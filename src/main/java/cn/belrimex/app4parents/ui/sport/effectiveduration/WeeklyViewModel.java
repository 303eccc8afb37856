/*
 * Turns a student id and a week start date into repository queries, and exposes each query's
 * loading state and its result. Student id, week start and a retry trigger are merged with
 * combineLatest, and every emission asks the repository for a new weekly task. The task is split
 * into a state stream and a result stream, and the result is mapped into a spec bundle with the
 * provider factory. Both outputs are BehaviorSubjects, so a view that subscribes late still gets
 * the latest value.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationWeekly;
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

public class WeeklyViewModel
    extends AutoDisposeViewModel
{
    private final ExerciseDataRepository mRepository;

    // Inputs
    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mWeekStartDate = BehaviorSubject.create();
    /**
     * Its value is ignored; each emission only re-runs the query for the current student and week.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();

    // Task
    private final PublishSubject<RxTask<EffectiveDurationWeekly>>
        mTask = PublishSubject.create();

    // Task side effect
    private final BehaviorSubject<State> mState = BehaviorSubject.create();

    // Outputs
    private final BehaviorSubject<EffectiveDurationSpecBundle> mResult = BehaviorSubject.create();

    public WeeklyViewModel(ExerciseDataRepository repository, ProviderFactory factory)
    {
        mRepository = repository;
        registerTask(factory);
    }

    private void registerTask(ProviderFactory factory)
    {
        // Nothing is emitted until student id, week start and trigger each have a value. Equal
        // repeated ids or dates are dropped, but every trigger emission builds a new task, even
        // with unchanged inputs.
        Observable.combineLatest(
            mStudentId.distinctUntilChanged(),
            mWeekStartDate.distinctUntilChanged(),
            mTaskTrigger,
            (studentId, date, trigger) -> {
                //noinspection UnnecessaryLocalVariable
                RxTask<EffectiveDurationWeekly> result = mRepository.showEffectiveDurationWeekly(
                    studentId,
                    date
                );
                return result;
            }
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
        // anyone subscribes; without it combineLatest would never get its trigger.
        mTaskTrigger.onNext(true);
    }

    public WeeklyViewModel setStudentId(String studentId)
    {
        mStudentId.onNext(studentId);
        return this;
    }

    public void showWeekly(Date weekStartDate)
    {
        mWeekStartDate.onNext(weekStartDate);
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

    public Observable<Date> getWeekStartDate()
    {
        // hide() hands out a plain Observable, so callers cannot push values into the subject.
        return mWeekStartDate.hide();
    }

    public Observable<State> getState()
    {
        return mState.hide();
    }

    public Observable<EffectiveDurationSpecBundle> getResult()
    {
        return mResult.hide();
    }

    public static WeeklyViewModel create(Context context)
    {
        return new WeeklyViewModel(ExerciseDataRepository.create(context), ProviderFactory.get(context));
    }
}
