/*
 * Stores Student objects as single rows of the `students` table and reads them back. Each
 * Student's four nested groups (school roll, body index, exercise goal, school time) are spread
 * over thirteen flat columns. The constructor builds three adapters that own the insert, delete
 * and update SQL and the binding of values to placeholders. The public write methods only wrap an
 * adapter call in a transaction. load reads one row by id and rebuilds the nested groups, giving
 * null for any group whose columns are all NULL.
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

import cn.belrimex.app4parents.model.role.Student;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDao_Impl implements StudentDao {
    // Every adapter, transaction and query in this class runs against this database.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Student> __insertionAdapterOfStudent;

    private final EntityDeletionOrUpdateAdapter<Student> __deletionAdapterOfStudent;

    private final EntityDeletionOrUpdateAdapter<Student> __updateAdapterOfStudent;

    // Builds the three adapters once. The DAO methods below reuse them for every call, so the SQL
    // text and binding logic live only here.
    public StudentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStudent = new EntityInsertionAdapter<Student>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes placeholder indexes 1 to 13 used by bind below, so
                // adding or moving a column means changing both. On a constraint conflict SQLite
                // replaces the clashing row instead of failing.
                return "INSERT OR REPLACE INTO `students` (`id`,`name`,`avatar`,`birthday`,`school`,`clazz`,`studentCode`,`height`,`weight`,`steps`,`calories`,`start`,`end`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Student value) {
                // bindString is not given null, so each nullable string field is checked and bound
                // as SQL NULL instead.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.avatar == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.avatar);
                }
                if (value.birthday == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.birthday);
                }
                // A null group writes NULL to all three of its columns. load turns an all-NULL
                // trio back into a null group, so a SchoolRoll whose three fields are all null
                // also comes back as null rather than as an empty object.
                final Student.SchoolRoll tmpSchoolRoll = value.schoolRoll;
                if (tmpSchoolRoll != null) {
                    if (tmpSchoolRoll.school == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, tmpSchoolRoll.school);
                    }
                    if (tmpSchoolRoll.clazz == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, tmpSchoolRoll.clazz);
                    }
                    if (tmpSchoolRoll.studentCode == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, tmpSchoolRoll.studentCode);
                    }
                } else {
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                }
                // height and weight are bound through bindLong and bindDouble with no null check
                // per field. A present BodyIndex with height 0 stores 0, and only a missing
                // BodyIndex stores NULL.
                final Student.BodyIndex tmpBodyIndex = value.bodyIndex;
                if (tmpBodyIndex != null) {
                    stmt.bindLong(8, tmpBodyIndex.height);
                    stmt.bindDouble(9, tmpBodyIndex.weight);
                } else {
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                }
                // Same pattern as the body index: steps and calories become NULL only when the
                // whole ExerciseGoal is missing.
                final Student.ExerciseGoal tmpExerciseGoal = value.exerciseGoal;
                if (tmpExerciseGoal != null) {
                    stmt.bindLong(10, tmpExerciseGoal.steps);
                    stmt.bindLong(11, tmpExerciseGoal.calories);
                } else {
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                }
                final Student.SchoolTime tmpSchoolTime = value.schoolTime;
                if (tmpSchoolTime != null) {
                    if (tmpSchoolTime.start == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, tmpSchoolTime.start);
                    }
                    if (tmpSchoolTime.end == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, tmpSchoolTime.end);
                    }
                } else {
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                }
            }
        };
        // Only the id is bound. A Student with a null id binds NULL, and `id = NULL` matches no
        // row in SQL, so such a delete removes nothing.
        this.__deletionAdapterOfStudent = new EntityDeletionOrUpdateAdapter<Student>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `students` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Student value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        // Fourteen placeholders: 1 to 13 are the SET values in the same order as the insert, and
        // 14 is the WHERE id. On a constraint violation OR ABORT undoes this statement's changes
        // and raises an error.
        this.__updateAdapterOfStudent = new EntityDeletionOrUpdateAdapter<Student>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `students` SET `id` = ?,`name` = ?,`avatar` = ?,`birthday` = ?,`school` = ?,`clazz` = ?,`studentCode` = ?,`height` = ?,`weight` = ?,`steps` = ?,`calories` = ?,`start` = ?,`end` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Student value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.avatar == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.avatar);
                }
                if (value.birthday == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.birthday);
                }
                final Student.SchoolRoll tmpSchoolRoll = value.schoolRoll;
                if (tmpSchoolRoll != null) {
                    if (tmpSchoolRoll.school == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, tmpSchoolRoll.school);
                    }
                    if (tmpSchoolRoll.clazz == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, tmpSchoolRoll.clazz);
                    }
                    if (tmpSchoolRoll.studentCode == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, tmpSchoolRoll.studentCode);
                    }
                } else {
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                }
                final Student.BodyIndex tmpBodyIndex = value.bodyIndex;
                if (tmpBodyIndex != null) {
                    stmt.bindLong(8, tmpBodyIndex.height);
                    stmt.bindDouble(9, tmpBodyIndex.weight);
                } else {
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                }
                final Student.ExerciseGoal tmpExerciseGoal = value.exerciseGoal;
                if (tmpExerciseGoal != null) {
                    stmt.bindLong(10, tmpExerciseGoal.steps);
                    stmt.bindLong(11, tmpExerciseGoal.calories);
                } else {
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                }
                final Student.SchoolTime tmpSchoolTime = value.schoolTime;
                if (tmpSchoolTime != null) {
                    if (tmpSchoolTime.start == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, tmpSchoolTime.start);
                    }
                    if (tmpSchoolTime.end == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, tmpSchoolTime.end);
                    }
                } else {
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                }
                // The id is bound both as the new value (1) and as the row selector (14), with the
                // same value each time. An update therefore can never move a row to a different
                // id.
                if (value.id == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.id);
                }
            }
        };
    }

    @Override
    public void insert(Student sd) {
        // Checks that the call is not made inside a suspending transaction before opening a
        // blocking one.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStudent.insert(sd);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. If the adapter
            // throws, the write is rolled back and the exception still propagates.
            __db.endTransaction();
        }
    }

    // The whole list is written in one transaction. If any row fails, none of the list is kept. An
    // empty list runs no statement.
    @Override
    public void inserts(List<Student> students) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStudent.insert(students);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Student sd) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of deleted rows, which this method discards, so a missing
            // id passes silently.
            __deletionAdapterOfStudent.handle(sd);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Student sd) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A Student whose id matches no row updates nothing and still commits without error.
            __updateAdapterOfStudent.handle(sd);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Student load(String id) {
        // LIMIT 1 stops after the first match. A null id binds NULL, which matches no row, so the
        // result is null.
        final String _sql = "SELECT * FROM students WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        // Runs the query directly on the calling thread after the same transaction check as the
        // write methods.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once before reading, so the column order of `SELECT *`
            // does not matter. A missing column throws here, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
            final int _cursorIndexOfSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "school");
            final int _cursorIndexOfClazz = CursorUtil.getColumnIndexOrThrow(_cursor, "clazz");
            final int _cursorIndexOfStudentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "studentCode");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
            final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
            final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final Student _result;
            // An empty cursor, meaning no row with this id, makes the method return null.
            if(_cursor.moveToFirst()) {
                final Student.SchoolRoll _tmpSchoolRoll;
                // The group is built unless all three columns are NULL. If only some are NULL, the
                // group is still created, with null in those fields.
                if (!(_cursor.isNull(_cursorIndexOfSchool) && _cursor.isNull(_cursorIndexOfClazz) && _cursor.isNull(_cursorIndexOfStudentCode))) {
                    _tmpSchoolRoll = new Student.SchoolRoll();
                    _tmpSchoolRoll.school = _cursor.getString(_cursorIndexOfSchool);
                    _tmpSchoolRoll.clazz = _cursor.getString(_cursorIndexOfClazz);
                    _tmpSchoolRoll.studentCode = _cursor.getString(_cursorIndexOfStudentCode);
                }  else  {
                    _tmpSchoolRoll = null;
                }
                final Student.BodyIndex _tmpBodyIndex;
                // The group is created when either column is non-NULL. A NULL column is still read
                // through getInt or getFloat into a primitive field.
                if (!(_cursor.isNull(_cursorIndexOfHeight) && _cursor.isNull(_cursorIndexOfWeight))) {
                    _tmpBodyIndex = new Student.BodyIndex();
                    _tmpBodyIndex.height = _cursor.getInt(_cursorIndexOfHeight);
                    _tmpBodyIndex.weight = _cursor.getFloat(_cursorIndexOfWeight);
                }  else  {
                    _tmpBodyIndex = null;
                }
                final Student.ExerciseGoal _tmpExerciseGoal;
                if (!(_cursor.isNull(_cursorIndexOfSteps) && _cursor.isNull(_cursorIndexOfCalories))) {
                    _tmpExerciseGoal = new Student.ExerciseGoal();
                    _tmpExerciseGoal.steps = _cursor.getInt(_cursorIndexOfSteps);
                    _tmpExerciseGoal.calories = _cursor.getInt(_cursorIndexOfCalories);
                }  else  {
                    _tmpExerciseGoal = null;
                }
                final Student.SchoolTime _tmpSchoolTime;
                if (!(_cursor.isNull(_cursorIndexOfStart) && _cursor.isNull(_cursorIndexOfEnd))) {
                    _tmpSchoolTime = new Student.SchoolTime();
                    _tmpSchoolTime.start = _cursor.getString(_cursorIndexOfStart);
                    _tmpSchoolTime.end = _cursor.getString(_cursorIndexOfEnd);
                }  else  {
                    _tmpSchoolTime = null;
                }
                // The flat columns and the rebuilt groups are combined into one Student. Groups
                // that were all-NULL stay null here.
                _result = new Student();
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
                _result.birthday = _cursor.getString(_cursorIndexOfBirthday);
                _result.schoolRoll = _tmpSchoolRoll;
                _result.bodyIndex = _tmpBodyIndex;
                _result.exerciseGoal = _tmpExerciseGoal;
                _result.schoolTime = _tmpSchoolTime;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every path, including a throw while reading. Closing the cursor and
            // releasing the acquired statement must be paired with the acquire above.
            _cursor.close();
            _statement.release();
        }
    }
}
