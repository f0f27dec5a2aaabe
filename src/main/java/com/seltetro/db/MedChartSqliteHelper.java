/*
 * Defines the local SQLite database "medchart.db", with five tables for patients, patient info,
 * records, content items and record-content relations. The framework calls onCreate for a new
 * database, which builds every table at the current schema in one transaction. For a database
 * stored at an older version it calls onUpgrade instead, which applies per-version ALTER and index
 * scripts one version at a time until the stored version reaches VERSION. Table SQL is assembled
 * from column definition strings by two small helpers.
 */
package com.seltetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.drarorel.dossier.util.LogUtil;
import com.obleren.base.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MedChartSqliteHelper extends SQLiteOpenHelper {

  /**
   * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade on
   * existing databases with the stored and new numbers, and the statements for the new number are
   * looked up in onUpgrade's map under that key.
   */
  private static int VERSION = 9;

  public static final String DB_NAME = "medchart.db";

  public static final String TABLE_PATIENT = "patient";

  public static final String TABLE_RECORD = "record";

  public static final String TABLE_CONTENT = "content";

  public static final String TABLE_RECORD_CONTENT_RELATION = "record_content_relation";

  public static final String TABLE_PATIENT_INFO = "patient_info";

  /**
   * Maps a version to its statements. It is filled only at the start of onUpgrade, so
   * execSQLForVersion depends on onUpgrade having built it first.
   */
  private SparseArray<List<String>> versionAndScripts;

  public MedChartSqliteHelper(Context context) {
    super(context, DB_NAME, null, VERSION);
  }

  /**
   * All five CREATE statements run in one transaction. If any of them throws, the exception is
   * printed, setTransactionSuccessful is skipped, and endTransaction rolls back every table. These
   * tables already contain each column the upgrade scripts add, so a new database needs no upgrade
   * step.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    List<String> execSql = new ArrayList<>();
    String patientTableSql = createTable(TABLE_PATIENT,
        columns("Id integer primary key",
            "SerialNumber text",
            "Name text",
            "Age integer",
            "AgeUnit text",
            "Followup integer",
            "Telephone text",
            "Gender text",
            "UpdateTime long",
            "LastContent text",
            "MessageCount integer",
            "PatientStatus integer",
            "PatientStatusName text",
            "UserId text",
            "Tag text",
            "ProjectId text",
            "FollowupMessageKey text"));
    String patientInfoTableSql = createTable(TABLE_PATIENT_INFO,
        columns("Id integer primary key UNIQUE",
            "Name text",
            "SerialNumber text",
            "Gender text",
            "Age integer",
            "AgeUnit text",
            "Followup integer",
            "Telephone text",
            "PatientStatus integer",
            "PatientStatusName text",
            "Tag text",
            "ProjectId text",
            "serialNumberType text",
            "groupId text",
            "followupMessageKey text"));
    String recordTableSql = createTable(TABLE_RECORD,
        columns("Id integer primary key autoincrement ",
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
            "Window text",
            "UserId text"));
    // The content table declares no primary key; the UNIQUE constraint on Uid is the conflict that
    // ContentDao's replace uses to overwrite an existing row.
    String contentTableSql =
        createTable(TABLE_CONTENT, columns("TemplateId text",
            "Uid TEXT NOT NULL UNIQUE",
            "CreateDatetime long",
            "Title text",
            "ContentValue text",
            "IsDelete integer",
            "UploadStatus integer",
            "PatientId integer",
            "UserId text"));

    String record_content_relationTableSql =
        createTable(TABLE_RECORD_CONTENT_RELATION, columns("Id integer primary key",
            "MedicalRecordUid text",
            "Window text",
            "ContainerId integer",
            "Action integer",
            "UserId text",
            "DataUid text",
            "RecordUid text"));

    execSql.add(patientTableSql);
    execSql.add(patientInfoTableSql);
    execSql.add(recordTableSql);
    execSql.add(contentTableSql);
    execSql.add(record_content_relationTableSql);

    db.beginTransaction();
    try {
      for (String sql : execSql) {
        db.execSQL(sql);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Rebuilt on every call. Each key is the version a database reaches once that entry's
    // statements have run.
    versionAndScripts = new SparseArray<>();
    // The unique index on content.Uid gives older tables the same Uid conflict that replace
    // depends on.
    versionAndScripts.put(2,
        Arrays.asList("CREATE UNIQUE INDEX unique_index_uid ON content (Uid)",

            "ALTER TABLE record ADD COLUMN UpdateTimestamp LONG DEFAULT 0"));
    versionAndScripts.put(3,
        Arrays.asList("ALTER TABLE patient ADD COLUMN PatientStatus integer DEFAULT 0",
            "ALTER TABLE patient ADD COLUMN PatientStatusName text",
            "ALTER TABLE patient ADD COLUMN Telephone text",
            "ALTER TABLE patient_info ADD COLUMN PatientStatus integer DEFAULT 0",
            "ALTER TABLE patient_info ADD COLUMN PatientStatusName text"));
    versionAndScripts.put(5,
        Arrays.asList("ALTER TABLE patient ADD COLUMN Tag text",
            "ALTER TABLE patient_info ADD COLUMN Tag text"));
    versionAndScripts.put(6,
        Arrays.asList("ALTER TABLE patient ADD COLUMN ProjectId text",
            "ALTER TABLE patient_info ADD COLUMN ProjectId text"));
    versionAndScripts.put(7,
        Arrays.asList("ALTER TABLE record ADD COLUMN UserId text",
            "ALTER TABLE content ADD COLUMN UserId text"));
    versionAndScripts.put(8,
        Arrays.asList("ALTER TABLE patient ADD COLUMN FollowupMessageKey text"));
    versionAndScripts.put(9,
        Arrays.asList("ALTER TABLE patient_info ADD COLUMN serialNumberType text",
            "ALTER TABLE patient_info ADD COLUMN groupId text",
            "ALTER TABLE patient_info ADD COLUMN followupMessageKey text"));
    // Applies every version in order. From 2 to 9, scripts for 3, 5, 6, 7, 8 and 9 run. Version 4 has
    // no entry and is skipped.
    while (oldVersion < newVersion) {
      oldVersion++;
      LogUtil.d("onUpgrade", "currentVersion = " + oldVersion);
      LogUtil.d("onUpgrade", "newVersion = " + newVersion);
      execSQLForVersion(db, oldVersion);
    }
  }

  /**
   * Runs the statements for one version, or does nothing when the map has no entry (indexOfKey
   * returns a negative value for a missing key). Each statement has its own try, so a failing one,
   * such as adding a column that already exists, is printed and the rest still run. The version
   * then counts as applied anyway.
   */
  private void execSQLForVersion(SQLiteDatabase db, int version) {
    boolean hasVersion =
        versionAndScripts.indexOfKey(version) >= 0 ? true : false;
    if (!hasVersion) {
      return;
    }
    List<String> sqls = versionAndScripts.get(version);
    for (String sql : sqls) {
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
   * For example, createTable("x", columns("A text", "B integer")) gives "CREATE TABLE IF NOT
   * EXISTS x (A text, B integer)". IF NOT EXISTS turns the statement into a no-op, rather than an
   * error, for a table that is already present.
   */
  private String createTable(String tableName, List<String> columns) {
    return String.format("CREATE TABLE IF NOT EXISTS %s (%s)",
        tableName,
        Joiner.on(", ").join(columns));
  }
}
