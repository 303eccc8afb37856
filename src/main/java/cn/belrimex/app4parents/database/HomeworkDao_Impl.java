/*
 * Turns HomeworkDao calls into SQL on pending_homework. The constructor prepares one insert
 * adapter and one delete adapter that bind a PendingHomework's fields. The two queries build their
 * statements on each call and map every row back through read. Each write runs inside its own
 * transaction on the shared RoomDatabase, and each read closes its cursor and releases its
 * statement even when mapping throws.
 */
package cn.belrimex.app4parents.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.belrimex.app4parents.model.homework.PendingHomework;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the `pending_homework` table, keyed by studentId and date.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HomeworkDao_Impl implements HomeworkDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PendingHomework> __insertionAdapterOfPendingHomework;

    private final EntityDeletionOrUpdateAdapter<PendingHomework> __deletionAdapterOfPendingHomework;

    public HomeworkDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // A second record for the same student and date replaces the first.
        this.__insertionAdapterOfPendingHomework = new EntityInsertionAdapter<PendingHomework>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `pending_homework` (`studentId`,`date`,`duration`,`start`,`end`) VALUES (?,?,?,?,?)";
            }

            // Bind positions follow the column list: studentId 1, date 2, duration 3, start 4, end
            // 5; the four long fields bind as integers.
            @Override
            public void bind(SupportSQLiteStatement stmt, PendingHomework value) {
                if (value.studentId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.studentId);
                }
                stmt.bindLong(2, value.date);
                stmt.bindLong(3, value.duration);
                stmt.bindLong(4, value.start);
                stmt.bindLong(5, value.end);
            }
        };
        this.__deletionAdapterOfPendingHomework = new EntityDeletionOrUpdateAdapter<PendingHomework>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `pending_homework` WHERE `studentId` = ? AND `date` = ?";
            }

            // Only the two key columns are bound, so a delete removes the row whose studentId and
            // date match the given record; its other fields play no part.
            @Override
            public void bind(SupportSQLiteStatement stmt, PendingHomework value) {
                if (value.studentId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.studentId);
                }
                stmt.bindLong(2, value.date);
            }
        };
    }

    @Override
    public void insert(PendingHomework homework) {
        // Room's check that no suspending transaction is open on this thread; the blocking insert
        // then runs in its own transaction, which commits only if setTransactionSuccessful is
        // reached.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPendingHomework.insert(homework);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(PendingHomework homework) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the delete for this record; when no row matches, nothing is removed and
            // no error is raised.
            __deletionAdapterOfPendingHomework.handle(homework);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PendingHomework load(String studentId, long date) {
        final String _sql = "SELECT * FROM pending_homework WHERE studentId = ? AND date = ? LIMIT 1";
        // Acquires a pooled query with two argument slots; the finally block below releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (studentId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, studentId);
        }
        _statement.bindLong(2, date);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // moveToFirst is false on an empty result, so a date even one millisecond off the
            // stored value matches nothing and gives null.
            return _cursor.moveToFirst() ? read(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PendingHomework> loadAll(String studentId) {
        final String _sql = "SELECT * FROM pending_homework WHERE studentId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (studentId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, studentId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized by the row count; with no rows for the student, the empty list is returned,
            // never null.
            final List<PendingHomework> _result = new ArrayList<PendingHomework>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(read(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Columns are found by name, so the column order of SELECT * does not matter; a column missing
    // from the cursor makes getColumnIndexOrThrow throw.
    private static PendingHomework read(Cursor _cursor) {
        final PendingHomework _item = new PendingHomework();
        _item.studentId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "studentId"));
        _item.date = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "date"));
        _item.duration = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "duration"));
        _item.start = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "start"));
        _item.end = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "end"));
        return _item;
    }
}
