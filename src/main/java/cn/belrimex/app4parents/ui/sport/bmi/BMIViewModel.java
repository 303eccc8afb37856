/*
 * Loads a student's daily exercise data and BMI for a given date and exposes them as UI row specs.
 * The student id and date come in through setStudentId and updateDate. combineLatest pairs the
 * latest distinct value of each and maps the pair to a repository task. The base class's
 * registerTask runs that task and publishes results to mResult and loading states to mState.
 * Nothing loads until both inputs have received a value.
 */
package cn.belrimex.app4parents.ui.sport.bmi;

import android.content.Context;
import android.util.Pair;

import cn.belrimex.app4parents.model.exercise.ExerciseDaily;
import cn.belrimex.app4parents.model.exercise.bmi.BMI;
import cn.belrimex.app4parents.repository.ExerciseDataRepository;
import cn.belrimex.app4parents.ui.sport.bmi.rowspec.BMISpecs;
import cn.belrimex.app4parents.ui.sport.bmi.rowspec.BMISpecsFactory;

import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.viewmodel.RepositorySupportedViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;

import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;

public class BMIViewModel extends RepositorySupportedViewModel {

  private final ExerciseDataRepository mRepository;
  private final BMISpecsFactory mSpecsFactory;

  // Triggered by UI
  private final PublishSubject<String> mStudentId = PublishSubject.create();
  private final PublishSubject<Date> mDate = PublishSubject.create();

  // Triggered by combining
  private final PublishSubject<RxTask<Pair<ExerciseDaily, BMI>>> mTask = PublishSubject.create();

  // Provided to UI
  private final BehaviorSubject<Pair<ExerciseDaily, BMI>> mResult = BehaviorSubject.create();
  private final BehaviorSubject<State> mState = BehaviorSubject.create();
  private final PublishSubject<Boolean> mSuccessToast = PublishSubject.create();
  private final PublishSubject<Throwable> mErrorToast = PublishSubject.create();

  public BMIViewModel(ExerciseDataRepository repository, BMISpecsFactory specsFactory) {
    mRepository = repository;
    mSpecsFactory = specsFactory;
    registerTask();
  }

  private void registerTask() {
    // @formatter:off
    Observable.combineLatest(
        mStudentId.distinctUntilChanged(), mDate.distinctUntilChanged(),
        mRepository::showBMI
    )
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mTask);

    // Wiring inherited from the base class; the success and error toast streams are both derived
    // from the same state stream.
    registerTask(mTask, mResult, mState);
    registerSuccessToast(mState, mSuccessToast);
    registerErrorToast(mState, mErrorToast);
    // @formatter:on
  }

  public void setStudentId(String studentId) {
    mStudentId.onNext(studentId);
  }

  public void updateDate(Date date) {
    mDate.onNext(date);
  }

  public Observable<BMISpecs> getResult() {
    // The map runs once per subscriber, and because mResult replays its last value, a late
    // subscriber gets specs built from the most recent result.
    return mResult.map(pair -> mSpecsFactory.createSpecs(pair.first, pair.second)).hide();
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

  /**
   * Builds a model with a repository and a specs factory, both created from the given context.
   */
  public static BMIViewModel create(Context context) {
    return new BMIViewModel(
        ExerciseDataRepository.create(context),
        BMISpecsFactory.create(context)
    );
  }
}
