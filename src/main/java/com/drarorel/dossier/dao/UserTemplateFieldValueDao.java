/*
 * Keeps per-field template values for medical records in the SQLite table user_templatevalues and
 * exposes them as UserTemplateFieldValue lists, key/value maps and batch writes. One lazily built
 * instance wraps a single DossierBaseHelper. Every public method except the one-argument
 * getTemplateKeyValuePairs overload holds the shared lock object, so reads and writes from
 * different threads run one at a time. Each method opens the database, runs its SQL, and in
 * finally closes the cursor, the database and the helper, so no connection survives between calls.
 * Read methods turn rows into objects through one shared cursor mapper, while the save methods use
 * findId on the already open database to choose between update and insert.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton data-access object for the user_templatevalues table; obtain it only through
 * getInstance, because the constructor is private.
 */
public class UserTemplateFieldValueDao {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static UserTemplateFieldValueDao instance;
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Instance field rather than a constant, but it is never reassigned, so every query here
     * targets the same table.
     */
    private String TABLE_NAME = "user_templatevalues";
    /**
     * Shared monitor for every public method, so at most one database operation of this class runs
     * at a time; findId takes it again while a save method already holds it, which works because
     * Java monitors are reentrant.
     */
    private static final Object object = new Object();

    private UserTemplateFieldValueDao(Context context) {
        this.dossierBaseHelper = new DossierBaseHelper(context);
    }

    /**
     * Double-checked creation: the outer null check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from each building a helper. The
     * application object serves as the Context.
     */
    public static UserTemplateFieldValueDao getInstance() {
        if (instance == null) {
            synchronized (UserTemplateFieldValueDao.class) {
                if (instance == null) {
                    instance = new UserTemplateFieldValueDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Returns this user's rows for one medical record whose UploadStatus is neither 1 nor 21. It
     * differs from the other readers in that any exception makes it return null rather than an
     * empty list, so callers must check for null.
     */
    public ArrayList<UserTemplateFieldValue> getModifiedTemplateValues(int userId, String mrUid) {
        synchronized (object) {
            // The column is spelled UserID here and UserId elsewhere; SQLite matches column names
            // case-insensitively, so both refer to the same column.
            String sql = "SELECT * FROM "
                    + TABLE_NAME
                    + " WHERE UserID = ? AND MedicalRecordUid = ? AND UploadStatus not in (1,21)";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), mrUid});
                ArrayList<UserTemplateFieldValue> userTemplateFieldValueList = getUserTemplateFieldValueListBuCursor(cursor);
                return userTemplateFieldValueList;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            // Reached only when the try block threw, since a successful read returns from inside
            // try after finally has closed the cursor and database.
            return null;
        }
    }

    /**
     * Reads the active rows (TemplateFieldStatus = 1) of one medical record and user whose
     * TemplateFieldParentId equals type. The arguments go to the placeholders in the order mrUid,
     * type, userId. A failure yields an empty list.
     */
    public ArrayList<UserTemplateFieldValue> getTemplateValuesByType(String mrUid, int type, int userId) {
        synchronized (object) {
            String sql = "SELECT * FROM "
                    + TABLE_NAME
                    + " WHERE MedicalRecordUid = ? AND TemplateFieldParentId = ? AND UserId = ? AND TemplateFieldStatus = 1";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{mrUid, String.valueOf(type), String.valueOf(userId)});
                ArrayList<UserTemplateFieldValue> list = getUserTemplateFieldValueListBuCursor(cursor);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return new ArrayList<>();
        }
    }

    /**
     * Same shape as getTemplateValuesByType, but it filters by chart timeline instead of user and
     * fixes the parent id at 3 inside the SQL rather than taking it as a parameter.
     */
    public ArrayList<UserTemplateFieldValue> getChartTimeLineTemplateValues(String mrUid, String chartTimelineUid) {
        synchronized (object) {
            String sql = "SELECT * FROM "
                    + TABLE_NAME
                    + " WHERE MedicalRecordUid = ? AND ChartTimelineUid = ? AND TemplateFieldParentId = 3 AND TemplateFieldStatus = 1";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{mrUid, chartTimelineUid});
                ArrayList<UserTemplateFieldValue> list = getUserTemplateFieldValueListBuCursor(cursor);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return new ArrayList<>();
        }
    }


    /**
     * Returns every active row for one medical record and user, across all parent ids and chart
     * timelines. It falls back to an empty list on error.
     */
    public ArrayList<UserTemplateFieldValue> getTemplateValues(String mrUid, int userId) {
        synchronized (object) {
            String sql = "SELECT * FROM "
                    + TABLE_NAME
                    + " WHERE MedicalRecordUid = ? AND UserId = ? AND TemplateFieldStatus = 1";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{mrUid, String.valueOf(userId)});
                ArrayList<UserTemplateFieldValue> list = getUserTemplateFieldValueListBuCursor(cursor);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return new ArrayList<>();
        }
    }

    /**
     * The only reader with no MedicalRecordUid or TemplateFieldStatus filter, so it returns rows
     * of any status that share this chart timeline uid.
     */
    public ArrayList<UserTemplateFieldValue> getChartTimelineTemplateValues(String ChartTimelineUid) {
        synchronized (object) {
            String sql = "SELECT * FROM "
                    + TABLE_NAME + " WHERE ChartTimelineUid =?";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{ChartTimelineUid});
                ArrayList<UserTemplateFieldValue> list = getUserTemplateFieldValueListBuCursor(cursor);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return new ArrayList<>();
        }
    }

    /**
     * Takes no lock itself; the two-argument overload it delegates to acquires the lock.
     */
    public HashMap<String, Object> getTemplateKeyValuePairs(String mrUid) {
        return getTemplateKeyValuePairs(mrUid, null);
    }


    /**
     * Builds a map from TemplateFieldUid to TemplateFieldValue for one medical record, optionally
     * narrowed to one chart timeline. Values are stored as Strings despite the Object type. On
     * error the map holds whatever rows were read before the failure, so it is never null.
     */
    public HashMap<String, Object> getTemplateKeyValuePairs(String mrUid, String chartTimelineUid) {
        synchronized (object) {
            HashMap<String, Object> map = new HashMap<>();
            String sql = "select TemplateFieldUid,TemplateFieldValue from "
                    + TABLE_NAME + " where MedicalRecordUid = ?";
            // String.valueOf turns a null mrUid into the text "null", which then matches no real
            // uid instead of binding a SQL NULL.
            String[] args = new String[]{String.valueOf(mrUid)};
            // The SQL and the argument array must grow together. With a chart timeline uid "c1",
            // the statement gains a second placeholder and args becomes {mrUid, "c1"}; otherwise
            // the single-placeholder query spans all timelines of the record.
            if (StringUtils.isNotBlank(chartTimelineUid)) {
                sql += " and ChartTimelineUid = ?";
                args = new String[]{String.valueOf(mrUid), chartTimelineUid};
            }
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, args);
                String key = "";
                String value = "";
                // A field uid that appears on several rows, for example once per chart timeline
                // when no timeline filter is given, keeps only the value of the last row the
                // cursor returns.
                while (cursor.moveToNext()) {
                    key = cursor.getString(cursor.getColumnIndex("TemplateFieldUid"));
                    value = cursor.getString(cursor.getColumnIndex("TemplateFieldValue"));
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return map;
        }
    }

    /**
     * Reports whether a row already exists for this field and medical record, plus the chart
     * timeline when one is given. It uses the caller's open database and never closes it, so a
     * save method can run it inside its transaction; only the cursor is closed here.
     */
    public boolean findId(SQLiteDatabase db, String tuid, String mruid, String chartTimelineUid) {
        synchronized (object) {
            int id = -1;
            String sql;
            String[] args;
            // A blank chartTimelineUid drops the timeline condition, so a row on any chart
            // timeline counts as a match. saveOrUpdateFieldValue always passes null and relies on
            // this.
            if (!StringUtils.isBlank(chartTimelineUid)) {
                sql = "SELECT Id FROM "
                        + TABLE_NAME + " where TemplateFieldUid = ?"
                        + " AND MedicalRecordUid = ?"
                        + " AND ChartTimelineUid = ?";
                args = new String[]{String.valueOf(tuid), String.valueOf(mruid), chartTimelineUid};
            } else {
                sql = "SELECT Id FROM "
                        + TABLE_NAME + " where TemplateFieldUid = ?"
                        + " AND MedicalRecordUid = ?";
                args = new String[]{String.valueOf(tuid), String.valueOf(mruid)};
            }
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, args);
                // With several matches the loop keeps the Id of the last row returned. If the
                // query fails, id stays -1.
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("Id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            // Existence is decided by Id > 0. A matching row whose Id is 0 or negative is
            // therefore treated as absent, and an exception also gives false, which steers the
            // caller toward the insert branch.
            return id > 0;
        }
    }

    /**
     * Replaces all stored values of every medical record mentioned in the list with the list's
     * contents, inside one transaction. An empty list starts and commits a transaction that
     * changes nothing.
     */
    public void updateAllFieldValues(ArrayList<UserTemplateFieldValue> list) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.beginTransaction();
                String sql;
                // Every delete runs before any insert. If they were interleaved, a list holding
                // two values for record "A" would delete "A", insert the first value, then delete
                // "A" again and lose that insert. Repeated uids simply repeat a harmless delete.
                for (UserTemplateFieldValue value : list) {
                    sql = "DELETE FROM "
                            + TABLE_NAME
                            + " where  MedicalRecordUid = ? ";
                    db.execSQL(sql, new Object[]{value.getMedicalRecordUid()});
                }
                // Rows are inserted exactly as asContentValues describes them, with no blank-value
                // check, unlike the save methods.
                for (UserTemplateFieldValue value : list) {
                    db.insert(TABLE_NAME, null, value.asContentValues());
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
        }
    }

    /**
     * Removes every row of one medical record, across all users and chart timelines, as a
     * single-statement transaction.
     */
    public void deleteAllFieldValues(String mruid) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.beginTransaction();
                String sql = "DELETE FROM "
                        + TABLE_NAME
                        + " where  MedicalRecordUid = ? ";
                db.execSQL(sql, new Object[]{mruid});
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
        }
    }

    /**
     * Upserts each value by TemplateFieldUid and MedicalRecordUid inside one transaction, ignoring
     * the chart timeline. Because the whole loop shares a single transaction, an exception on any
     * value skips setTransactionSuccessful, so the batch is not committed.
     */
    public void saveOrUpdateFieldValue(List<UserTemplateFieldValue> UserTemplateFieldValues) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.beginTransaction();
                String sql;
                for (UserTemplateFieldValue value : UserTemplateFieldValues) {
                    String fieldId = value.getTemplateFieldUid();
                    String mruId = value.getMedicalRecordUid();
                    String fieldValue = value.getTemplateFieldValue();
                    String fieldName = value.getTemplateFieldName();
                    String uploadStatus = value.getUploadStatus();
                    int format = value.getTemplateFieldFormat();
                    int parentId = value.getTemplateFieldParentId();
                    int userId = value.getUserId();
                    int status = value.getTemplateFieldStatus();
                    String createTime = value.getCreateTime();
                    String updateTime = value.getUpdateTime();
                    // Passing null as the timeline makes the lookup match a row of this field and
                    // record on any chart timeline, and the UPDATE below is likewise unrestricted
                    // by timeline.
                    if (findId(db, fieldId, mruId, null)) {
                        // The UPDATE touches value, format, name, user, parent id, status, both
                        // times and UploadStatus; the object array below must list them in the
                        // same order, followed by the two key values for the WHERE clause.
                        sql =
                                "update "
                                        + TABLE_NAME
                                        + " set TemplateFieldValue = ? "
                                        + ", TemplateFieldFormat = ? "
                                        + ", TemplateFieldName = ? "
                                        + ", UserId = ? "
                                        + ", TemplateFieldParentId = ? "
                                        + ", TemplateFieldStatus = ? "
                                        + ", CreateTime = ? "
                                        + ", UpdateTime = ? "
                                        + ",UploadStatus = ? "
                                        + "where TemplateFieldUid = ? "
                                        + " and MedicalRecordUid = ?";
                        db.execSQL(
                                sql,
                                new Object[]{
                                        fieldValue,
                                        format,
                                        fieldName,
                                        userId,
                                        parentId,
                                        status,
                                        createTime,
                                        updateTime,
                                        uploadStatus,
                                        fieldId,
                                        mruId
                                });

                    } else {
                        // Only new rows are filtered. A blank value for a field that already has a
                        // row still overwrites it through the update branch, but a blank value
                        // with no existing row is never inserted.
                        if (StringUtils.isNotBlank(fieldValue)) {
                            db.insert(TABLE_NAME, null, value.asContentValues());
                        }
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
        }
    }

    /**
     * Chart-timeline variant of saveOrUpdateFieldValue. Both the lookup and the UPDATE include
     * ChartTimelineUid, so the same field can hold separate rows per timeline. Its UPDATE leaves
     * UploadStatus as it was.
     */
    public void saveOrUpdateChartTimelineFieldValue(List<UserTemplateFieldValue> userTemplateFieldValues) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.beginTransaction();
                String sql;
                for (UserTemplateFieldValue value : userTemplateFieldValues) {
                    String fieldId = value.getTemplateFieldUid();
                    String mruId = value.getMedicalRecordUid();
                    String fieldValue = value.getTemplateFieldValue();
                    String ChartTimelineUid = value.getChartTimelineUid();
                    String fieldName = value.getTemplateFieldName();
                    int format = value.getTemplateFieldFormat();
                    int parentId = value.getTemplateFieldParentId();
                    int userId = value.getUserId();
                    int status = value.getTemplateFieldStatus();
                    String createTime = value.getCreateTime();
                    String updateTime = value.getUpdateTime();
                    // When the value carries a blank ChartTimelineUid, findId ignores the
                    // timeline, but the UPDATE still requires ChartTimelineUid = ? to equal that
                    // blank value. A row found on another timeline is then neither updated nor
                    // replaced by an insert.
                    if (findId(db, fieldId, mruId, ChartTimelineUid)) {
                        sql =
                                "update "
                                        + TABLE_NAME
                                        + " set TemplateFieldValue = ? "
                                        + ", TemplateFieldFormat = ? "
                                        + ", TemplateFieldName = ? "
                                        + ", UserId = ? "
                                        + ", TemplateFieldParentId = ? "
                                        + ", TemplateFieldStatus = ? "
                                        + ", CreateTime = ? "
                                        + ", UpdateTime = ? "
                                        + "where TemplateFieldUid = ? "
                                        + " and MedicalRecordUid = ?"
                                        + " and ChartTimelineUid = ?";
                        db.execSQL(
                                sql,
                                new Object[]{
                                        fieldValue,
                                        format,
                                        fieldName,
                                        userId,
                                        parentId,
                                        status,
                                        createTime,
                                        updateTime,
                                        fieldId,
                                        mruId,
                                        ChartTimelineUid
                                });
                    } else {
                        // As in saveOrUpdateFieldValue, a value with no existing row is inserted
                        // only when it is not blank.
                        if (StringUtils.isNotBlank(fieldValue)) {
                            db.insert(TABLE_NAME, null, value.asContentValues());
                        }
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
        }
    }

    /**
     * Sets UploadStatus on every row of one medical record, whatever the user or chart timeline.
     * It runs as a single statement without an explicit transaction.
     */
    public void updateUploadStatus(String mruid, String uploadStatus) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "update " + TABLE_NAME + " set UploadStatus = ? WHERE MedicalRecordUid = ?";
                // The arguments follow the placeholder order: first the new status, then the
                // record uid.
                db.execSQL(sql, new String[]{uploadStatus, mruid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
        }
    }

    /**
     * Converts every remaining cursor row into a UserTemplateFieldValue. It reads all thirteen
     * columns by name, so it suits only SELECT * queries on this table. The cursor is advanced but
     * not closed; the caller's finally block owns it.
     */
    private ArrayList<UserTemplateFieldValue> getUserTemplateFieldValueListBuCursor(Cursor cursor) {
        ArrayList<UserTemplateFieldValue> list = new ArrayList<>();
        // moveToNext starts from before the first row, so a fresh cursor is read from its first
        // row; an empty result gives an empty list, never null.
        while (cursor.moveToNext()) {
            UserTemplateFieldValue filedValue = new UserTemplateFieldValue();
            String templateFieldName =
                    cursor.getString(cursor.getColumnIndex("TemplateFieldName"));
            String templateFieldValue =
                    cursor.getString(cursor.getColumnIndex("TemplateFieldValue"));
            String templateFieldUid =
                    cursor.getString(cursor.getColumnIndex("TemplateFieldUid"));
            int templateFieldParentId =
                    cursor.getInt(cursor.getColumnIndex("TemplateFieldParentId"));
            int templateFieldFormat =
                    cursor.getInt(cursor.getColumnIndex("TemplateFieldFormat"));
            int templateFieldSort =
                    cursor.getInt(cursor.getColumnIndex("TemplateFieldSort"));
            int templateFieldStatus =
                    cursor.getInt(cursor.getColumnIndex("TemplateFieldStatus"));
            int userId = cursor.getInt(cursor.getColumnIndex("UserId"));
            String medicalRecordUid =
                    cursor.getString(cursor.getColumnIndex("MedicalRecordUid"));
            String createTime =
                    cursor.getString(cursor.getColumnIndex("CreateTime"));
            String updateTime =
                    cursor.getString(cursor.getColumnIndex("UpdateTime"));
            String ChartTimelineUid =
                    cursor.getString(cursor.getColumnIndex("ChartTimelineUid"));
            // UploadStatus is read as a String, matching the String used by saveOrUpdateFieldValue
            // and updateUploadStatus, even though getModifiedTemplateValues compares it with
            // numbers in SQL.
            String uploadStatus = cursor.getString(cursor.getColumnIndex("UploadStatus"));
            filedValue.setTemplateFieldName(templateFieldName);
            filedValue.setTemplateFieldValue(templateFieldValue);
            filedValue.setTemplateFieldUid(templateFieldUid);
            filedValue.setTemplateFieldParentId(templateFieldParentId);
            filedValue.setTemplateFieldFormat(templateFieldFormat);
            filedValue.setTemplateFieldSort(templateFieldSort);
            filedValue.setTemplateFieldStatus(templateFieldStatus);
            filedValue.setUserId(userId);
            filedValue.setMedicalRecordUid(medicalRecordUid);
            filedValue.setCreateTime(createTime);
            filedValue.setUpdateTime(updateTime);
            filedValue.setChartTimelineUid(ChartTimelineUid);
            filedValue.setUploadStatus(uploadStatus);
            list.add(filedValue);
        }
        return list;
    }
}
