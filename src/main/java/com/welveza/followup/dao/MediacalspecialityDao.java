/*
 * Looks up medical speciality data in the mediacalspeciality table of cases_system.db through one
 * shared DataBaseHelper: the id for a tag name, and the tag names of the children under a parent
 * id. Both queries lock on the helper, so they run one at a time, and both close the cursor,
 * database and helper in finally.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.helper.DataBaseHelper;
import com.welveza.followup.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class MediacalspecialityDao {
    private static MediacalspecialityDao INSTANCE = null;
    private DataBaseHelper helper;
    public static String DB_NAME = "cases_system.db";

    private MediacalspecialityDao(Context context) {
        // Keeps the application context so the singleton holds no reference to the caller's
        // Activity; version 1 is passed to DataBaseHelper.
        helper = new DataBaseHelper(context.getApplicationContext(), DB_NAME, 1);
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static MediacalspecialityDao getInstance(Context context) {
        if (null == INSTANCE) {
            synchronized (MediacalspecialityDao.class) {
                if (null == INSTANCE) {
                    INSTANCE = new MediacalspecialityDao(context);
                }
            }
        }
        return INSTANCE;
    }

    public String getDepartmentIdByName(String str) {
        synchronized (helper) {
            // Stays "0" when no row matches or the query throws; if several rows match, the loop
            // leaves the last row's id.
            String resultId = "0";
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                cursor = db.rawQuery("SELECT id FROM mediacalspeciality WHERE tagname=?", new String[] { str });
                while (cursor.moveToNext()) {
                    resultId = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(helper);
            }
            return resultId;
        }
    }

    public Object[] getSubDepartmentByParentId(String id) {
        List<String> resultlist = new ArrayList<>();
        synchronized (helper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                cursor = db.rawQuery("SELECT tagname FROM mediacalspeciality WHERE ParentID= ?", new String[] { id });
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        String tagName = cursor.getString(cursor.getColumnIndex("tagname"));
                        resultlist.add(tagName);
                    }
                }

                // Returning here still runs finally, so the cursor and database are closed before
                // the caller gets the array.
                return resultlist.toArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(helper);
            }
            // Reached only after an exception; it returns the tag names read before the failure,
            // or an empty array.
            return resultlist.toArray();
        }
    }

}
