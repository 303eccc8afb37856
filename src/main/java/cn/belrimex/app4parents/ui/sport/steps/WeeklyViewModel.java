/*
 * Runs the load pipeline for a student's weekly steps. It combines the student id, the week start
 * and a retry trigger. Once all three have a value, any new emission starts a repository task for
 * that week and pushes it to mTask. mTask splits into two streams: the task result becomes a
 * StepsSpecBundle and the task state is kept separately. Each is held in a BehaviorSubject, so a
 * late subscriber gets the latest value.
 */
package cn.belrimex.app4parents.ui.sport.steps;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.steps.StepsWeekly;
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

    private final ExerciseDataRepository mRepository;

    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mWeekStartDate = BehaviorSubject.create();
    /**
     * Carries no data. Each emission only re-runs the combine, so the latest student and week are
     * fetched again.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    private final PublishSubject<RxTask<StepsWeekly>> mTask = PublishSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<StepsSpecBundle> mResult = BehaviorSubject.create();


    public WeeklyViewModel(ExerciseDataRepository repository, ProviderFactory providerFactory) {
        mRepository = repository;

        registerTask(providerFactory);
    }

    private void registerTask(ProviderFactory factory) {
        Observable.combineLatest(
                mStudentId.distinctUntilChanged(),
                mWeekStartDate.distinctUntilChanged(),
                mTaskTrigger,
                (studentId, weekStartDate, trigger) -> mRepository.showStepsWeekly(studentId, weekStartDate)
                )
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        // Each task result becomes a spec bundle, using the factory captured at construction.
        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .map(weekly -> StepsSpecBundle.from(weekly, factory))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Fired after combineLatest has subscribed, because a PublishSubject keeps no value for
        // later subscribers. This first value primes the combine, so the first load starts as soon
        // as both student and week are set.
        mTaskTrigger.onNext(true);
    }

    public WeeklyViewModel setStudentId(String studentId) {
        mStudentId.onNext(studentId);
        return this;
    }

    public void showWeekly(Date startDate) {
        mWeekStartDate.onNext(startDate);
    }

    /**
     * A retry is dropped while the current task reports running, so taps during a load don't start
     * parallel tasks.
     */
    public void retrySyncFromRemote() {
        State state = mState.getValue();
        if (state != null && state.isRunning()) {
            return;
        }

        mTaskTrigger.onNext(true);
    }

    public Observable<Date> getWeekStartDate() {
        // hide() keeps callers from casting back to the subject and pushing values.
        return mWeekStartDate.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<StepsSpecBundle> getResult() {
        return mResult.hide();
    }

    public static WeeklyViewModel create(Context context) {
        return new WeeklyViewModel(
                ExerciseDataRepository.create(context),
                ProviderFactory.get(context));
    }
}
