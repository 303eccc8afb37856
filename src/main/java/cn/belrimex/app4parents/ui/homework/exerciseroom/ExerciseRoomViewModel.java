/*
 * Turns session data pushed in by the activity into saved pending-homework records. Start, end and
 * duration subjects are zipped so each savePendingRecord call forms one record, which is paired
 * with the latest student id and handed to the repository; a record is saved only once a student
 * id has also arrived. The resulting tasks feed mTask, and the base class turns them into the
 * result, state and toast streams that the getters expose read-only.
 */
package cn.belrimex.app4parents.ui.homework.exerciseroom;

import android.content.Context;
import android.util.Pair;

import cn.belrimex.app4parents.model.homework.PendingHomework;
import cn.belrimex.app4parents.repository.ExerciseDataRepository;

import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.viewmodel.RepositorySupportedViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;

import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;

public class ExerciseRoomViewModel extends RepositorySupportedViewModel {

    private final ExerciseDataRepository mRepository;

    private final PublishSubject<String> mStudentId = PublishSubject.create();
    private final PublishSubject<Date> mStart = PublishSubject.create();
    private final PublishSubject<Date> mEnd = PublishSubject.create();
    private final PublishSubject<Long> mDuration = PublishSubject.create();

    private final PublishSubject<RxTask<PendingHomework>> mTask = PublishSubject.create();

    /**
     * BehaviorSubject replays the last result to a new subscriber, such as an activity recreated
     * after rotation.
     */
    private final BehaviorSubject<PendingHomework> mResult = BehaviorSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();

    private final PublishSubject<Boolean> mSuccessToast = PublishSubject.create();
    private final PublishSubject<Throwable> mErrorToast = PublishSubject.create();

    public ExerciseRoomViewModel(ExerciseDataRepository repository) {
        mRepository = repository;
        registerTask();
    }

    private void registerTask() {
        // zip pairs the n-th start, end and duration, so the three onNext calls of one
        // savePendingRecord always form one record; date and start both take the start time.
        Observable<PendingHomework> record = Observable.zip(mStart, mEnd, mDuration, (start, end, duration) -> {
            PendingHomework pendingHomework = new PendingHomework();
            pendingHomework.date = start.getTime();
            pendingHomework.start = start.getTime();
            pendingHomework.end = end.getTime();
            pendingHomework.duration = duration;
            return pendingHomework;
        });

        Observable
                .combineLatest(record,
                        mStudentId.distinctUntilChanged(),
                        Pair::create)
                .distinctUntilChanged((previous, current) -> previous.first == current.first)
                .map(pair -> {
                    PendingHomework pendingHomework = pair.first;
                    pendingHomework.studentId = pair.second;
                    return mRepository.savePendingRecord(pendingHomework);
                })
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        registerTask(mTask, mResult, mState);
        registerSuccessToast(mState, mSuccessToast);
        registerErrorToast(mState, mErrorToast);
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    /**
     * Emits in start, end, duration order; RxJava subjects reject null, so start and end must be
     * non-null.
     */
    public void savePendingRecord(Date start, Date end, long duration) {
        mStart.onNext(start);
        mEnd.onNext(end);
        mDuration.onNext(duration);
    }

    public Observable<PendingHomework> getResult() {
        return mResult.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<Boolean> getSuccessToast() {
        return mSuccessToast.hide();
    }

    public Observable<Throwable> getErrorToast() {
        return mErrorToast.hide();
    }

    public static ExerciseRoomViewModel create(Context context) {
        return new ExerciseRoomViewModel(ExerciseDataRepository.create(context));
    }

}
