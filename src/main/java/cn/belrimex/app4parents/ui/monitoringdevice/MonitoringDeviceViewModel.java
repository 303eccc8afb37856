/*
 * Loads and unbinds the monitoring device of the watched student. A loader for the device is
 * created from the repository whenever the student id changes or a reload is triggered, and the
 * loader's data and state are split into mDevice and mDeviceLoadState. disconnect pushes a trigger
 * that runs one repository request for the current student; on a result the device is cleared to
 * EMPTY, the result is published, and the current loader is refreshed. Errors from both flows that
 * pass checkAuthorized go to mToastMessage.
 */
package cn.belrimex.app4parents.ui.monitoringdevice;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.repository.MonitoringDevicesRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class MonitoringDeviceViewModel extends AutoDisposeViewModel {

  public static MonitoringDeviceViewModel create(Context context) {
    MonitoringDevicesRepository repository = MonitoringDevicesRepository.create(context);
    return new MonitoringDeviceViewModel(repository);
  }

  /**
   * A BehaviorSubject keeps the latest id, so both the loader combination and take(1) in the
   * disconnect flow can read it after it was set.
   */
  private final BehaviorSubject<String> mStudentId;
  private final PublishSubject<Boolean> mDeviceLoaderTrigger;
  private final BehaviorSubject<RxLoader<MonitoringDevice>> mDeviceLoader;
  private final BehaviorSubject<State> mDeviceLoadState;
  private final BehaviorSubject<MonitoringDevice> mDevice;
  private final PublishSubject<Boolean> mDisconnectTrigger;
  private final BehaviorSubject<State> mDisconnectState;
  private final BehaviorSubject<SimpleResult> mDisconnectResult;
  private final PublishSubject<Throwable> mToastMessage;

  private final MonitoringDevicesRepository mRepository;

  public MonitoringDeviceViewModel(MonitoringDevicesRepository repository) {
    mStudentId = BehaviorSubject.create();

    mDeviceLoaderTrigger = PublishSubject.create();
    mDeviceLoader = BehaviorSubject.create();
    mDeviceLoadState = BehaviorSubject.create();
    mDevice = BehaviorSubject.create();

    mDisconnectTrigger = PublishSubject.create();
    mDisconnectState = BehaviorSubject.create();
    mDisconnectResult = BehaviorSubject.create();

    mToastMessage = PublishSubject.create();

    mRepository = repository;

    registerMonitoringDeviceLoader();
    registerDisconnectTask();
  }

  private void registerMonitoringDeviceLoader() {
    // Example: setStudentId("a") after the first trigger creates one loader for "a". Each reload
    // trigger then creates a new loader for "a", and setting "a" again is dropped by
    // distinctUntilChanged.
    Observable.combineLatest(mStudentId.distinctUntilChanged(), mDeviceLoaderTrigger, (studentId, trigger) -> mRepository.showMonitoringDevice(studentId))
      .as(AutoDispose.autoDisposable(this))
      .subscribe(mDeviceLoader);
    // This initial trigger is sent after the subscription above, because a PublishSubject drops
    // values sent before anyone subscribes. It means the first loader is created as soon as a
    // student id arrives.
    mDeviceLoaderTrigger.onNext(Boolean.TRUE);

    mDeviceLoader.map(loader -> loader.data)
      .compose(RxUtils.disposeOnChanged())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(mDevice);
    mDeviceLoader.map(loader -> loader.state)
      .compose(RxUtils.disposeOnChanged())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(mDeviceLoadState);

    mDeviceLoadState.filter(State::hasError)
      .filter(AuthenticationUtils.checkAuthorized())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
  }

  private void registerDisconnectTask() {
    PublishSubject<RxTask<SimpleResult>> task = PublishSubject.create();
    // If disconnect() is called before a student ID is set, the trigger waits for the first ID and
    // sends the request once it arrives. Each trigger sends one request only.
    mDisconnectTrigger.switchMap(trigger -> mStudentId.take(1)).map(studentId -> mRepository.disconnectMonitoringDevice(studentId))
      .as(AutoDispose.autoDisposable(this))
      .subscribe(task);
    task.map(t -> t.result)
      .compose(RxUtils.disposeOnChanged())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(result -> {
        // The device is cleared before the remote sync so observers show the unbound layout at
        // once, without waiting for the refreshed data.
        mDevice.onNext(MonitoringDevice.EMPTY);
        mDisconnectResult.onNext(result);
        syncDeviceInfosFromRemote();
      });
    task.map(t -> t.state)
      .compose(RxUtils.disposeOnChanged())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(mDisconnectState);

    mDisconnectState.filter(State::hasError)
      .filter(AuthenticationUtils.checkAuthorized())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(state -> {
        if (state.hasError()) {
          mToastMessage.onNext(state.getErrorCause());
        }
      });
  }

  public void setStudentId(String studentId) {
    mStudentId.onNext(studentId);
  }

  /**
   * Creates a fresh loader through the trigger unless a load is running. A null state means
   * nothing has been loaded yet, so the reload proceeds.
   */
  public void reloadMonitoringDevicesInfos() {
    State current = mDeviceLoadState.getValue();
    if (current == null || !current.isRunning()) {
      mDeviceLoaderTrigger.onNext(Boolean.TRUE);
    }
  }

  /**
   * Unlike reloadMonitoringDevicesInfos, this refreshes the existing loader instead of creating a
   * new one. It does nothing until a loader exists or while a load is running.
   */
  public void syncDeviceInfosFromRemote() {
    State current = mDeviceLoadState.getValue();
    if (current == null || !current.isRunning()) {
      RxLoader<MonitoringDevice> loader = mDeviceLoader.getValue();
      if (loader != null) {
        loader.refresh.run();
      }
    }
  }

  public void disconnect() {
    mDisconnectTrigger.onNext(Boolean.TRUE);
  }

  public Observable<MonitoringDevice> getDevice() {
    return mDevice.hide();
  }

  public Observable<State> getDisconnectState() {
    return mDisconnectState.hide();
  }

  public Observable<SimpleResult> getDisconnectResult() {
    return mDisconnectResult.hide();
  }

  public Observable<Throwable> getToastMessage() {
    return mToastMessage.hide();
  }
}
