/*
 * Holds the Bluetooth-enabled flag, the student id and the chosen Bluetooth device as Rx subjects,
 * and turns each chosen device into a repository request that connects it by MAC address for that
 * student. The constructor builds that request stream and passes it, together with the device,
 * state and error subjects, to the base class's task and error helpers. The getters expose each
 * stream through hide, so only this class can push values.
 */
package cn.belrimex.app4parents.ui.monitoringdevice.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.repository.MonitoringDevicesRepository;

import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.viewmodel.RepositorySupportedViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.repository.State;

public class BluetoothDevicesViewModel extends RepositorySupportedViewModel {
    private final MonitoringDevicesRepository mRepository;
    private final BehaviorSubject<Boolean> mBluetoothEnabled = BehaviorSubject.create();
    /**
     * A PublishSubject keeps no value, so setStudentId takes effect only because the constructor
     * subscribes before the fragment's factory calls it.
     */
    private final PublishSubject<String> mStudentId = PublishSubject.create();
    /**
     * A BehaviorSubject, so the fragment can read back the last chosen device when it shows a
     * connection error.
     */
    private final BehaviorSubject<BluetoothDevice> mBluetoothDevice = BehaviorSubject.create();
    private final BehaviorSubject<String> mIMEI = BehaviorSubject.create();
    private final BehaviorSubject<MonitoringDevice> mDevice = BehaviorSubject.create();
    private final BehaviorSubject<State> mState = BehaviorSubject.create();
    private final PublishSubject<Throwable> mErrorToast = PublishSubject.create();

    public BluetoothDevicesViewModel(MonitoringDevicesRepository repository) {
        mRepository = repository;
        registerConnectTask();
    }

    private void registerConnectTask() {
        final PublishSubject connectTask = PublishSubject.create();
        // combineLatest waits until both a student id and a device have arrived, then emits again
        // on each new one. For example, setStudentId with s1 followed by connect with devices A
        // and B gives two repository calls, one with A's address and one with B's, both for s1.
        Observable.combineLatest(mStudentId, mBluetoothDevice, (studentId, device) -> {
                    final String macAddress = device.getAddress();
                    return mRepository.connectMonitoringDeviceByMacAddress(studentId, macAddress);
                })
                .as(AutoDispose.autoDisposable(this))
                .subscribe(connectTask);
        registerTask(connectTask, mDevice, mState);
        registerErrorToast(mState, mErrorToast);
    }

    public void setBluetoothEnabled(boolean enabled) {
        mBluetoothEnabled.onNext(enabled);
    }

    public Observable<Boolean> isBluetoothEnabled() {
        return mBluetoothEnabled.hide();
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    public void connect(BluetoothDevice device) {
        mBluetoothDevice.onNext(device);
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice.getValue();
    }

    public Observable<State> getState() {
        return mState.hide();
    }

    public Observable<MonitoringDevice> getDevice() {
        return mDevice.hide();
    }

    public Observable<Throwable> getErrorToast() {
        return mErrorToast.hide();
    }

    /**
     * Builds the repository from the context. The fragment's view model factory uses this method
     * to create the view model.
     */
    public static BluetoothDevicesViewModel create(Context context) {
        return new BluetoothDevicesViewModel(MonitoringDevicesRepository.create(context));
    }
}
