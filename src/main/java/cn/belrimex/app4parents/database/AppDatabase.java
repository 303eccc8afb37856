package cn.belrimex.app4parents.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.model.homework.PendingHomework;
import cn.belrimex.app4parents.model.role.Student;

/**
 * The app's local database. The build runs no Room annotation processor: AppDatabase_Impl and
 * the DAO implementations are written by hand in the shape Room generates, and Room finds
 * AppDatabase_Impl by its name.
 */
@Database(entities = {Student.class, PendingHomework.class, MonitoringDevice.class}, version = 1,
        exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "app.db";

    private static volatile AppDatabase sInstance;

    public static AppDatabase get(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return sInstance;
    }

    public abstract StudentDao getStudentDao();

    public abstract HomeworkDao getHomeworkDao();

    public abstract MonitoringDeviceDao getMonitoringDeviceDao();
}
