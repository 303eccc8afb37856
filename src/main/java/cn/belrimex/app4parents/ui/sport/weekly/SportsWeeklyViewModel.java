/*
 * Loads the weekly exercise report for a chosen student and week, and exposes the built specs and
 * the loading state as observables. Student id, week start date and a trigger are combined. Each
 * combined emission asks the repository for an RxTask and pushes it into mTask, which splits into
 * results mapped by SportsWeeklySpecsFactory and into state. No request starts until both a
 * student id and a week start date have been supplied.
 */
package cn.belrimex.app4parents.ui.sport.weekly;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.repository.ExerciseDataRepository;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.ObjectsCompat;
import me.galrara.utils.rxjava2.RxUtils;

public class SportsWeeklyViewModel extends AutoDisposeViewModel {

    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mWeekStartDate = BehaviorSubject.create();

    /**
     * The trigger forces a reload with the latest id and date. It must be subscribed inside
     * combineLatest before the first emission, because a PublishSubject does not replay.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    private final PublishSubject<RxTask<ExerciseWeekly>> mTask = PublishSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<SportsWeeklySpecs> mResult = BehaviorSubject.create();

    private final ExerciseDataRepository mRepository;
    private final SportsWeeklySpecsFactory mSpecsFactory;

    public SportsWeeklyViewModel(ExerciseDataRepository repository,
                                 SportsWeeklySpecsFactory specsFactory) {
        mRepository = repository;
        mSpecsFactory = specsFactory;
        registerTask();
    }

    private void registerTask() {
        // combineLatest emits only after all three sources have emitted once. distinctUntilChanged
        // stops a repeated id or date from reloading, but every trigger emission reloads.
        Observable.combineLatest(
                mStudentId.distinctUntilChanged(),
                mWeekStartDate.distinctUntilChanged(),
                mTaskTrigger,
                (studentId, weekStartDate, trigger) ->
                        mRepository.showExerciseWeekly(studentId, weekStartDate))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .map(mSpecsFactory::createSpecs)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Fired after the subscriptions so the first load runs as soon as an id and a date arrive,
        // without an explicit retry.
        mTaskTrigger.onNext(true);
    }

    public SportsWeeklyViewModel setStudentId(String studentId) {
        mStudentId.onNext(studentId);
        return this;
    }

    /**
     * Returns true, and reloads, only when the date differs from the current one. The comparison
     * handles null.
     */
    public boolean showWeekly(Date weekStartDate) {
        Date value = mWeekStartDate.getValue();
        boolean modified = !ObjectsCompat.equals(value, weekStartDate);
        if (modified) {
            mWeekStartDate.onNext(weekStartDate);
        }
        return modified;
    }

    /**
     * Ignored while the latest state reports running, so repeated taps do not stack requests.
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

    public Observable<SportsWeeklySpecs> getResult() {
        return mResult.hide();
    }

    public static SportsWeeklyViewModel create(Context context) {
        return new SportsWeeklyViewModel(
                ExerciseDataRepository.create(context),
                SportsWeeklySpecsFactory.create(context));
    }
}
