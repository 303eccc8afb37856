/*
 * Backs the student profile screen with four reactive pipelines set up in the constructor. Each
 * student id pushed into mStudentId is turned into a profile loader. The loader's data becomes row
 * specs through the specs factory, and its state becomes the loading state. Profile edits, loading
 * the watchlist for a switch, and unwatching each push an RxTask into its own subject, which
 * splits the task's result and state into separate streams. Error states that pass the
 * authorization filter are sent to the toast stream. The actions read the latest user and student
 * ids, so setUserId and setStudentId must come first.
 */
package cn.belrimex.app4parents.ui.studentprofiles;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.repository.StudentsRepository;
import cn.belrimex.app4parents.repository.UsersRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class StudentProfilesViewModel extends AutoDisposeViewModel {

  private final UsersRepository mUsersRepository;
  private final StudentsRepository mStudentsRepository;

  private final BehaviorSubject<String> mUserId = BehaviorSubject.create();
  private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();

  /**
   * Kept as a behavior subject so syncFromServer can reach the current loader's refresh action.
   */
  private final BehaviorSubject<RxLoader<Student>> mProfilesLoader = BehaviorSubject.create();
  private final BehaviorSubject<State> mState = BehaviorSubject.create();
  private final BehaviorSubject<StudentProfilesSpecs> mProfiles = BehaviorSubject.create();

  private final BehaviorSubject<RxTask<SimpleResult>> mProfilesEditTask = BehaviorSubject.create();
  private final BehaviorSubject<State> mProfilesEditState = BehaviorSubject.create();
  private final BehaviorSubject<SimpleResult> mProfilesEditResult = BehaviorSubject.create();

  private final BehaviorSubject<RxTask<List<Student>>> mWatchingSwitchTask = BehaviorSubject.create();
  private final BehaviorSubject<State> mWatchingSwitchState = BehaviorSubject.create();
  /**
   * A publish subject, unlike the unwatch result, so a watchlist for switching reaches only
   * observers already subscribed and is not replayed later.
   */
  private final PublishSubject<List<Student>> mSwitchWatchlist = PublishSubject.create();

  private final BehaviorSubject<RxTask<List<Student>>> mUnwatchTask = BehaviorSubject.create();
  private final BehaviorSubject<State> mUnwatchState = BehaviorSubject.create();
  private final BehaviorSubject<List<Student>> mUnwatchResult = BehaviorSubject.create();

  /**
   * Shared by the edit, switch and unwatch chains, all of which push their error causes here.
   */
  private PublishSubject<Throwable> mToastMessage = PublishSubject.create();

  public StudentProfilesViewModel(UsersRepository usersRepository,
                                  StudentsRepository studentsRepository,
                                  StudentProfilesSpecsFactory specsFactory) {
    mUsersRepository = usersRepository;
    mStudentsRepository = studentsRepository;

    registerProfilesLoader(specsFactory);
    registerEditTask();
    registerWatchlistTask();
    registerUnwatchStudentTask();
  }

  private void registerProfilesLoader(StudentProfilesSpecsFactory specsFactory) {
    // Every id, including a repeat of the same one, asks the repository for a new loader.
    mStudentId.map(mStudentsRepository::showProfile)
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mProfilesLoader);
    // By its types, compose turns the stream of per-loader data streams into single Students,
    // which createSpecs then turns into the rows.
    mProfilesLoader.map(loader -> loader.data)
        .compose(RxUtils.disposeOnChanged())
        .map(specsFactory::createSpecs)
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mProfiles);
    mProfilesLoader.map(loader -> loader.state)
        .compose(RxUtils.disposeOnChanged())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mState);
  }

  private void registerEditTask() {
    mProfilesEditTask.map(task -> task.result)
        .compose(RxUtils.disposeOnChanged())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(result -> {
          // Reload the profiles after an edit.
          String value = mStudentId.getValue();
          // Re-sending the same id makes the chain in registerProfilesLoader fetch a fresh loader.
          // With no id set, or an empty one, nothing is reloaded.
          if (!TextUtils.isEmpty(value)) {
            mStudentId.onNext(value);
          }
          mProfilesEditResult.onNext(result);
        });
    mProfilesEditTask.map(task -> task.state)
        .compose(RxUtils.disposeOnChanged())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mProfilesEditState);
    // Only error states that also pass AuthenticationUtils.checkAuthorized reach the toast stream,
    // and the same filter appears in the other two task chains.
    mProfilesEditState.filter(State::hasError)
        .filter(AuthenticationUtils.checkAuthorized())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
  }

  private void registerWatchlistTask() {
    mWatchingSwitchTask.map(task -> task.result)
        .compose(RxUtils.disposeOnChanged())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mSwitchWatchlist);
    mWatchingSwitchTask.map(task -> task.state)
        .compose(RxUtils.disposeOnChanged())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mWatchingSwitchState);
    mWatchingSwitchState.filter(State::hasError)
        .filter(AuthenticationUtils.checkAuthorized())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
  }

  private void registerUnwatchStudentTask() {
    mUnwatchTask.map(task -> task.result)
        .compose(RxUtils.disposeOnChanged())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mUnwatchResult);
    mUnwatchTask.map(task -> task.state)
        .compose(RxUtils.disposeOnChanged())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(mUnwatchState);
    mUnwatchState.filter(State::hasError)
        .filter(AuthenticationUtils.checkAuthorized())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
  }

  public void setUserId(String userId) {
    mUserId.onNext(userId);
  }

  private String getUserId() {
    return mUserId.getValue();
  }

  public void setStudentId(String id) {
    mStudentId.onNext(id);
  }

  public String getStudentId() {
    return mStudentId.getValue();
  }

  public void syncFromServer() {
    State state = mState.getValue();
    // Skips the refresh while a load is running so loads do not overlap. Before any student id is
    // set there is no loader, and nothing happens.
    if (state == null || !state.isRunning()) {
      RxLoader<Student> loader = mProfilesLoader.getValue();
      if (loader != null) {
        loader.refresh.run();
      }
    }
  }

  public void editBirthday(String birthday) {
    editProfiles(birthday, null, null,
        null, null, null, null);
  }

  public void editHeight(Integer height) {
    editProfiles(null, height, null,
        null, null, null, null);
  }

  public void editWeight(Float weight) {
    editProfiles(null, null, weight,
        null, null, null, null);
  }

  public void editStepsGoal(Integer steps) {
    editProfiles(null, null, null,
        steps, null, null, null);
  }

  public void editCaloriesGoal(Integer calories) {
    editProfiles(null, null, null,
        null, calories, null, null);
  }

  public void editSchoolTime(String start, String end) {
    // Start and end are joined with a comma, so 08:00 and 16:30 are sent as "08:00,16:30".
    String schoolTime = start + "," + end;
    editProfiles(null, null, null,
        null, null, schoolTime, null);
  }

  public void editAvatar(Uri avatar) {
    editProfiles(null, null, null,
        null, null, null, avatar);
  }

  /**
   * Each single-field edit method fills one argument and passes null for the rest.
   */
  public void editProfiles(String birthday, Integer height, Float weight,
                           Integer steps, Integer calories, String schoolTime,
                           Uri avatar) {
    String id = getStudentId();
    // The edit targets the latest student id. Its task goes into mProfilesEditTask, whose chains
    // publish the edit state and trigger the profile reload.
    mProfilesEditTask.onNext(mStudentsRepository.editProfile(id,
        birthday, height, weight, steps, calories, schoolTime, avatar));
  }

  /**
   * Load the watchlist for switching students.
   */
  public void switchWatching() {
    String userId = getUserId();
    // The list this task yields reaches observers of getWatchlistForSwitch.
    mWatchingSwitchTask.onNext(mUsersRepository.showWatchlist(userId));
  }

  /**
   * Unwatch current student.
   */
  public void unwatchCurrent() {
    String userId = getUserId();
    String studentId = getStudentId();
    // The list this task yields reaches getWatchlistForUnwatch, which replays the last one to new
    // observers.
    mUnwatchTask.onNext(mUsersRepository.unwatchStudent(userId, studentId));
  }

  public Observable<State> getState() {
    return mState.hide();
  }

  public Observable<StudentProfilesSpecs> getProfiles() {
    // hide() returns a view that cannot be cast back to the subject, so callers can only observe.
    return mProfiles.hide();
  }

  public Observable<State> getProfilesEditState() {
    return mProfilesEditState.hide();
  }

  public Observable<State> getWatchingSwitchState() {
    return mWatchingSwitchState.hide();
  }

  public Observable<List<Student>> getWatchlistForSwitch() {
    return mSwitchWatchlist.hide();
  }

  public Observable<List<Student>> getWatchlistForUnwatch() {
    return mUnwatchResult.hide();
  }

  public Observable<State> getUnwatchState() {
    return mUnwatchState.hide();
  }

  public Observable<Throwable> getToastMessage() {
    return mToastMessage.hide();
  }

  public static StudentProfilesViewModel create(Context context) {
    // Uses the students repository built for editing, together with a specs factory on the
    // application context.
    return new StudentProfilesViewModel(UsersRepository.create(context),
        StudentsRepository.createForEdit(context),
        StudentProfilesSpecsFactory.create(context));
  }

}
