/*
 * Builds the SQLite layer under AppDatabase. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops and checks the three tables, and onOpen hands the opened database to the
 * base class and starts its invalidation tracker. The tracker watches the same three table names,
 * so a table added to the schema must also be added there and to clearAllTables. Each DAO getter
 * builds its implementation on first use, then returns that same object, which shares this
 * database.
 */
package cn.belrimex.app4parents.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AppDatabase as Room would generate it: the schema (version 1) and the DAOs. The identity hash
 * is the md5 of the three CREATE statements; a schema change needs a new version and hash.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Each of the three DAO fields is created lazily; volatile lets the unlocked null check in its
    // getter see a fully built object written by another thread.
    private volatile StudentDao _studentDao;

    private volatile HomeworkDao _homeworkDao;

    private volatile MonitoringDeviceDao _monitoringDeviceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper records the hash passed after this delegate when it creates the file and
        // compares it with the stored one on later opens.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The students columns are the ones StudentDao_Impl reads and writes.
                db.execSQL("CREATE TABLE IF NOT EXISTS `students` (`id` TEXT NOT NULL, `name` TEXT, `avatar` TEXT, `birthday` TEXT, `school` TEXT, `clazz` TEXT, `studentCode` TEXT, `height` INTEGER, `weight` REAL, `steps` INTEGER, `calories` INTEGER, `start` TEXT, `end` TEXT, PRIMARY KEY(`id`))");
                // The primary key spans studentId then date, so one student can hold one row per
                // date.
                db.execSQL("CREATE TABLE IF NOT EXISTS `pending_homework` (`studentId` TEXT NOT NULL, `date` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, PRIMARY KEY(`studentId`, `date`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `monitoring_devices` (`studentId` TEXT NOT NULL, `imei` TEXT, `macAddress` TEXT, PRIMARY KEY(`studentId`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Names the same three tables as createAllTables so none survives a drop.
                db.execSQL("DROP TABLE IF EXISTS `students`");
                db.execSQL("DROP TABLE IF EXISTS `pending_homework`");
                db.execSQL("DROP TABLE IF EXISTS `monitoring_devices`");
            }

            // Nothing runs after table creation; no seed rows are inserted.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Must happen on every open: the base class runs its queries through mDatabase,
                // and the tracker needs the live connection to start observing the three tables.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected columns, mirroring the CREATE statements above; a differing name, type,
                // nullability or key position makes validation fail.
                final HashMap<String, TableInfo.Column> _columnsStudents = new HashMap<String, TableInfo.Column>(13);
                // The last argument is the column's 1-based position in the primary key, or 0 when
                // it is not part of the key; in pending_homework, studentId is 1 and date is 2.
                putColumn(_columnsStudents, "id", "TEXT", true, 1);
                putColumn(_columnsStudents, "name", "TEXT", false, 0);
                putColumn(_columnsStudents, "avatar", "TEXT", false, 0);
                putColumn(_columnsStudents, "birthday", "TEXT", false, 0);
                putColumn(_columnsStudents, "school", "TEXT", false, 0);
                putColumn(_columnsStudents, "clazz", "TEXT", false, 0);
                putColumn(_columnsStudents, "studentCode", "TEXT", false, 0);
                putColumn(_columnsStudents, "height", "INTEGER", false, 0);
                putColumn(_columnsStudents, "weight", "REAL", false, 0);
                putColumn(_columnsStudents, "steps", "INTEGER", false, 0);
                putColumn(_columnsStudents, "calories", "INTEGER", false, 0);
                putColumn(_columnsStudents, "start", "TEXT", false, 0);
                putColumn(_columnsStudents, "end", "TEXT", false, 0);
                final HashMap<String, TableInfo.Column> _columnsPendingHomework = new HashMap<String, TableInfo.Column>(5);
                putColumn(_columnsPendingHomework, "studentId", "TEXT", true, 1);
                putColumn(_columnsPendingHomework, "date", "INTEGER", true, 2);
                putColumn(_columnsPendingHomework, "duration", "INTEGER", true, 0);
                putColumn(_columnsPendingHomework, "start", "INTEGER", true, 0);
                putColumn(_columnsPendingHomework, "end", "INTEGER", true, 0);
                final HashMap<String, TableInfo.Column> _columnsMonitoringDevices = new HashMap<String, TableInfo.Column>(3);
                putColumn(_columnsMonitoringDevices, "studentId", "TEXT", true, 1);
                putColumn(_columnsMonitoringDevices, "imei", "TEXT", false, 0);
                putColumn(_columnsMonitoringDevices, "macAddress", "TEXT", false, 0);
                // Tables are checked in order and the first mismatch ends the chain: if students
                // differs, its result is returned and the other two tables are not read.
                RoomOpenHelper.ValidationResult _result = validateTable(db, "students", _columnsStudents);
                if (_result.isValid) {
                    _result = validateTable(db, "pending_homework", _columnsPendingHomework);
                }
                if (_result.isValid) {
                    _result = validateTable(db, "monitoring_devices", _columnsMonitoringDevices);
                }
                return _result;
            }
        }, "d0fb35a6bcd4cf506c7640a3e2cc3010");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    private static void putColumn(Map<String, TableInfo.Column> columns, String name, String type,
                                  boolean notNull, int primaryKeyPosition) {
        // No default value is declared for any column, matching the CREATE statements, which have
        // no DEFAULT clause.
        columns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, null,
                TableInfo.CREATED_FROM_ENTITY));
    }

    private static RoomOpenHelper.ValidationResult validateTable(SupportSQLiteDatabase db, String name,
                                                                 Map<String, TableInfo.Column> columns) {
        final TableInfo _info = new TableInfo(name, columns, new HashSet<TableInfo.ForeignKey>(0),
                new HashSet<TableInfo.Index>(0));
        // TableInfo.read gives the table as it exists in the file; the failure message prints both
        // shapes so the differing column can be found.
        final TableInfo _existing = TableInfo.read(db, name);
        if (!_info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, name + ".\n Expected:\n" + _info
                    + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so both maps are empty and only the three named
        // tables are observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables,
                "students", "pending_homework", "monitoring_devices");
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming block, so calls from the main thread are rejected here.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `students`");
            _db.execSQL("DELETE FROM `pending_homework`");
            _db.execSQL("DELETE FROM `monitoring_devices`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs whether or not the deletes succeeded. A full checkpoint moves write-ahead-log
            // pages into the main file. VACUUM, which SQLite refuses inside a transaction, runs
            // only when no outer transaction is still open, and shrinks the file after the
            // deletes.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // No DAO needs a type converter.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(StudentDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(HomeworkDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(MonitoringDeviceDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public StudentDao getStudentDao() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock; the second
        // check inside the lock stops two threads that both saw null from building two instances.
        if (_studentDao != null) {
            return _studentDao;
        } else {
            synchronized (this) {
                if (_studentDao == null) {
                    _studentDao = new StudentDao_Impl(this);
                }
                return _studentDao;
            }
        }
    }

    @Override
    public HomeworkDao getHomeworkDao() {
        if (_homeworkDao != null) {
            return _homeworkDao;
        } else {
            synchronized (this) {
                if (_homeworkDao == null) {
                    _homeworkDao = new HomeworkDao_Impl(this);
                }
                return _homeworkDao;
            }
        }
    }

    @Override
    public MonitoringDeviceDao getMonitoringDeviceDao() {
        // Locks on this database like the other two getters, so all three DAOs are created under
        // one monitor.
        if (_monitoringDeviceDao != null) {
            return _monitoringDeviceDao;
        } else {
            synchronized (this) {
                if (_monitoringDeviceDao == null) {
                    _monitoringDeviceDao = new MonitoringDeviceDao_Impl(this);
                }
                return _monitoringDeviceDao;
            }
        }
    }
}
