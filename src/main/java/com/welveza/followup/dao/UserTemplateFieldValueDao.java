/*
 * Runs read-only queries on the user_templatevalues table of the dossier database through a single
 * shared instance built from the application object. The two public queries differ only in their
 * WHERE filter. Each holds a static lock, opens a readable database, maps rows with
 * getUserTemplateFieldValueListBuCursor, and in finally closes the cursor, the database and the
 * helper. On any exception an empty list is returned, so failure looks the same as no match.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.DossierBaseHelper;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.welveza.followup.utils.DatabaseUtil;

import java.util.ArrayList;

public class UserTemplateFieldValueDao {
    private String TABLE_NAME = "user_templatevalues";
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Built on first use from XSLApplicationLike.getInstance(), so callers need no Context of
     * their own.
     */
    private static UserTemplateFieldValueDao instance = null;
    private final static Object lock = new Object();


    private UserTemplateFieldValueDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    public static UserTemplateFieldValueDao getInstance() {
        if (null == instance) {
            synchronized (UserTemplateFieldValueDao.class) {
                if (null == instance) {
                    instance = new UserTemplateFieldValueDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Matches both the medical record uid and the timeline uid, and keeps only rows whose
     * TemplateFieldParentId is 3 and TemplateFieldStatus is 1; the two uids are bound as
     * parameters while those numbers sit fixed in the SQL.
     */
    public ArrayList<UserTemplateFieldValue> getChartTimeLineTemplateValues(String content_id, String item_Id) {
        synchronized (lock) {
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE MedicalRecordUid = ? AND ChartTimelineUid = ? AND TemplateFieldParentId = 3 AND TemplateFieldStatus = 1";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{content_id, item_Id});

                // The list is fully built from the cursor before finally closes it, so the
                // returned objects do not depend on the cursor.
                return getUserTemplateFieldValueListBuCursor(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                // Closing the helper after each query means the next getReadableDatabase call
                // opens a new connection.
                dossierBaseHelper.close();
            }
            // Reached only after an exception, because the try block otherwise returns.
            return new ArrayList<UserTemplateFieldValue>();
        }
    }

    /**
     * Filters on the timeline uid alone, with no parent or status condition, so it returns every
     * stored value for that timeline.
     */
    public ArrayList<UserTemplateFieldValue> getChartTimelineTemplateValues(String item_Id) {
        synchronized (lock) {
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE ChartTimelineUid =?";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{item_Id});

                return getUserTemplateFieldValueListBuCursor(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return new ArrayList<UserTemplateFieldValue>();
        }
    }

    /**
     * Walks the cursor from its current position to the end, creating one object per row; an empty
     * cursor gives an empty list.
     */
    private ArrayList<UserTemplateFieldValue> getUserTemplateFieldValueListBuCursor(Cursor cursor) {
        ArrayList<UserTemplateFieldValue> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();

            userTemplateFieldValue.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("TemplateFieldName")));
            userTemplateFieldValue.setTemplateFieldValue(cursor.getString(cursor.getColumnIndex("TemplateFieldValue")));
            userTemplateFieldValue.setTemplateFieldUid(cursor.getString(cursor.getColumnIndex("TemplateFieldUid")));
            userTemplateFieldValue.setTemplateFieldParentId(cursor.getInt(cursor.getColumnIndex("TemplateFieldParentId")));
            userTemplateFieldValue.setTemplateFieldFormat(cursor.getInt(cursor.getColumnIndex("TemplateFieldFormat")));
            userTemplateFieldValue.setTemplateFieldSort(cursor.getInt(cursor.getColumnIndex("TemplateFieldSort")));
            userTemplateFieldValue.setTemplateFieldStatus(cursor.getInt(cursor.getColumnIndex("TemplateFieldStatus")));
            userTemplateFieldValue.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
            userTemplateFieldValue.setMedicalRecordUid(cursor.getString(cursor.getColumnIndex("MedicalRecordUid")));
            userTemplateFieldValue.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
            userTemplateFieldValue.setUpdateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));
            userTemplateFieldValue.setChartTimelineUid(cursor.getString(cursor.getColumnIndex("ChartTimelineUid")));
            // UploadStatus is read as a string here, while the sort, status and user columns are
            // read as integers.
            userTemplateFieldValue.setUploadStatus(cursor.getString(cursor.getColumnIndex("UploadStatus")));
            list.add(userTemplateFieldValue);
        }


        return list;


    }
}
