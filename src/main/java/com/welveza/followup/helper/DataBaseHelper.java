/*
 * Opens a SQLite database by the given name and version through SQLiteOpenHelper. Its onCreate and
 * onUpgrade bodies are empty, so this class creates no tables and runs no migration when the
 * version number rises.
 */
package com.welveza.followup.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Passes a null cursor factory, so queries use the default cursor.
     */
    public DataBaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
