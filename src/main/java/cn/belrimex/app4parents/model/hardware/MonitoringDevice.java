/*
 * Plain Gson-mapped record linking a student id to a device IMEI and Bluetooth address, with the
 * address read from the mac_address key.
 */
package cn.belrimex.app4parents.model.hardware;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a fitness device.
 */
public class MonitoringDevice {

    /**
     * Shared instance whose fields are all null.
     */
    public static final MonitoringDevice EMPTY = new MonitoringDevice();

    /**
     * 学生id
     */
    public String studentId;

    /**
     * IMEI
     */
    public String imei;

    /**
     * 手环的蓝牙地址
     */
    @SerializedName("mac_address")
    public String macAddress;

}
