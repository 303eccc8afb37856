/*
 * Holds the settings screen's state as RxJava subjects that the constructor wires into pipelines.
 * A student id feeds both a profile loader and a device loader, and each loader is split into data
 * and state streams. A list of directories combined with a trigger yields a cache-size task, and a
 * current version combined with a trigger yields a latest-version task. Public sync and refresh
 * methods fire a trigger or a loader's refresh, and each skips its work while the matching state
 * reports running. Errors from the profile, device and version states that pass the authorization
 * filter are merged into one toast stream.
 */
package cn.belrimex.app4parents.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.util.Pair;

import cn.belrimex.app4parents.model.common.VersionInfo;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.repository.ApplicationRepository;
import cn.belrimex.app4parents.repository.MonitoringDevicesRepository;
import cn.belrimex.app4parents.repository.StudentsRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.rxjava2.RxUtils;

@SuppressLint("CheckResult")
public class SettingsViewModel extends AutoDisposeViewModel {
    private final ApplicationRepository mAppRepository;

    private final StudentsRepository mStudentsRepository;
    private final MonitoringDevicesRepository mDevicesRepository;

    /**
     * Behavior subjects replay their last value, so a new subscriber gets the current data at
     * once, and getValue lets the sync methods read the latest state synchronously.
     */
    private final BehaviorSubject<String> mStudentId = BehaviorSubject.create();
    private final BehaviorSubject<RxLoader<Student>> mStudentLoader = BehaviorSubject.create();
    private final BehaviorSubject<State> mStudentState = BehaviorSubject.create();
    private final BehaviorSubject<Student> mStudent = BehaviorSubject.create();

    private final BehaviorSubject<RxLoader<MonitoringDevice>> mDeviceLoader = BehaviorSubject.create();
    private final BehaviorSubject<State> mDeviceState = BehaviorSubject.create();
    private final BehaviorSubject<MonitoringDevice> mDevice = BehaviorSubject.create();

    private final BehaviorSubject<List<File>> mTempFileDirs = BehaviorSubject.create();
    /**
     * combineLatest keeps the latest trigger, so the trigger sent in the constructor waits until
     * setTempFileDirs supplies the directories, and then the first size computation starts.
     */
    private final PublishSubject<Boolean> mTempFilesSizeTaskTrigger = PublishSubject.create();
    private final BehaviorSubject<RxTask<Long>> mTempFilesSizeTask = BehaviorSubject.create();
    private final BehaviorSubject<State> mTempFilesSizeComputeState = BehaviorSubject.create();
    private final BehaviorSubject<Long> mTempFilesSize = BehaviorSubject.create();

    /**
     * The version pair only gates the first fetch: the combiner ignores its value, and nothing is
     * requested until setCurrentVersion has been called once.
     */
    private final PublishSubject<Pair<String, Integer>> mCurrentVersion = PublishSubject.create();
    private final PublishSubject<Boolean> mLatestVersionTaskTrigger = PublishSubject.create();
    private final PublishSubject<RxTask<VersionInfo>> mLatestVersionTask = PublishSubject.create();
    private final BehaviorSubject<State> mLatestVersionState = BehaviorSubject.create();
    private final BehaviorSubject<VersionInfo> mLatestVersion = BehaviorSubject.create();

    private PublishSubject<Throwable> mToastMessage = PublishSubject.create();

    /**
     * Kept so that only one clearing runs at a time.
     */
    private Disposable mClearTempFileDirsDisposable;

    public SettingsViewModel(ApplicationRepository appRepository,
                             StudentsRepository studentsRepository,
                             MonitoringDevicesRepository devicesRepository) {
        mAppRepository = appRepository;

        mStudentsRepository = studentsRepository;
        mDevicesRepository = devicesRepository;

        // Pipelines are subscribed here before any value arrives; the two task registrations then
        // send their first trigger.
        registerStudentLoader();
        registerMonitoringDeviceLoader();

        registerLatestVersionTask();
        registerTempFileDirsTask();
    }

    private void registerStudentLoader() {
        // Every new student id creates a new profile loader.
        mStudentId.map(mStudentsRepository::showProfile)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mStudentLoader);

        mStudentLoader.map(loader -> loader.data)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mStudent);

        mStudentLoader.map(loader -> loader.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mStudentState);

        // Only errors that also pass the AuthenticationUtils.checkAuthorized filter reach the
        // toast stream.
        mStudentState.filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(v -> mToastMessage.onNext(v.getErrorCause()));
    }

    private void registerMonitoringDeviceLoader() {
        mStudentId.map(mDevicesRepository::showMonitoringDevice)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mDeviceLoader);

        mDeviceLoader.map(loader -> loader.data)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mDevice);

        mDeviceLoader.map(loader -> loader.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mDeviceState);

        mDeviceState.filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(v -> mToastMessage.onNext(v.getErrorCause()));
    }

    private void registerTempFileDirsTask() {
        // A new trigger or a new directory list produces a fresh size task from the repository.
        Observable.combineLatest(mTempFileDirs, mTempFilesSizeTaskTrigger,
                (dirs, trigger) -> mAppRepository.computeTempFileDirsSize(dirs))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTempFilesSizeTask);

        // flatMap subscribes to each task's result and state streams and forwards whatever they
        // emit.
        mTempFilesSizeTask.flatMap(task -> task.result)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTempFilesSize);

        mTempFilesSizeTask.flatMap(task -> task.state)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTempFilesSizeComputeState);

        mTempFilesSizeTaskTrigger.onNext(true);
    }

    private void registerLatestVersionTask() {
        Observable.combineLatest(mCurrentVersion, mLatestVersionTaskTrigger,
                (n, t) -> mAppRepository.showLatestVersion())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mLatestVersionTask);

        mLatestVersionTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mLatestVersion);

        mLatestVersionTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mLatestVersionState);

        mLatestVersionState.filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(v -> mToastMessage.onNext(v.getErrorCause()));

        // Initial fetch; combineLatest holds it until setCurrentVersion supplies a version.
        mLatestVersionTaskTrigger.onNext(true);
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    /**
     * Nothing happens before setStudentId has produced a loader, or while a load reports running;
     * otherwise the current loader refetches.
     */
    public void syncStudentProfilesFromRemote() {
        final State state = mStudentState.getValue();
        // ignore if task is running
        if (state != null && state.isRunning()) {
            return;
        }

        RxLoader<Student> loader = mStudentLoader.getValue();
        if (loader != null) {
            loader.refresh.run();
        }
    }

    public void syncDeviceInfosFromRemote() {
        final State state = mDeviceState.getValue();
        // ignore if task is running
        if (state != null && state.isRunning()) {
            return;
        }
        RxLoader<MonitoringDevice> loader = mDeviceLoader.getValue();
        if (loader != null) {
            loader.refresh.run();
        }
    }

    public void setTempFileDirs(File... dirs) {
        // The varargs array is wrapped in a fixed-size list and sent into the size pipeline.
        mTempFileDirs.onNext(Arrays.asList(dirs));
    }

    /**
     * Called from the resume path and from file events on the observer thread. A burst of events
     * during a write starts one computation, and the later events are dropped until it stops
     * running.
     */
    public void refreshTempFileDirsSize() {
        final State state = mTempFilesSizeComputeState.getValue();
        // ignore if task is running
        if (state != null && state.isRunning()) {
            return;
        }

        mTempFilesSizeTaskTrigger.onNext(true);
    }

    /**
     * Returns early when no directories are known or a previous clearing has not finished.
     * Deletion runs on the io scheduler, and the size is recomputed when it completes.
     */
    public void clearTempFileDirs() {
        final List<File> dirs = mTempFileDirs.getValue();
        if (ListUtils.isEmpty(dirs)) {
            return;
        }
        // only one pending request at once
        if (mClearTempFileDirsDisposable != null && !mClearTempFileDirsDisposable.isDisposed()) {
            return;
        }
        mClearTempFileDirsDisposable = Completable.fromAction(() -> {
                    for (File d : dirs) {
                        deleteDirectory(d);
                    }
                })
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::refreshTempFileDirsSize);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null for an unreadable directory, and the ignored delete results leave undeletable entries
     * in place. The directory passed in is removed as well, not only its contents.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] subDirs = dir.listFiles();
            if (subDirs != null) {
                for (File d : subDirs) {
                    deleteDirectory(d);
                }
            }
        }
        dir.delete();
    }

    public void setCurrentVersion(String versionName, int versionCode) {
        // Any emission, whatever its values, lets the pending version trigger produce a fetch.
        mCurrentVersion.onNext(Pair.create(versionName, versionCode));
    }

    /**
     * Skipped while a version fetch is running; otherwise it fires a new trigger.
     */
    public void syncLatestVersionFromRemote() {
        final State state = mLatestVersionState.getValue();
        // ignore if task is running
        if (state != null && state.isRunning()) {
            return;
        }

        mLatestVersionTaskTrigger.onNext(true);
    }

    /* working data */

    public Observable<Student> getStudent() {
        // hide() returns a plain Observable, so callers can read values but cannot push new ones
        // into the subject.
        return mStudent.hide();
    }

    public Observable<MonitoringDevice> getDevice() {
        return mDevice.hide();
    }

    public Observable<Long> getTempFilesSize() {
        return mTempFilesSize.hide();
    }

    public Observable<VersionInfo> getLatestVersion() {
        return mLatestVersion.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    /**
     * Builds each repository from the given context and passes all three to the constructor, which
     * wires the pipelines immediately.
     */
    public static SettingsViewModel create(Context context) {
        ApplicationRepository appRepository = ApplicationRepository.create(context);
        StudentsRepository studentsRepository = StudentsRepository.create(context);
        MonitoringDevicesRepository devicesRepository = MonitoringDevicesRepository.create(context);
        return new SettingsViewModel(appRepository, studentsRepository, devicesRepository);
    }
}
