/*
 * Fetches a student's exercise, steps, calories, effective-duration, BMI and homework data from
 * the student service, and stores pending homework records in the local database, returning each
 * as an RxTask. Most methods turn the Date into a string through the DateFormats helper, whose
 * pattern is shared state. Each caller therefore sets the pattern just before formatting: day
 * precision for daily and weekly queries, month precision for monthly ones. Several methods zip
 * two requests and fill display fields on the first result from the second. The weekly calendar
 * requests run under a task name built from the student and the day, so callers can check whether
 * that request is still in flight.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;
import android.util.Pair;

import cn.belrimex.app4parents.database.AppDatabase;
import cn.belrimex.app4parents.model.exercise.ExerciseCompletionSeries;
import cn.belrimex.app4parents.model.exercise.ExerciseDaily;
import cn.belrimex.app4parents.model.exercise.ExerciseDailyScore;
import cn.belrimex.app4parents.model.exercise.bmi.BMI;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesDaily;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesMonthly;
import cn.belrimex.app4parents.model.exercise.calories.CaloriesWeekly;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationDaily;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationMonthly;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationSeries;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationWeekly;
import cn.belrimex.app4parents.model.exercise.steps.StepsDaily;
import cn.belrimex.app4parents.model.exercise.steps.StepsMonthly;
import cn.belrimex.app4parents.model.exercise.steps.StepsWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeeklyExtention;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.HomeworkReport;
import cn.belrimex.app4parents.model.homework.PendingHomework;
import cn.belrimex.app4parents.network.service.StudentService;
import cn.belrimex.app4parents.provider.CalendarProvider;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import fit.knowhatodo.repository.DebuggingSupportedRepository;

import io.reactivex.Observable;

import java.util.Date;
import java.util.Locale;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.text.DateFormats;

public class ExerciseDataRepository extends DebuggingSupportedRepository {

    public static ExerciseDataRepository create(Context context) {
        AppDatabase database = AppDatabase.get(context);
        DefaultServiceProvider serviceProvider = DefaultServiceProvider.create(context);
        CalendarProvider calendarProvider = CalendarProvider.create(context);
        MockDataFactoryProvider mockDataFactoryProvider = MockDataFactoryProvider.create(context);
        return new ExerciseDataRepository(
                database, serviceProvider, calendarProvider, mockDataFactoryProvider);
    }

    public ExerciseDataRepository(
            AppDatabase database,
            DefaultServiceProvider serviceProvider,
            CalendarProvider calendarProvider,
            MockDataFactoryProvider mockDataFactoryProvider) {
        super(mockDataFactoryProvider);

        mDatabase = database;
        mServiceProvider = serviceProvider;
        mCalendarProvider = calendarProvider;
    }

    /**
     * The database is used only by savePendingRecord; the calendar provider is used only by
     * showHomework to find the start of the week.
     */
    private final AppDatabase mDatabase;
    private final DefaultServiceProvider mServiceProvider;
    private final CalendarProvider mCalendarProvider;

    /**
     * 每日课外活动
     */
    public RxTask<ExerciseDaily> showExerciseDaily(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        // The pattern must be set before format is called, because DateFormats keeps one pattern
        // shared by every caller, and another method may have left it at year-month.
        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        Observable<ExerciseDaily> dailyObservable = service.showExerciseDaily(studentId, dateStr);
        Observable<ExerciseDailyScore> scoreObservable = service.showExerciseDailyScore(studentId, dateStr);
        // zip emits only after both requests have produced a value, and it fails if either request
        // fails. The score is attached to the daily object, and the requested date is copied into
        // tvDate.
        Observable<ExerciseDaily> mergeObservable = Observable
                .zip(dailyObservable, scoreObservable, (daily, score) -> {
                    daily.tvDate = date;
                    daily.tvScore = score;
                    return daily;
                });

        return createTask(mergeObservable);
    }

    public RxTask<ExerciseCompletionSeries> showExerciseWeeklyCalendar(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        // The name builder also sets the pattern. Both use day precision, so the order of these
        // two lines does not change dateStr.
        String taskName = makeUniqueTaskNameForExerciseWeeklyCalendar(studentId, date);
        String dateStr = DateFormats.format(date);
        Observable<ExerciseCompletionSeries> observable = service.showExerciseWeeklyCalendar(
                studentId, dateStr
        );

        // Wrapping under the task name is what lets isExerciseWeeklyCalendarShowing find this
        // request while it runs.
        return createTask(wrap(observable, taskName));
    }

    /**
     * Produces names of the form ExerciseWeeklyCalendar:studentId@yyyy-MM-dd, so different times
     * on the same day map to the same task name.
     */
    private String makeUniqueTaskNameForExerciseWeeklyCalendar(String studentId, Date date) {
        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);
        return String.format(
                Locale.getDefault(), "%s:%s@%s",
                "ExerciseWeeklyCalendar", studentId, dateStr);
    }

    public boolean isExerciseWeeklyCalendarShowing(String studentId, Date date) {
        String taskName = makeUniqueTaskNameForExerciseWeeklyCalendar(studentId, date);
        return isRunning(taskName);
    }

    public RxTask<ExerciseWeekly> showExerciseWeekly(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        Observable<ExerciseWeekly> weeklyObservable = service.showExerciseWeekly(studentId, dateStr);
        Observable<ExerciseWeeklyExtention> extObservable
                = service.showExerciseWeeklyExtension(studentId, dateStr);

        Observable<ExerciseWeekly> mergeObservable = Observable
                .zip(weeklyObservable, extObservable, (weekly, extension) -> {
                    weekly.tvExtension = extension;
                    return weekly;
                });

        return createTask(mergeObservable);
    }

    public RxTask<EffectiveDurationDaily> showEffectiveDurationDaily(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        return createTask(service.showEffectiveDurationDaily(studentId, dateStr));
    }

    public RxTask<EffectiveDurationWeekly> showEffectiveDurationWeekly(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);
        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);
        return createTask(service.showEffectiveDurationWeekly(studentId, dateStr));
    }

    public RxTask<EffectiveDurationMonthly> showEffectiveDurationMonthly(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);
        // With month precision, every day in the same month yields the same query string, so the
        // day of the month in date is ignored.
        DateFormats.applyDateFormatPattern("yyyy-MM");
        String dateStr = DateFormats.format(date);
        return createTask(service.showEffectiveDurationMonthly(studentId, dateStr));
    }

    public RxTask<StepsDaily> showStepsDaily(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        return createTask(service.showStepsDaily(studentId, dateStr));
    }

    public RxTask<StepsWeekly> showStepsWeekly(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        return createTask(service.showStepsWeekly(studentId, dateStr));
    }

    public RxTask<StepsMonthly> showStepsMonthly(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM");
        String dateStr = DateFormats.format(date);

        return createTask(service.showStepsMonthly(studentId, dateStr));
    }

    public RxTask<CaloriesDaily> showCaloriesDaily(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        return createTask(service.showCaloriesDaily(studentId, dateStr));
    }

    public RxTask<CaloriesWeekly> showCaloriesWeekly(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        return createTask(service.showCaloriesWeekly(studentId, dateStr));
    }

    public RxTask<CaloriesMonthly> showCaloriesMonthly(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM");
        String dateStr = DateFormats.format(date);
        return createTask(service.showCaloriesMonthly(studentId, dateStr));
    }

    public RxTask<Pair<ExerciseDaily, BMI>> showBMI(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        Observable<ExerciseDaily> dailyObservable = service.showExerciseDaily(studentId, dateStr);
        // BMI is requested by student only, without a date. The daily record supplies the date
        // context and is paired with the BMI unchanged, apart from tvDate.
        Observable<BMI> bmiObservable = service.showBMI(studentId);
        Observable<Pair<ExerciseDaily, BMI>> mergeObservable = Observable
                .zip(dailyObservable, bmiObservable, (daily, bmi) -> {
                    daily.tvDate = date;
                    return Pair.create(daily, bmi);
                });

        return createTask(mergeObservable);
    }

    public RxTask<Homework> showHomework(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);
        // The week start is formatted with the day pattern set above, so both strings share the
        // yyyy-MM-dd form.
        String startDayOfThisWeek = DateFormats.format(
                mCalendarProvider.getStartDayOfThisWeek(date));

        Observable<Homework> dailyObservable = service.showHomeworkDaily(studentId, dateStr);
        Observable<EffectiveDurationSeries> weeklyObservable = service.showHomeworkWeekly(studentId, startDayOfThisWeek);
        Observable<Homework> mergeObservable = Observable
                .zip(dailyObservable, weeklyObservable, (homework, series) -> {
                    homework.tvDate = date;
                    homework.tvSeriesOfThisWeek = series;
                    return homework;
                });

        return createTask(mergeObservable);
    }

    public RxTask<Homework> showHomeworkDetails(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);

        Observable<Homework> observable = service.showHomeworkDailyContents(studentId, dateStr);
        // doOnNext stamps the requested date onto each emitted homework before subscribers see it.
        observable = observable.doOnNext(homework -> homework.tvDate = date);
        return createTask(observable);
    }

    public RxTask<HomeworkReport> reportHomework(String studentId, Date start, Date end, long duration) {
        StudentService service = mServiceProvider.create(StudentService.class);
        // Start and end are sent as epoch milliseconds from getTime, and duration is passed
        // unchanged, so no date pattern is needed here.
        Observable<HomeworkReport> observable =
                service.reportHomeworkDaily(studentId, start.getTime(), end.getTime(), duration);

        return createTask(observable);
    }

    public RxTask<PendingHomework> savePendingRecord(PendingHomework record) {
        // Observable.create defers the insert until the task's observable is subscribed.
        Observable<PendingHomework> observable = Observable.create(source -> {
            try {
                // The insert runs inside a database transaction.
                mDatabase.runInTransaction(() -> {
                    mDatabase.getHomeworkDao().insert(record);
                });
                // The record is emitted only after the transaction returns without throwing. Any
                // exception from the insert or the transaction goes to onError instead, so
                // subscribers never see both a value and an error.
                source.onNext(record);
                source.onComplete();
            } catch (Exception e) {
                source.onError(e);
            }
        });

        return createTask(observable);
    }

    public RxTask<ExerciseCompletionSeries> showHomeworkWeeklyCalendar(String studentId, Date date) {
        StudentService service = mServiceProvider.create(StudentService.class);

        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        // The steps follow the same order as showExerciseWeeklyCalendar. The name builder resets
        // the pattern to day precision, which is also what dateStr needs.
        String taskName = makeUniqueTaskNameForHomeworkWeeklyCalendar(studentId, date);
        String dateStr = DateFormats.format(date);

        Observable<ExerciseCompletionSeries> observable = service.showHomeworkWeeklyCalendar(
                studentId, dateStr
        );

        return createTask(wrap(observable, taskName));
    }

    /**
     * This mirrors the exercise variant but uses a different prefix, so exercise and homework
     * calendars for the same student and day never share a task name.
     */
    private String makeUniqueTaskNameForHomeworkWeeklyCalendar(String studentId, Date date) {
        DateFormats.applyDateFormatPattern("yyyy-MM-dd");
        String dateStr = DateFormats.format(date);
        return String.format(
                Locale.getDefault(), "%s:%s@%s",
                "HomeworkWeeklyCalendar", studentId, dateStr);
    }

    /**
     * Asks the base repository whether a task with the matching name is running; a different time
     * on the same day matches as well.
     */
    public boolean isHomeworkWeeklyCalendarShowing(String studentId, Date date) {
        String taskName = makeUniqueTaskNameForHomeworkWeeklyCalendar(studentId, date);
        return isRunning(taskName);
    }
}
