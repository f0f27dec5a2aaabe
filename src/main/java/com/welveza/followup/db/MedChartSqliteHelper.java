/*
 * Creates and migrates the local medchart SQLite database. onCreate builds all five tables in the
 * current schema inside one transaction. onUpgrade fills a map from target version to migration
 * statements, then applies each version step from oldVersion+1 up to newVersion in order. Versions
 * that have no entry are skipped. Migration statements run one at a time, and a failing statement
 * is printed and skipped so the later ones still run.
 */
package com.welveza.followup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.obleren.base.google.common.base.Joiner;
import com.drarorel.dossier.util.LogUtil;

import java.util.Arrays;
import java.util.List;

public class MedChartSqliteHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "medchart.db";

    public static final String TABLE_PATIENT = "patient";
    public static final String TABLE_PATIENT_INFO = "patient_info";
    public static final String TABLE_RECORD = "record";
    public static final String TABLE_CONTENT = "content";
    public static final String TABLE_RECORD_CONTENT_RELATION = "record_content_relation";

    /**
     * Raising this triggers onUpgrade on existing installs, but fresh installs run only onCreate,
     * so a new column needs both an ALTER entry in onUpgrade and a column in onCreate.
     */
    private static int VERSION = 6;

    /**
     * Filled at the start of each onUpgrade call; execSQLForVersion reads it, so it may only run
     * after that.
     */
    private SparseArray<List<String>> versionAndScripts;

    public MedChartSqliteHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // These definitions must already include every column the migrations add, e.g. patient's
        // Tag and ProjectId from versions 5 and 6.
        List<String> scriptSQLs = Arrays.asList(
                createTable(TABLE_PATIENT, columns("Id integer primary key", "SerialNumber text", "Name text", "Age integer", "AgeUnit text", "Followup integer", "Telephone text", "Gender text", "UpdateTime long", "LastContent text", "MessageCount integer", "PatientStatus integer", "PatientStatusName text", "UserId text", "Tag text", "ProjectId text")),
                createTable(TABLE_PATIENT_INFO, columns("Id integer primary key UNIQUE", "Name text", "SerialNumber text", "Gender text", "Age integer", "AgeUnit text", "Followup integer", "Telephone text", "PatientStatus integer", "PatientStatusName text", "Tag text", "ProjectId text")),
                createTable(TABLE_RECORD, columns("Id integer primary key autoincrement ",
                        "ContainerId integer",
                        "RecordUid text UNIQUE",
                        "Type text",
                        "CreateTimestamp long",
                        "UpdateTimestamp long",
                        "TemplateType text",
                        "TemplateId text",
                        "DataUid text",
                        "Author text",
                        "Summary text",
                        "UploadStatus integer",
                        "Window text")),
                createTable(TABLE_CONTENT, columns("TemplateId text", "Uid TEXT NOT NULL UNIQUE", "CreateDatetime long", "Title text", "ContentValue text", "IsDelete integer", "UploadStatus integer", "PatientId integer")),
                createTable(TABLE_RECORD_CONTENT_RELATION, columns("Id integer primary key", "MedicalRecordUid text", "Window text", "ContainerId integer", "Action integer", "UserId text", "DataUid text", "RecordUid text"))
        );

        // If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back every table created so far. The exception is only printed, so the database is left
        // with no tables.
        sqLiteDatabase.beginTransaction();
        try {
            for (String sql : scriptSQLs) {
                sqLiteDatabase.execSQL(sql);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        versionAndScripts = new SparseArray<>();

        versionAndScripts.put(2, Arrays.asList("CREATE UNIQUE INDEX unique_index_uid ON content (Uid)",
                "ALTER TABLE record ADD COLUMN UpdateTimestamp LONG DEFAULT 0"));

        versionAndScripts.put(3, Arrays.asList("ALTER TABLE patient ADD COLUMN PatientStatus integer DEFAULT 0",
                "ALTER TABLE patient ADD COLUMN PatientStatusName text",
                "ALTER TABLE patient ADD COLUMN Telephone text",
                "ALTER TABLE patient_info ADD COLUMN PatientStatus integer DEFAULT 0",
                "ALTER TABLE patient_info ADD COLUMN PatientStatusName text")
        );

        versionAndScripts.put(5,Arrays.asList("ALTER TABLE patient ADD COLUMN Tag text",
                "ALTER TABLE patient_info ADD COLUMN Tag text"));

        versionAndScripts.put(6, Arrays.asList("ALTER TABLE patient ADD COLUMN ProjectId text",
                "ALTER TABLE patient_info ADD COLUMN ProjectId text"));

        // Example: oldVersion 2 and newVersion 6 run steps 3, 4 (no entry, nothing runs), 5 and 6.
        int currentVersion = oldVersion;

        while (currentVersion < newVersion) {
            currentVersion++;

            LogUtil.d("onUpgrade", "currentVersion = " + currentVersion);
            LogUtil.d("onUpgrade", "newVersion = " + newVersion);

            execSQLForVersion(db, currentVersion);
        }

    }

    private void execSQLForVersion(SQLiteDatabase db, int version) {

        // A negative indexOfKey means that version has no migration statements.
        if (versionAndScripts.indexOfKey(version) < 0) {
            return;
        }

        List<String> scriptSQLs = versionAndScripts.get(version);

        for (String sql : scriptSQLs) {

            // Each statement has its own try, so a statement that fails, such as adding a column
            // that already exists, does not stop the rest.
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<String> columns(String... columns) {
        return Arrays.asList(columns);
    }

    /**
     * Example: table "t" with columns "a text" and "b integer" gives CREATE TABLE IF NOT EXISTS t
     * (a text, b integer).
     */
    private String createTable(String tableName, List<String> columns) {
        String template = "CREATE TABLE IF NOT EXISTS %s (%s)";
        return String.format(template, tableName, Joiner.on(", ").join(columns));
    }
}
