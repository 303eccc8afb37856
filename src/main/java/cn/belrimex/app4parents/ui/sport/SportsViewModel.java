/*
 * Drives the sports screen with RxJava subjects: the screen pushes a student id, a date and week
 * starts in, and reads the student, load state, daily specs and calendar schemes out as hidden
 * observables. Each new input combination makes a repository call that returns a loader or task,
 * whose data and state are split into separate subjects. The BehaviorSubjects hand late
 * subscribers the latest value. Every subscription is bound to the view model through
 * autoDisposable, so it ends with it. setStudentId must be called before any daily or calendar
 * request can run, because both pipelines combine with the id.
 */
package cn.belrimex.app4parents.ui.sport;

import android.content.Context;

import cn.belrimex.app4parents.model.exercise.ExerciseCompletionSeries;
import cn.belrimex.app4parents.model.exercise.ExerciseDaily;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.repository.ExerciseDataRepository;
import cn.belrimex.app4parents.repository.StudentsRepository;

import com.haibin.calendarview.Calendar;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;
import java.util.Map;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;

import static com.uber.autodispose.AutoDispose.autoDisposable;
import static me.galrara.utils.rxjava2.RxUtils.disposeOnChanged;

public class SportsViewModel extends AutoDisposeViewModel {

    private final StudentsRepository mStudentsRepository;

    private final ExerciseDataRepository mExerciseDataRepository;

    /**
     * Feeds all three pipelines; being a BehaviorSubject lets getStudentId read it synchronously,
     * which returns null until an id is set.
     */
    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();

    private final BehaviorSubject<RxLoader<Student>> mStudentLoader = BehaviorSubject.create();

    private final BehaviorSubject<State> mStudentShowState = BehaviorSubject.create();

    private final BehaviorSubject<Student> mStudent = BehaviorSubject.create();

    private final BehaviorSubject<Date> mDate = BehaviorSubject.create();

    /**
     * Carries no data; each emission re-runs the daily query for the latest id and date.
     */
    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();

    private final PublishSubject<RxTask<ExerciseDaily>> mTask = PublishSubject.create();

    private final BehaviorSubject<State> mState = BehaviorSubject.create();

    private final BehaviorSubject<SportsSpecs> mResult = BehaviorSubject.create();

    private final PublishSubject<Date> mStartDayOfWeek = PublishSubject.create();

    private final PublishSubject<RxTask<ExerciseCompletionSeries>> mCalendarTask = PublishSubject.create();

    private final BehaviorSubject<Map<String, Calendar>> mCalendarSchemes = BehaviorSubject.create();

    public SportsViewModel(
            StudentsRepository studentsRepository,
            ExerciseDataRepository exerciseDataRepository,
            SportsSpecsFactory sportsSpecsFactory,
            CalendarFactory calendarFactory
    ) {
        mStudentsRepository = studentsRepository;
        mExerciseDataRepository = exerciseDataRepository;
        // Wiring happens in the constructor so the subjects are connected before any setter is
        // called.
        registerStudentLoader();
        registerTask(sportsSpecsFactory);
        registerCalendarTask(calendarFactory);
    }

    private void registerStudentLoader() {
        // Each id emission asks the repository for a new profile loader, which is kept so
        // syncStudentProfilesFromRemote can call its refresh.
        mStudentId
                .map(mStudentsRepository::showProfile)
                .as(autoDisposable(this))
                .subscribe(mStudentLoader);
        // disposeOnChanged turns each loader's data into plain Student values; the state goes the
        // same way into its own subject.
        mStudentLoader
                .map(it -> it.data)
                .compose(disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mStudent);
        mStudentLoader
                .map(it -> it.state)
                .compose(disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mStudentShowState);
    }

    private void registerTask(SportsSpecsFactory sportsSpecsFactory) {
        // combineLatest waits until id, date and trigger have each emitted once, then re-queries
        // on any of them; distinctUntilChanged stops a repeated identical id from starting another
        // query.
        Observable
                .combineLatest(mStudentId.distinctUntilChanged(), mDate, mTaskTrigger, (id, date, trigger) ->
                        mExerciseDataRepository.showExerciseDaily(id, date))
                .as(autoDisposable(this))
                .subscribe(mTask);
        mTask
                .map(it -> it.result)
                .compose(disposeOnChanged())
                .distinctUntilChanged()
                .map(sportsSpecsFactory::createSpecs)
                .as(autoDisposable(this))
                .subscribe(mResult);
        mTask
                .map(it -> it.state)
                .compose(disposeOnChanged())
                .as(autoDisposable(this))
                .subscribe(mState);
        // This first trigger must come after combineLatest subscribes: mTaskTrigger is a
        // PublishSubject and does not replay, so an earlier emission would be lost and no query
        // would run until syncExerciseDailyFromRemote fires.
        mTaskTrigger.onNext(true);
    }

    private void registerCalendarTask(CalendarFactory calendarFactory) {
        Observable
                .combineLatest(mStudentId.distinctUntilChanged(), mStartDayOfWeek, mExerciseDataRepository::showExerciseWeeklyCalendar)
                .as(autoDisposable(this))
                .subscribe(mCalendarTask);
        mCalendarTask
                .flatMap(it -> it.result)
                .map(calendarFactory::createSchemes)
                .as(autoDisposable(this))
                .subscribe(mCalendarSchemes);
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    public String getStudentId() {
        return mStudentId.getValue();
    }

    public Observable<Student> getStudent() {
        return mStudent.hide();
    }

    /**
     * Ignored while a load is running; otherwise refreshes the current loader, and does nothing
     * before an id has produced one.
     */
    public void syncStudentProfilesFromRemote() {
        State state = mStudentShowState.getValue();
        if (state != null && state.isRunning()) {
            return;
        }
        RxLoader<Student> rxLoader = mStudentLoader.getValue();
        if (rxLoader != null) {
            rxLoader.refresh.run();
        }
    }

    public void showExerciseDaily(Date date) {
        mDate.onNext(date);
    }

    public Observable<Date> getDate() {
        return mDate.hide();
    }

    /**
     * Re-emits the trigger so combineLatest re-runs the query with the latest id and date, unless
     * one is already running.
     */
    public void syncExerciseDailyFromRemote() {
        State state = mState.getValue();
        if (state != null && state.isRunning()) {
            return;
        }
        mTaskTrigger.onNext(true);
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<SportsSpecs> getResult() {
        return mResult.hide();
    }

    /**
     * Checks with the repository first, so a week already shown for this student is not requested
     * again.
     */
    public void showWeeklyCalendar(Date startOfWeek) {
        String id = getStudentId();
        if (!mExerciseDataRepository.isExerciseWeeklyCalendarShowing(id, startOfWeek)) {
            mStartDayOfWeek.onNext(startOfWeek);
        }
    }

    public Observable<Map<String, Calendar>> getCalendarSchemes() {
        return mCalendarSchemes.hide();
    }

    public static SportsViewModel create(Context context) {
        return new SportsViewModel(
                StudentsRepository.create(context),
                ExerciseDataRepository.create(context),
                SportsSpecsFactory.create(context),
                CalendarFactory.create(context)
        );
    }
}
