/*
 * Reads typed values from the cursor's current row by column name. Each helper resolves the index
 * with getColumnIndexOrThrow, so a misspelled or absent column raises IllegalArgumentException
 * instead of reading index -1.
 */
package me.galrara.utils.database;

import android.database.Cursor;

public final class CursorUtils {

    public static String getStringOrThrow(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    public static int getIntOrThrow(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public static short getShortOrThrow(Cursor cursor, String columnName) {
        return cursor.getShort(cursor.getColumnIndexOrThrow(columnName));
    }

    public static long getLongOrThrow(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    public static float getFloatOrThrow(Cursor cursor, String columnName) {
        return cursor.getFloat(cursor.getColumnIndexOrThrow(columnName));
    }

    public static double getDoubleOrThrow(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Lets a caller tell a stored NULL apart from a real value before calling one of the numeric
     * getters.
     */
    public static boolean isNullOrThrow(Cursor cursor, String columnName) {
        return cursor.isNull(cursor.getColumnIndexOrThrow(columnName));
    }
}
