/*
 * Connects a monitoring device to a student by scanned IMEI. A connect request starts as soon as
 * both a student id and an IMEI have been pushed in, and again whenever either changes. Each
 * request is an RxTask from the repository, whose result feeds mDevice and whose state feeds
 * mState. Failed states that pass checkAuthorized are re-sent as errors on mToastMessage.
 */
package cn.belrimex.app4parents.ui.monitoringdevice;

import android.content.Context;

import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.repository.MonitoringDevicesRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.rxjava2.RxUtils;

public class MonitoringDeviceQrScanViewModel extends AutoDisposeViewModel {

  public static MonitoringDeviceQrScanViewModel create(Context context) {
    MonitoringDevicesRepository repository = MonitoringDevicesRepository.create(context);
    return new MonitoringDeviceQrScanViewModel(repository);
  }

  /**
   * A PublishSubject keeps no value, so the student id counts only if setStudentId is called after
   * the constructor has subscribed, which the activity's factory does.
   */
  private final PublishSubject<String> mStudentId;
  private final BehaviorSubject<String> mIMEI;
  private final BehaviorSubject<MonitoringDevice> mDevice;
  private final BehaviorSubject<State> mState;
  private final PublishSubject<Throwable> mToastMessage;

  private final MonitoringDevicesRepository mRepository;

  public MonitoringDeviceQrScanViewModel(MonitoringDevicesRepository repository) {
    mStudentId = PublishSubject.create();
    mIMEI = BehaviorSubject.create();
    mDevice = BehaviorSubject.create();
    mState = BehaviorSubject.create();
    mToastMessage = PublishSubject.create();

    mRepository = repository;

    registerConnectTask();
  }

  private void registerConnectTask() {
    PublishSubject<RxTask<MonitoringDevice>> task = PublishSubject.create();
    // combineLatest stays silent until both subjects have emitted. After that, every new IMEI or
    // student id produces a new connect task.
    Observable.combineLatest(mStudentId, mIMEI, mRepository::connectMonitoringDeviceByIMEI)
      .as(AutoDispose.autoDisposable(this))
      .subscribe(task);
    task.map(t -> t.result)
      .compose(RxUtils.disposeOnChanged())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(mDevice);
    task.map(t -> t.state)
      .compose(RxUtils.disposeOnChanged())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(mState);

    // Error states that pass checkAuthorized are forwarded as the cause for display.
    mState.filter(State::hasError)
      .filter(AuthenticationUtils.checkAuthorized())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
  }

  public void setStudentId(String studentId) {
    mStudentId.onNext(studentId);
  }

  public void connect(String imei) {
    mIMEI.onNext(imei);
  }

  /**
   * Returns the last submitted IMEI, or null before connect has ever been called.
   */
  public String getIMEI() {
    return mIMEI.getValue();
  }

  public Observable<State> getState() {
    return mState.hide();
  }

  public Observable<MonitoringDevice> getDevice() {
    return mDevice.hide();
  }

  public Observable<Throwable> getToastMessage() {
    return mToastMessage.hide();
  }
}
