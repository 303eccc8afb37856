/*
 * Backs the homework screen with RxJava subjects. Setting the student id and date, plus a refresh
 * trigger, starts a repository task for that day's homework. The task's result is mapped through
 * HomeworkSpecsFactory into mResult, and its state goes into mState. A second pipeline, keyed by
 * student id and week start day, loads the weekly calendar and maps it into calendar schemes.
 * Every subscription is tied to the view model's lifetime through AutoDispose. The Behavior
 * subjects replay their latest value to views that subscribe later.
 */
package cn.belrimex.app4parents.ui.homework;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.ExerciseCompletionSeries;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.repository.ExerciseDataRepository;

import com.haibin.calendarview.Calendar;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;
import java.util.Map;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class HomeworkViewModel extends AutoDisposeViewModel {
    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<Date> mDate = BehaviorSubject.create();

    /**
     * A PublishSubject keeps no value, so a trigger sent before anything subscribes is lost. That
     * is why the initial trigger is sent at the end of registerTask.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    private final PublishSubject<RxTask<Homework>> mTask = PublishSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final BehaviorSubject<HomeworkSpecs> mResult = BehaviorSubject.create();

    private final PublishSubject<Date> mStartDayOfWeek = PublishSubject.create();
    private final PublishSubject<RxTask<ExerciseCompletionSeries>> mCalendarTask = PublishSubject.create();
    private final BehaviorSubject<Map<String, Calendar>> mCalendarSchemes = BehaviorSubject.create();

    private final ExerciseDataRepository mRepository;

    public HomeworkViewModel(ExerciseDataRepository repository, HomeworkSpecsFactory factory,
                             CalendarFactory calendarFactory) {
        mRepository = repository;

        registerTask(factory);
        registerCalendarTask(calendarFactory);
    }

    private void registerTask(HomeworkSpecsFactory factory) {
        // create task
        Observable.combineLatest(mStudentId.distinctUntilChanged(), mDate, mTaskTrigger.hide(),
                (id, date, trigger) -> mRepository.showHomework(id, date))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);
        // create result
        mTask.map(t -> t.result)
                .compose(RxUtils.disposeOnChanged())
                .distinctUntilChanged()
                .map(factory::createSpecs)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);
        // offer state
        mTask.map(t -> t.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);
        // offer initial value to task trigger
        mTaskTrigger.onNext(true);
    }

    private void registerCalendarTask(CalendarFactory calendarFactory) {
        // create task
        Observable.combineLatest(mStudentId.distinctUntilChanged(), mStartDayOfWeek,
                mRepository::showHomeworkWeeklyCalendar)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mCalendarTask);
        // create result
        mCalendarTask.flatMap(t -> t.result)
                .map(calendarFactory::createSchemes)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mCalendarSchemes);
    }

    public void setStudentId(String id) {
        mStudentId.onNext(id);
    }

    public void showHomework(Date date) {
        mDate.onNext(date);
    }

    /**
     * Sends a new trigger only when no state is known yet or the current task is not running, so
     * repeated refreshes do not stack up loads.
     */
    public void syncFromRemote() {
        State state = mState.getValue();
        if (state == null || !state.isRunning()) {
            mTaskTrigger.onNext(true);
        }
    }

    /**
     * Skips the request when the repository reports that this student's week is already showing.
     * The id is null if setStudentId has not been called yet.
     */
    public void showWeeklyCalendar(Date startDay) {
        String id = getStudentId();
        if (mRepository.isHomeworkWeeklyCalendarShowing(id, startDay)) {
            return;
        }

        mStartDayOfWeek.onNext(startDay);
    }

    public String getStudentId() {
        return mStudentId.getValue();
    }

    public Observable<Date> getDate() {
        return mDate.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<HomeworkSpecs> getResult() {
        return mResult.hide();
    }

    public Observable<Map<String, Calendar>> getCalendarSchemes() {
        return mCalendarSchemes.hide();
    }

    /**
     * Each dependency is created from the given context; the two factories keep only its
     * application context.
     */
    public static HomeworkViewModel create(Context context) {
        ExerciseDataRepository repository = ExerciseDataRepository.create(context);
        HomeworkSpecsFactory factory = HomeworkSpecsFactory.create(context);
        CalendarFactory calendarFactory = CalendarFactory.create(context);
        return new HomeworkViewModel(repository, factory, calendarFactory);
    }
}
