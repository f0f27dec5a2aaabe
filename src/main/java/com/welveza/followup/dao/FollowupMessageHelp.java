/*
 * Creates and migrates the SQLite database that keeps follow-up messages in one table.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower
 * than the requested one. onUpgrade fills a map from version number to SQL scripts, then steps
 * through each version with execSQLForVersion, which reads that map. Failed statements are printed
 * and skipped, not rethrown.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.drarorel.dossier.util.LogUtil;

import java.util.Arrays;
import java.util.List;

public class FollowupMessageHelp extends SQLiteOpenHelper {
    public static final String DATABASE_NAME_FOLLOWUP_MESSAGE = "followupMessage.db";
    public static final String TABLE_NAME_FOLLOWUP_MESSAGE = "message";
    /**
     * Holds the full current schema, including followupMessageKey, so a fresh database needs no
     * upgrade scripts; IF NOT EXISTS leaves an existing table alone.
     */
    private static final String CREATE_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FOLLOWUP_MESSAGE + " (id integer primary key , " +
            "recordUid txt default null, " +
            "funcWindow txt default null, " +
            "containerId integer default null, " +
            "type text default null, " +
            "createdTimestamp long default null, " +
            "updatedTimestamp long default null, " +
            "templateType text default null, " +
            "dataUid text default null, " +
            "status text default null, " +
            "orderValue text default null, " +
            "summary text default null, " +
            "authorId integer default null, " +
            "authorType text default null, " +
            "authorAvatar text default null, " +
            "authorFullName text default null, " +
            "templateId text default null," +
            "casePatientId text default null," +
            "followupMessageKey text default null," +
            "followupId text default null," +
            "relationPatientId text default null," +
            "userId text default null" + ");";
    public static final int DBVERSION = 3;
    /**
     * Rebuilt on each onUpgrade call and read only by execSQLForVersion, so that method must not
     * run before onUpgrade has set it.
     */
    private SparseArray<List<String>> versionAndScripts;

    public FollowupMessageHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public FollowupMessageHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // creation back; the exception is only printed.
        try {
            db.beginTransaction();
            db.execSQL(CREATE_MESSAGE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion) {
        versionAndScripts = new SparseArray<>();
        // version 3 adds the followupMessageKey column
        versionAndScripts.put(3, Arrays.asList("ALTER TABLE " + TABLE_NAME_FOLLOWUP_MESSAGE + " ADD COLUMN followupMessageKey text"));
        // Upgrades one version at a time so each step runs in order; going from 1 to 3 tries
        // version 2, which has no scripts, then version 3.
        while (currentVersion < newVersion) {
            int nextVersion = currentVersion + 1;
            LogUtil.d("onUpgrade", "currentVersion = " + nextVersion);
            LogUtil.d("onUpgrade", "newVersion = " + newVersion);
            execSQLForVersion(db, nextVersion);
            currentVersion = nextVersion;
        }
    }

    private void execSQLForVersion(SQLiteDatabase db, int version) {
        // A version with no entry returns early instead of reading a null list.
        boolean containVersion = versionAndScripts.indexOfKey(version) >= 0;
        if (!containVersion) {
            return;
        }
        List<String> scripts = versionAndScripts.get(version);
        for (String script : scripts) {
            // Each script is tried on its own, so a failing statement, such as adding a column
            // that already exists, does not stop the rest.
            try {
                db.execSQL(script);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
