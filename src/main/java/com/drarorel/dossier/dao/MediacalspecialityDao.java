/*
 * Reads specialty records from the mediacalspeciality table in cases_system.db through one shared
 * instance built around a DataBaseHelper. Every query method takes the same lock, opens a readable
 * database and runs one parameterized query. In a finally block it closes the cursor, the database
 * and the helper, so nothing stays open between calls. Exceptions are printed and swallowed, so
 * callers get a default instead: "" or "0" for lookups, an empty array for lists, and true from
 * tableIsMissing.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.helper.DataBaseHelper;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

/** 专科表数据操作类 */
public class MediacalspecialityDao {

  /**
   * Created lazily by getInstance, so only the context passed on the first call is ever used.
   */
  private static MediacalspecialityDao INSTANCE;
  private DataBaseHelper helper;
  public static String DB_NAME = "cases_system.db";
  /**
   * Lock shared by every query method, so one call's closing of the shared helper cannot overlap
   * another call's query.
   */
  private final static Object object = new Object();

  private MediacalspecialityDao(Context context) {
    // The application context is kept rather than the caller's, so the singleton does not hold on
    // to a short-lived context.
    helper = new DataBaseHelper(context.getApplicationContext(), DB_NAME, 1);
  }

  public static MediacalspecialityDao getInstance(Context context) {
    if (INSTANCE == null) {
      synchronized (MediacalspecialityDao.class) {
        if (INSTANCE == null) {
          INSTANCE = new MediacalspecialityDao(context);
        }
      }
    }
    return INSTANCE;
  }

  /**
   * 查看表是否缺失,true：表缺失， false:表存在
   * 
   * @param tableName
   * @return
   */
  public boolean tableIsMissing(String tableName) {
    // A query error leaves isMissing at its initial true, so failures are reported as a missing
    // table.
    synchronized (object) {
      boolean isMissing = true;
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try {
        db = helper.getReadableDatabase();
        cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {tableName});
        String sqlStr = DatabaseUtils.dumpCursorToString(cursor);
        // The table counts as present only when a table with exactly this name exists.
        isMissing = cursor.getCount() == 0;
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(db);
        // The helper is closed after every call, and the next call reopens the database through
        // getReadableDatabase.
        DatabaseUtil.closeHelperQuietly(helper);
      }
      return isMissing;
    }
  }

  public String getDepartmentNameById(String id) {
    synchronized (object) {
      SQLiteDatabase database = null;
      Cursor cursor = null;
      String result = "";
      try {
        database = helper.getReadableDatabase();
        cursor = database.rawQuery("SELECT tagname FROM mediacalspeciality WHERE id=?", new String[] {id});
        // Only the first matching row is read; with no match or an error the result stays "".
        if (cursor.moveToNext()) {
          result = cursor.getString(cursor.getColumnIndex("tagname"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(database);
        DatabaseUtil.closeHelperQuietly(helper);
      }
      return result;
    }
  }

  public String getDepartmentIdByName(String name) {
    synchronized (object) {
      String result = "0";
      SQLiteDatabase database = null;
      Cursor cursor = null;
      try {
        database = helper.getReadableDatabase();
        cursor = database.rawQuery("SELECT id FROM mediacalspeciality WHERE tagname=?", new String[] {name});
        // The loop keeps overwriting result, so if several rows share the tag name the last one
        // returned wins; with no match the result stays "0".
        while (cursor.moveToNext()) {
          result = cursor.getString(cursor.getColumnIndex("id"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(database);
        DatabaseUtil.closeHelperQuietly(helper);
      }
      return result;
    }
  }

  public Object[] getAllDepartments() {
    // Lists the children of the fixed parent id "1532" using the same ParentID query.
    return getSubDepartmentByParentId("1532");
  }

  public Object[] getSubDepartmentByParentId(String parentId) {
    synchronized (object) {
      List<String> list = new ArrayList<String>();
      SQLiteDatabase database = null;
      Cursor cursor = null;
      try {
        database = helper.getReadableDatabase();
        // Tag names are added in the order the cursor returns them, and toArray gives them back as
        // plain Objects.
        cursor = database.rawQuery("SELECT tagname FROM mediacalspeciality WHERE ParentID=?", new String[] {parentId});
        if (cursor != null) {
          while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("tagname")));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(database);
        DatabaseUtil.closeHelperQuietly(helper);
      }
      return list.toArray();
    }
  }

  public String getParentDepartmentId(String id) {
    synchronized (object) {
      String result = "0";
      SQLiteDatabase database = null;
      Cursor cursor = null;
      try {
        database = helper.getReadableDatabase();
        cursor = database.rawQuery("SELECT parentid FROM mediacalspeciality WHERE id=?", new String[] {id});
        // Takes only the first matching row, and "0" is returned when the id is unknown or the
        // query fails.
        if (cursor.moveToNext()) {
          result = cursor.getString(cursor.getColumnIndex("parentid"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(database);
        DatabaseUtil.closeHelperQuietly(helper);
      }
      return result;
    }
  }
}
