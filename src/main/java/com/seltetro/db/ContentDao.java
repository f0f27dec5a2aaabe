/*
 * Stores and reads the typed content items of patient records in the "content" table, which
 * MedChartSqliteHelper creates. One process-wide instance owns the helper, and each public method
 * opens the database, does one operation under a shared lock, then closes it again. Writes turn a
 * BasicContent into column values, add the patient id and replace any row with the same Uid. Reads
 * look up a row by Uid and rebuild the matching content subtype from its TemplateId, parsing the
 * ContentValue column from JSON with Gson for every type except plain text.
 */
package com.seltetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.util.DatabaseUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltetro.patient.model.record.content.AudioContent;
import com.seltetro.patient.model.record.content.BasicContent;
import com.seltetro.patient.model.record.content.MedicalRecordContent;
import com.seltetro.patient.model.record.content.PictureContent;
import com.seltetro.patient.model.record.content.ScaleContent;
import com.seltetro.patient.model.record.content.TextContent;
import com.seltetro.patient.model.record.content.VideoContent;

import java.util.List;

/**
 * 内容管理类
 */
public class ContentDao {
  /**
   * Lazily created singleton. It is volatile so that a thread reading it outside the synchronized
   * block in getInstance sees a fully constructed object.
   */
  private static volatile ContentDao INSTANCE = null;

  /**
   * Serializes every database operation in this class, so the open, use and close steps of two
   * calls on the shared helper never interleave.
   */
  private static final Object lock = new Object();

  /**
   * Owned by the singleton for the life of the process; each method gets a database from it on
   * demand and closes that database before returning.
   */
  private MedChartSqliteHelper medChartSqliteHelper;

  private ContentDao(Context context) {
    medChartSqliteHelper = new MedChartSqliteHelper(context);
  }

  /**
   * Double-checked creation: the outer null check skips locking once the instance exists, and the
   * inner one stops two threads that both saw null from building two instances. The application
   * context is stored rather than the caller's, and calls after the first ignore their context
   * argument.
   */
  public static ContentDao getInstance(Context context) {
    if (INSTANCE == null) {
      synchronized (RecordDao.class) {
        if (INSTANCE == null) {
          INSTANCE = new ContentDao(context.getApplicationContext());
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Walks the cursor and returns the content built from the first row whose TemplateId is one of
   * six known values. A row with any other template id reaches default, leaves the switch, and the
   * loop moves on to the next row. Returns null when the cursor is empty or no row has a known
   * template. A null TemplateId makes the switch on a String throw NullPointerException, which
   * findContent catches. Every case fills the same five common fields; the cases differ only in
   * the subclass and in how ContentValue is read.
   */
  private BasicContent getContentsByCursor(Cursor cursor) {
    while (cursor.moveToNext()) {
      int patientId;
      String contentValue;
      long createDatetime;
      String title;
      String uid;
      String templateId = cursor.getString(cursor.getColumnIndex("TemplateId"));
      contentValue = cursor.getString(cursor.getColumnIndex("ContentValue"));
      switch (templateId) {
        // Text is the only type that keeps ContentValue as the raw string, without JSON parsing.
        case "native-text":
          TextContent textContent = new TextContent();
          textContent.setContentValue(contentValue);
          createDatetime = cursor.getLong(cursor.getColumnIndex("CreateDatetime"));
          textContent.setCreatedDatetime(createDatetime);
          textContent.setTemplateId(templateId);
          title = cursor.getString(cursor.getColumnIndex("Title"));
          textContent.setTitle(title);
          uid = cursor.getString(cursor.getColumnIndex("Uid"));
          textContent.setUid(uid);
          patientId = cursor.getInt(cursor.getColumnIndex("PatientId"));
          textContent.setPatientId(patientId);
          return textContent;
        case "native-picture":
          PictureContent pictureContent = new PictureContent();
          // Picture content is a JSON array, so a TypeToken passes the generic List type to Gson;
          // an array of two objects yields a list of two beans. The JSON types below each parse
          // into a single bean object instead.
          pictureContent.setContentValue(new Gson().fromJson(contentValue,
              new TypeToken<List<PictureContent.ContentValueBean>>() {
              }.getType()));
          createDatetime = cursor.getLong(cursor.getColumnIndex("CreateDatetime"));
          pictureContent.setCreatedDatetime(createDatetime);
          pictureContent.setTemplateId(templateId);
          title = cursor.getString(cursor.getColumnIndex("Title"));
          pictureContent.setTitle(title);
          uid = cursor.getString(cursor.getColumnIndex("Uid"));
          pictureContent.setUid(uid);
          patientId = cursor.getInt(cursor.getColumnIndex("PatientId"));
          pictureContent.setPatientId(patientId);
          return pictureContent;
        case "native-audio":
          AudioContent audioContent = new AudioContent();
          audioContent
              .setContentValue(new Gson().fromJson(contentValue, AudioContent.ContentValueBean.class));
          createDatetime = cursor.getLong(cursor.getColumnIndex("CreateDatetime"));
          audioContent.setCreatedDatetime(createDatetime);
          audioContent.setTemplateId(templateId);
          title = cursor.getString(cursor.getColumnIndex("Title"));
          audioContent.setTitle(title);
          uid = cursor.getString(cursor.getColumnIndex("Uid"));
          audioContent.setUid(uid);
          patientId = cursor.getInt(cursor.getColumnIndex("PatientId"));
          audioContent.setPatientId(patientId);
          return audioContent;
        case "native-video":
          VideoContent videoContent = new VideoContent();
          videoContent.setContentValue(
              new Gson().fromJson(contentValue, VideoContent.ContentValueBean.class));
          createDatetime = cursor.getLong(cursor.getColumnIndex("CreateDatetime"));
          videoContent.setCreatedDatetime(createDatetime);
          videoContent.setTemplateId(templateId);
          title = cursor.getString(cursor.getColumnIndex("Title"));
          videoContent.setTitle(title);
          uid = cursor.getString(cursor.getColumnIndex("Uid"));
          videoContent.setUid(uid);
          patientId = cursor.getInt(cursor.getColumnIndex("PatientId"));
          videoContent.setPatientId(patientId);
          return videoContent;
        case "native-medical-record":
          MedicalRecordContent medicalRecordContent = new MedicalRecordContent();
          medicalRecordContent.setContentValue(
              new Gson().fromJson(contentValue, MedicalRecordContent.ContentValueBean.class));
          createDatetime = cursor.getLong(cursor.getColumnIndex("CreateDatetime"));
          medicalRecordContent.setCreatedDatetime(createDatetime);
          medicalRecordContent.setTemplateId(templateId);
          title = cursor.getString(cursor.getColumnIndex("Title"));
          medicalRecordContent.setTitle(title);
          uid = cursor.getString(cursor.getColumnIndex("Uid"));
          medicalRecordContent.setUid(uid);
          patientId = cursor.getInt(cursor.getColumnIndex("PatientId"));
          medicalRecordContent.setPatientId(patientId);
          return medicalRecordContent;
        case "native-scale":
          ScaleContent scaleContent = new ScaleContent();
          scaleContent.setContentValue(
              new Gson().fromJson(contentValue, ScaleContent.ContentValueBean.class));
          createDatetime = cursor.getLong(cursor.getColumnIndex("CreateDatetime"));
          scaleContent.setCreatedDatetime(createDatetime);
          scaleContent.setTemplateId(templateId);
          title = cursor.getString(cursor.getColumnIndex("Title"));
          scaleContent.setTitle(title);
          uid = cursor.getString(cursor.getColumnIndex("Uid"));
          scaleContent.setUid(uid);
          patientId = cursor.getInt(cursor.getColumnIndex("PatientId"));
          scaleContent.setPatientId(patientId);
          return scaleContent;
        default:
          break;
      }

    }
    return null;
  }

  /**
   * Deletes every row of the content table (the where clause is null) but keeps the table itself.
   * Errors are printed and swallowed, so the caller cannot tell whether the table was emptied.
   */
  public void cleanTable() {
    synchronized (lock) {
      SQLiteDatabase database = medChartSqliteHelper.getReadableDatabase();
      try {
        database.delete("content", null, null);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DatabaseUtil.closeDatabaseQuietly(database);
      }
    }
  }

  public void saveContent(BasicContent basicContent, int patientId) {
    // PatientId is put after toContentValues, so the argument overrides any PatientId the content
    // itself produced.
    ContentValues values = basicContent.toContentValues(false);
    values.put("PatientId", patientId);
    insertOrUpdate(values);
  }

  /**
   * replace issues INSERT OR REPLACE. Because Uid is unique, a row with the same Uid is deleted
   * and the new values are inserted in its place. Columns absent from values therefore end up null
   * rather than keeping their old contents. Failures are printed and swallowed, and nothing is
   * returned.
   */
  public void insertOrUpdate(ContentValues values) {
    synchronized (lock) {
      SQLiteDatabase database = medChartSqliteHelper.getWritableDatabase();
      try {
        database.replace("content", null, values);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DatabaseUtil.closeDatabaseQuietly(database);
      }
    }
  }

  @Deprecated
  public void updateContent(BasicContent basicContent, int patientId) {
    // Differs from saveContent only in the flag passed to toContentValues; both end in the same
    // replace.
    ContentValues values = basicContent.toContentValues(true);
    values.put("PatientId", patientId);
    insertOrUpdate(values);
  }

  /**
   * Returns the content whose Uid equals uid. Returns null when no row matches, when the row's
   * template is unknown, or when any exception occurs. Uid is unique in the table, so at most one
   * row can match.
   */
  public BasicContent findContent(String uid) {
    synchronized (lock) {
      SQLiteDatabase database = null;
      Cursor cursor = null;
      try {
        database = medChartSqliteHelper.getReadableDatabase();
        cursor = database.query("content",
            null,
            "Uid=?",
            new String[] {uid},
            null,
            null,
            null);
        BasicContent basicContent = getContentsByCursor(cursor);

        return basicContent;
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      } finally {
        // The cursor is closed before the database it came from. Both closes run after the result
        // is built, including when an exception was thrown.
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(database);
      }
    }
  }
}
