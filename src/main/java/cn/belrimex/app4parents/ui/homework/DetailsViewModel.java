/*
 * Loads and exposes the data of the homework details screen for one student: a monitoring-device
 * row and the homework details for a chosen date. Inputs arrive through subjects (student id, date
 * and reload triggers). combineLatest turns them into a repository loader or task, whose data and
 * state are split into separate BehaviorSubjects that the screen reads through the getters.
 * Nothing loads until setStudentId has been called, and homework also waits for show(date). Device
 * load errors that pass the authorization filter are sent out as toast messages.
 */
package cn.belrimex.app4parents.ui.homework;

import android.content.Context;

import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.MonitoringDeviceSpec;
import cn.belrimex.app4parents.repository.ExerciseDataRepository;
import cn.belrimex.app4parents.repository.MonitoringDevicesRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class DetailsViewModel extends AutoDisposeViewModel {

    /**
     * Publish subjects drop values sent before anyone subscribes. The constructor subscribes
     * first, so setStudentId may be called right after construction.
     */
    private final PublishSubject<String> mStudentId = PublishSubject.create();
    private final PublishSubject<Boolean> mDeviceLoaderTrigger = PublishSubject.create();
    /**
     * Holds the latest device loader so syncMonitoringDeviceInfosFromRemote can run its refresh
     * action.
     */
    private final BehaviorSubject<RxLoader<MonitoringDevice>> mDeviceLoader = BehaviorSubject.create();
    /**
     * Read synchronously by the reload methods to skip a request while one is running; it is null
     * until the first state arrives.
     */
    private final BehaviorSubject<State> mDeviceLoadState = BehaviorSubject.create();

    private final MonitoringDevicesRepository mDeviceRepository;

    private final BehaviorSubject<MonitoringDeviceSpec> mDevice = BehaviorSubject.create();
    private final BehaviorSubject<Date> mDate = BehaviorSubject.create();

    private final PublishSubject<Boolean> mTaskTrigger = PublishSubject.create();
    private final PublishSubject<RxTask<Homework>> mTask = PublishSubject.create();

    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    /**
     * BehaviorSubjects replay the last value, so a screen that subscribes late still gets the
     * latest state and specs.
     */
    private final BehaviorSubject<DetailsSpecs> mResult = BehaviorSubject.create();

    private final PublishSubject<Throwable> mToastMessage = PublishSubject.create();

    private final ExerciseDataRepository mDataRepository;

    public DetailsViewModel(MonitoringDevicesRepository repository,
                            ExerciseDataRepository dataRepository,
                            DetailsSpecsFactory factory) {
        mDeviceRepository = repository;
        mDataRepository = dataRepository;

        registerMonitoringDeviceLoader(factory);
        registerTask(factory);
    }

    private void registerMonitoringDeviceLoader(DetailsSpecsFactory factory) {
        // combineLatest emits only after both the student id and the trigger have emitted. After
        // that, each trigger re-emits with the latest id, while a repeated equal id is stopped by
        // distinctUntilChanged and starts no second load.
        Observable.combineLatest(mStudentId.distinctUntilChanged(), mDeviceLoaderTrigger,
                (studentId, o) -> mDeviceRepository.showMonitoringDevice(studentId))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mDeviceLoader);

        // Builds a device row spec from each loaded value and keeps the latest one in mDevice.
        mDeviceLoader.map(loader -> loader.data)
                .compose(RxUtils.disposeOnChanged())
                .map(factory::createMonitoringDeviceSpec)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mDevice);

        mDeviceLoader.map(loader -> loader.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mDeviceLoadState);

        // Only errored states reach the toast, and only those that pass the authorization filter.
        // The error cause itself is forwarded, not a text.
        mDeviceLoadState
                .filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));

        // Fired after the chains are subscribed, so combineLatest keeps this value. Sent earlier,
        // the publish subject would drop it and no load would start until a reload.
        mDeviceLoaderTrigger.onNext(true);
    }

    private void registerTask(DetailsSpecsFactory factory) {
        // Needs the student id, date and trigger to have emitted at least once. After that, a new
        // date or a trigger re-runs showHomeworkDetails with the latest values.
        Observable.combineLatest(mStudentId.distinctUntilChanged(), mDate, mTaskTrigger,
                (studentId, date, o) -> mDataRepository.showHomeworkDetails(studentId, date))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mTask);

        mTask.map(task -> task.result)
                .compose(RxUtils.disposeOnChanged())
                .distinctUntilChanged()
                .map(factory::createSpecs)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mResult);

        mTask.map(task -> task.state)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Same ordering reason as the device trigger: it is sent after subscribing, so the first
        // student id and date start a load.
        mTaskTrigger.onNext(true);
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    /**
     * Re-sending the trigger makes the combineLatest above ask the repository for a new loader. It
     * is skipped while a load is running.
     */
    public void reloadMonitoringDevicesInfos() {
        State currentRefreshState = mDeviceLoadState.getValue();

        if (currentRefreshState != null && currentRefreshState.isRunning()) {
            return;
        }

        mDeviceLoaderTrigger.onNext(true);
    }

    /**
     * Unlike reloadMonitoringDevicesInfos, this reuses the current loader and runs its refresh
     * action. It does nothing before the first loader exists.
     */
    public void syncMonitoringDeviceInfosFromRemote() {
        State currentRefreshState = mDeviceLoadState.getValue();

        if (currentRefreshState != null && currentRefreshState.isRunning()) {
            return;
        }

        RxLoader<MonitoringDevice> loader = mDeviceLoader.getValue();

        if (loader != null) {
            loader.refresh.run();
        }
    }

    public void show(Date date) {
        mDate.onNext(date);
    }

    /**
     * Skipped while the homework task is running. Otherwise the trigger re-runs the details
     * request for the current student and date.
     */
    public void syncFromRemote() {
        State currentState = mState.getValue();

        if (currentState != null && currentState.isRunning()) {
            return;
        }

        mTaskTrigger.onNext(true);
    }

    /**
     * hide() keeps callers from casting back to the subject and pushing values.
     */
    public Observable<Date> getDate() {
        return mDate.hide();
    }

    public Observable<MonitoringDeviceSpec> getMonitoringDevice() {
        return mDevice.hide();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<DetailsSpecs> getResult() {
        return mResult.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    /**
     * Builds both repositories and the factory from the given context, then wires them into a new
     * view model.
     */
    public static DetailsViewModel create(Context context) {
        MonitoringDevicesRepository repository = MonitoringDevicesRepository.create(context);
        ExerciseDataRepository dataRepository = ExerciseDataRepository.create(context);
        DetailsSpecsFactory factory = DetailsSpecsFactory.create(context);
        return new DetailsViewModel(repository, dataRepository, factory);
    }

}
