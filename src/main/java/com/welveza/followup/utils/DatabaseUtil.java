package com.welveza.followup.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;

/**
 * Small helpers for the DAOs: closing without throwing, reading columns by name and building
 * ContentValues and "?" lists.
 */
public class DatabaseUtil {

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Ends a transaction the caller left open (committing it when marked successful), then closes. */
    public static void closeDatabaseQuietly(SQLiteDatabase database) {
        if (database != null) {
            try {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeHelperQuietly(SQLiteOpenHelper helper) {
        if (helper != null) {
            try {
                helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Null when the column is absent or null. */
    public static String stringValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /** 0 when the column is absent or null. */
    public static int intValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /** 0 when the column is absent or null. */
    public static long longValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    /** Alternating column names and values: ("a", "1", "b", "2"). */
    public static ContentValues getContentValues(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    /** "?,?,?" for 3; "" for 0. */
    public static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /** One decimal at most: 12.34 gives "12.3", 5.0 gives "5". */
    public static String formatDecimal(float value) {
        return new DecimalFormat("#.#").format(value);
    }
}
