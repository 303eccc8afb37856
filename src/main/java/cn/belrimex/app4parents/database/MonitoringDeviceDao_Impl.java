/*
 * Turns MonitoringDeviceDao calls into SQL on monitoring_devices. insert goes through an adapter
 * that binds all three fields. load builds a query on each call and copies the first row into a
 * new MonitoringDevice. delete reuses one compiled statement created in the constructor. Writes
 * run in their own transactions on the shared RoomDatabase.
 */
package cn.belrimex.app4parents.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.belrimex.app4parents.model.hardware.MonitoringDevice;

/**
 * Room DAO for the `monitoring_devices` table, keyed by studentId.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MonitoringDeviceDao_Impl implements MonitoringDeviceDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<MonitoringDevice> __insertionAdapterOfMonitoringDevice;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public MonitoringDeviceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // A student has one device: storing another replaces it.
        this.__insertionAdapterOfMonitoringDevice = new EntityInsertionAdapter<MonitoringDevice>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `monitoring_devices` (`studentId`,`imei`,`macAddress`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MonitoringDevice value) {
                // Each nullable field binds SQL NULL when null and its string otherwise; positions
                // 1 to 3 follow the column list.
                if (value.studentId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.studentId);
                }
                if (value.imei == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.imei);
                }
                if (value.macAddress == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.macAddress);
                }
            }
        };
        // SharedSQLiteStatement compiles the delete once and lends it out through acquire; each
        // use has to hand it back with release.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM monitoring_devices WHERE studentId = ?";
            }
        };
    }

    @Override
    public void insert(MonitoringDevice device) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMonitoringDevice.insert(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public MonitoringDevice load(String studentId) {
        // LIMIT 1 together with the studentId key gives at most one row.
        final String _sql = "SELECT * FROM monitoring_devices WHERE studentId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (studentId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, studentId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final MonitoringDevice _result;
            // With no row for the student, the result stays null; a stored device whose imei or
            // macAddress is NULL comes back with that field null.
            if (_cursor.moveToFirst()) {
                _result = new MonitoringDevice();
                // Columns are looked up by name, so their order in SELECT * does not matter.
                _result.studentId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "studentId"));
                _result.imei = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "imei"));
                _result.macAddress = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress"));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closed and released in finally, so the cursor and the pooled query are freed even if
            // reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(String studentId) {
        __db.assertNotSuspendingTransaction();
        // Acquired before binding; the outer finally returns the shared statement once the delete
        // has run or thrown.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        if (studentId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, studentId);
        }
        try {
            __db.beginTransaction();
            try {
                // Deleting for a student with no stored device affects zero rows and raises no
                // error.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDelete.release(_stmt);
        }
    }
}
