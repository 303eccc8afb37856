package cn.belrimex.app4parents.database;

import androidx.room.Dao;

import cn.belrimex.app4parents.model.hardware.MonitoringDevice;

/**
 * The monitoring device of each student, at most one (implemented by MonitoringDeviceDao_Impl).
 */
@Dao
public interface MonitoringDeviceDao {
    void insert(MonitoringDevice device);

    /**
     * Null when the student has no device stored.
     */
    MonitoringDevice load(String studentId);

    void delete(String studentId);
}
