/*
 * Keeps a student's monitoring device in step between StudentService and the local AppDatabase.
 * Reading combines a database load with a network fetch through createLoaderForNotObservable, and
 * each network result is stamped with the student id and written to the MonitoringDevice DAO
 * inside a transaction. Connecting by IMEI or by MAC address sends the bind request, then fetches
 * the device again and stores it. Disconnecting deletes the stored row once the server answers.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;

import cn.belrimex.app4parents.database.AppDatabase;
import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.network.service.StudentService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;
import cn.belrimex.app4parents.util.ProviderFactory;

import fit.knowhatodo.utils.HardwareUtils;

import io.reactivex.Observable;

import me.galrara.repository.BaseRepository;
import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.ObjectsCompat;

public class MonitoringDevicesRepository extends BaseRepository {

    public static MonitoringDevicesRepository create(Context context) {
        return new MonitoringDevicesRepository(AppDatabase.get(context), ProviderFactory.get(context));
    }

    private final AppDatabase mDatabase;
    private final DefaultServiceProvider mServiceProvider;

    private MonitoringDevicesRepository(AppDatabase database, ProviderFactory providerFactory) {
        mDatabase = database;
        mServiceProvider = providerFactory.getServiceProvider();
    }

    public RxLoader<MonitoringDevice> showMonitoringDevice(String studentId) {
        StudentService service = mServiceProvider.create(StudentService.class);

        Observable<MonitoringDevice> network = service.showMonitoringDevice(studentId)
                .doOnNext(device -> {
                    // Sets studentId before insertion so the row can be loaded back by student id.
                    // Null imei and macAddress values are replaced with empty strings, so a device
                    // without them is stored with blanks.
                    device.studentId = studentId;
                    if (ObjectsCompat.isNull(device.imei)) {
                        device.imei = "";
                    }
                    if (ObjectsCompat.isNull(device.macAddress)) {
                        device.macAddress = "";
                    }
                    mDatabase.runInTransaction(() -> {
                        mDatabase.getMonitoringDeviceDao().insert(device);
                    });
                });

        // Loads the stored device only when subscribed. RxJava 2 does not allow null emissions, so
        // a missing row is emitted as MonitoringDevice.EMPTY.
        Observable<MonitoringDevice> local = Observable.create(emitter -> {
            MonitoringDevice device = mDatabase.getMonitoringDeviceDao().load(studentId);
            if (device == null) {
                device = MonitoringDevice.EMPTY;
            }
            emitter.onNext(device);
            emitter.onComplete();
        });

        return createLoaderForNotObservable(local, network);
    }

    public RxTask<MonitoringDevice> connectMonitoringDeviceByIMEI(String studentId, String imeiOrCode) {
        StudentService service = mServiceProvider.create(StudentService.class);

        // concatMap waits for the bind response before asking for the device, so the stored row
        // reflects the server state after binding. The SimpleResult itself is discarded. The IMEI
        // or code goes as the second argument and null as the third.
        Observable<MonitoringDevice> observable =
                service.connectMonitoringDevice(studentId, imeiOrCode, null)
                        .concatMap(simpleResult -> service.showMonitoringDevice(studentId))
                        .doOnNext(device -> {
                            device.studentId = studentId;
                            mDatabase.runInTransaction(() -> mDatabase.getMonitoringDeviceDao().insert(device));
                        });

        return createTask(observable);
    }

    public RxTask<MonitoringDevice> connectMonitoringDeviceByMacAddress(String studentId, String macAddress) {
        StudentService service = mServiceProvider.create(StudentService.class);

        // Here the IMEI slot is null, and the MAC address is normalized by HardwareUtils before it
        // is sent. The rest follows connectMonitoringDeviceByIMEI.
        Observable<MonitoringDevice> observable =
                service.connectMonitoringDevice(studentId, null, HardwareUtils.normalizeMacAddress(macAddress))
                        .concatMap(simpleResult -> service.showMonitoringDevice(studentId))
                        .doOnNext(device -> {
                            device.studentId = studentId;
                            mDatabase.runInTransaction(() -> mDatabase.getMonitoringDeviceDao().insert(device));
                        });

        return createTask(observable);
    }

    public RxTask<SimpleResult> disconnectMonitoringDevice(String studentId) {
        StudentService service = mServiceProvider.create(StudentService.class);

        // The local row is deleted only when a result is emitted. An error response leaves the
        // stored device in place.
        Observable<SimpleResult> observable = service.disconnectMonitoringDevice(studentId)
                .doOnNext(simpleResult -> {
                    mDatabase.runInTransaction(() -> mDatabase.getMonitoringDeviceDao().delete(studentId));
                });

        return createTask(observable);
    }

}
