/*
 * Loads one student's calories for one day and exposes the loading state and the converted
 * CaloriesSpecBundle as streams. A load starts whenever the student id, the date or the retry
 * trigger emits, once all three have a value; a repeated id or date is ignored. Each repository
 * task is split into its result, which is turned into a bundle, and its state. Every subscription
 * lives as long as the view model.
 */
package cn.belrimex.app4parents.ui.sport.calories;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.calories.CaloriesDaily;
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

    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mDate = BehaviorSubject.create();
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    private final BehaviorSubject<RxTask<CaloriesDaily>> mTask = BehaviorSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<CaloriesSpecBundle> mResult = BehaviorSubject.create();

    private final ExerciseDataRepository mRepository;

    public DailyViewModel(ExerciseDataRepository repository, ProviderFactory providerFactory) {
        mRepository = repository;
        registerTask(providerFactory);
    }

    private void registerTask(ProviderFactory providerFactory) {
        // combineLatest waits for all three inputs; the trigger fired at the end of this method
        // counts as one, so setting the id and the date starts the first load.
        Observable.combineLatest(
                mStudentId.distinctUntilChanged(),
                mDate.distinctUntilChanged(),
                mTaskTrigger,
                (s, date, b) -> mRepository.showCaloriesDaily(s, date))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        // The tasks, results and states are held in BehaviorSubjects, so a late subscriber gets
        // the last value at once.
        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .map(daily -> CaloriesSpecBundle.from(daily, providerFactory))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Fired after the subscription above, so combineLatest records it; a PublishSubject would
        // drop a value sent before anyone subscribed.
        mTaskTrigger.onNext(true);
    }

    public DailyViewModel setStudentId(String studentId) {
        mStudentId.onNext(studentId);
        return this;
    }

    public void showDaily(Date date) {
        mDate.onNext(date);
    }

    public void retrySyncFromRemote() {
        State state = mState.getValue();
        // Retry is ignored during a running load; when no state exists yet, it still triggers.
        if (state != null && state.isRunning()) return;
        mTaskTrigger.onNext(true);
    }

    public Observable<Date> getDate() {
        // hide() keeps callers from pushing values into the subject; the latest date is replayed
        // to each new subscriber.
        return mDate.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<CaloriesSpecBundle> getResult() {
        return mResult.hide();
    }

    public static DailyViewModel create(Context context) {
        return new DailyViewModel(ExerciseDataRepository.create(context), ProviderFactory.get(context));
    }

}
