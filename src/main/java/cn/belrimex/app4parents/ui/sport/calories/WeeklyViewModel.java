/*
 * Loads one student's weekly calorie data for a given week start and exposes it as a loading state
 * and a CaloriesSpecBundle. The student id, week start and a trigger feed combineLatest, which
 * asks the repository for a new task. Each task is split into state and result streams kept in
 * behaviour subjects, so late subscribers such as a recreated fragment get the latest values.
 * Nothing is requested until both the id and the week start have been set.
 */
package cn.belrimex.app4parents.ui.sport.calories;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.calories.CaloriesWeekly;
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

public class WeeklyViewModel extends AutoDisposeViewModel {

    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mWeekStartDate = BehaviorSubject.create();
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();

    /**
     * Tasks go only to the two subscriptions made in registerTask, and both exist before the first
     * task can be emitted.
     */
    private final PublishSubject<RxTask<CaloriesWeekly>> mTask = PublishSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<CaloriesSpecBundle> mResult = BehaviorSubject.create();

    private final ExerciseDataRepository mRepository;

    public WeeklyViewModel(ExerciseDataRepository repository, ProviderFactory providerFactory) {
        mRepository = repository;

        registerTask(providerFactory);
    }

    private void registerTask(ProviderFactory providerFactory) {
        // The trigger fired at the end of registerTask is held as the latest value. The first
        // request therefore runs as soon as setStudentId and showWeekly have each been called.
        // Later triggers rerun the request for the same id and week.
        Observable.combineLatest(mStudentId.distinctUntilChanged(), mWeekStartDate.distinctUntilChanged(), mTaskTrigger,
                (studentId, weekStartDate, trigger) -> mRepository.showCaloriesWeekly(studentId, weekStartDate))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .map(weekly -> CaloriesSpecBundle.from(weekly, providerFactory))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Start the first request.
        mTaskTrigger.onNext(true);
    }

    public WeeklyViewModel setStudentId(String studentId) {
        mStudentId.onNext(studentId);
        return this;
    }

    public void showWeekly(Date weekStartDate) {
        mWeekStartDate.onNext(weekStartDate);
    }

    /**
     * While the latest state says a task is running, this returns without a new trigger, so
     * repeated error-button taps do not stack requests.
     */
    public void retrySyncFromRemote() {
        State state = mState.getValue();
        if (state != null && state.isRunning()) {
            return;
        }

        mTaskTrigger.onNext(true);
    }

    public Observable<Date> getWeekStartDate() {
        return mWeekStartDate.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<CaloriesSpecBundle> getResult() {
        return mResult.hide();
    }

    public static WeeklyViewModel create(Context context) {
        return new WeeklyViewModel(ExerciseDataRepository.create(context), ProviderFactory.get(context));
    }
}
