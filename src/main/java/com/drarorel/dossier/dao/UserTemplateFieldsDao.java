/*
 * Keeps each user's template fields in the user_templatefields table, with one lazily created
 * shared instance. Writes insert rows in a transaction, wipe the table, or mark fields unusable.
 * Reads go through getUserTemplateFields, which maps each row to a UserTemplateField. All
 * operations lock the DB_NAME string, and because Java monitors are reentrant,
 * rebuildUserTemplates can hold it while calling clearUserTempletFields and insertNew. Several
 * readers filter on a TemplateFieldParentId of 1, 2 or 3 and on TemplateFieldUseableStatus = 1, so
 * fields that deleteTemplateFields marked 0 drop out of them.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板相关操作
 */
public class UserTemplateFieldsDao
{
    private DossierBaseHelper dossierBaseHelper;
    
    /**
     * Besides naming the database, this constant is the monitor every method synchronizes on.
     */
    private static final String DB_NAME = "dossier.db";
    
    private static String TABLE_NAME = "user_templatefields";
    
    private static UserTemplateFieldsDao instance;
    
    /**
     * The helper is built from the application context passed in by getInstance, so the DAO does
     * not hold an activity context.
     */
    private UserTemplateFieldsDao(Context context)
    {
        this.dossierBaseHelper = new DossierBaseHelper(context);
    }
    
    public static UserTemplateFieldsDao getInstance()
    {
        if (null == instance)
        {
            synchronized (UserTemplateFieldsDao.class)
            {
                if (null == instance)
                {
                    instance = new UserTemplateFieldsDao(
                            XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }
    
    /**
     * Both steps run under one lock: the whole table is emptied, then refilled from fields
     * in list order.
     */
    public void rebuildUserTemplates(List<UserTemplateField> fields)
    {
        synchronized (DB_NAME)
        {
            clearUserTempletFields();
            insertNew(fields);
        }
    }

    /**
     * All inserts share one transaction, and each field goes in through its asContentValues
     * mapping in list order. An exception is printed rather than thrown, so the caller cannot tell
     * whether the rows were stored.
     */
    public void insertNew(List<UserTemplateField> fields)
    {
        synchronized (DB_NAME)
        {
            SQLiteDatabase dossirDb = null;
            try
            {
                dossirDb = dossierBaseHelper.getWritableDatabase();
                dossirDb.beginTransaction();
                for (UserTemplateField item : fields)
                {
                    dossirDb.insert(TABLE_NAME, null, item.asContentValues());
                }
                dossirDb.setTransactionSuccessful();
                dossirDb.endTransaction();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(dossirDb);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * Returns a user's usable fields with parent id 2, oldest CreateTime first. The user id is
     * bound as text.
     */
    public ArrayList<UserTemplateField> getMedicalRecordTemplateFields(int userId)
    {
        StringBuilder buider = new StringBuilder();
        buider.append("select * from ");
        buider.append(TABLE_NAME);
        buider.append(" where ");
        buider.append("UserId");
        buider.append(" = ? and ");
        buider.append("TemplateFieldUseableStatus");
        buider.append(" = 1 and ");
        buider.append("TemplateFieldParentId");
        buider.append(" = 2 order by ");
        buider.append("CreateTime");
        String sql = buider.toString();
        return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });
    }
    
    /**
     * Same filter as getMedicalRecordTemplateFields but for parent id 1.
     */
    public ArrayList<UserTemplateField> getPatientInfoTemplateFields(int userId)
    {
        StringBuilder buider = new StringBuilder();
        buider.append("select * from ");
        buider.append(TABLE_NAME);
        buider.append(" where ");
        buider.append("UserId");
        buider.append(" = ? and ");
        buider.append("TemplateFieldUseableStatus");
        buider.append(" = 1 and ");
        buider.append("TemplateFieldParentId");
        buider.append(" = 1 order by ");
        buider.append("CreateTime");
        String sql = buider.toString();
        return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });
    }
    
    
    /**
     * Unlike the parent-specific readers, this one does not filter on TemplateFieldUseableStatus,
     * so fields marked 0 by deleteTemplateFields are included. Rows are grouped by parent id and
     * ordered by TemplateFieldSort within each group.
     */
    public ArrayList<UserTemplateField> getAllUserTemplateFields(int userId)
    {
        StringBuilder buider = new StringBuilder();
        buider.append("select * from ");
        buider.append(TABLE_NAME);
        buider.append(" where ");
        buider.append("UserId");
        buider.append(" = ? ");
        buider.append("ORDER BY ");
        buider.append("TemplateFieldParentId");
        buider.append(",");
        buider.append("TemplateFieldSort");
        String sql = buider.toString();
        return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });
    }
    
    /**
     * Errors are printed and swallowed, so the returned list holds whatever rows were read before
     * the failure and may be empty. Callers cannot tell a failed query from one with no matches.
     */
    private ArrayList<UserTemplateField> getUserTemplateFields(String sql,
            String[] selectionArgs)
    {
        synchronized (DB_NAME)
        {
            ArrayList<UserTemplateField> list = new ArrayList<UserTemplateField>();
            SQLiteDatabase dossierDb = null;
            Cursor cursor = null;
            try
            {
                dossierDb = dossierBaseHelper.getReadableDatabase();
                cursor = dossierDb.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext())
                {
                    // The columns are read by name, so any query passed here must select all ten
                    // of them. getChartTimelineTemplates lists them explicitly for this reason.
                    UserTemplateField item = new UserTemplateField();
                    item.setTemplateFieldUid(cursor.getString(cursor.getColumnIndex("TemplateFieldUid")));
                    item.setTemplateFieldSort(cursor.getInt(cursor.getColumnIndex("TemplateFieldSort")));
                    item.setTemplateFieldUseableStatus(cursor.getInt(cursor.getColumnIndex("TemplateFieldUseableStatus")));
                    item.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    item.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("TemplateFieldName")));
                    item.setTemplateFieldParentID(cursor.getInt(cursor.getColumnIndex("TemplateFieldParentId")));
                    item.setTemplateFieldContent(cursor.getString(cursor.getColumnIndex("TemplateFieldContent")));
                    item.setTemplateFieldFormat(cursor.getInt(cursor.getColumnIndex("TemplateFieldFormat")));
                    item.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
                    item.setUpdateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));
                    list.add(item);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(dossierDb);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return list;
        }
    }
    
    public void clearUserTempletFields()
    {
        synchronized (DB_NAME)
        {
            // Deletes every row for all users, not only the current user's.
            String deleteSql = "DELETE FROM " + TABLE_NAME;
            // If the table uses AUTOINCREMENT, this resets its sqlite_sequence entry so new rows
            // are numbered from 1 again; otherwise the update matches no row.
            String string = "update sqlite_sequence set seq=0 where name='"
                    + TABLE_NAME + "'";
            SQLiteDatabase dossierDb = null;
            try
            {
                dossierDb = dossierBaseHelper.getWritableDatabase();
                dossierDb.execSQL(deleteSql);
                dossierDb.execSQL(string);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(dossierDb);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * Looks rows up by uid without filtering on usable status, so it can return fields that
     * deleteTemplateFields marked 0.
     */
    public ArrayList<UserTemplateField> getChartTimelineTemplates(String[] uids)
    {
        int s = uids.length;
        // Builds one placeholder per uid. Example with three uids: the loop gives "(?,?,?,", the
        // substring drops the trailing comma, and the appended ")" gives "(?,?,?)".
        String args = "(";
        for (int i = 0; i < s; i++)
        {
            args += "?,";
        }
        args = args.substring(0, args.length() - 1);
        args = args + ")";
        StringBuilder buider = new StringBuilder();
        // These ten columns are exactly the ones getUserTemplateFields reads by name.
        buider.append("select TemplateFieldUid,TemplateFieldSort,UserId,TemplateFieldParentId,TemplateFieldContent,TemplateFieldFormat,CreateTime,UpdateTime,");
        buider.append("TemplateFieldName");
        buider.append(",");
        buider.append("TemplateFieldUseableStatus");
        buider.append(" from ");
        buider.append(TABLE_NAME);
        buider.append(" where ");
        buider.append("TemplateFieldUid");
        buider.append(" in ");
        buider.append(args);
        String sql = buider.toString();
        return getUserTemplateFields(sql, uids);
    }
    
    /**
     * Same filter and order as the other parent-specific readers, for parent id 3.
     */
    public ArrayList<UserTemplateField> getChartTimeLineTemplateFields(int userId)
    {
        StringBuilder buider = new StringBuilder();
        buider.append("select * from ");
        buider.append(TABLE_NAME);
        buider.append(" where ");
        buider.append("UserId");
        buider.append(" = ? and ");
        buider.append("TemplateFieldUseableStatus");
        buider.append(" = 1 and ");
        buider.append("TemplateFieldParentId");
        buider.append(" = 3 order by ");
        buider.append("CreateTime");
        String sql = buider.toString();
        return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });
    }
    
    /**
     * Counts usable fields with the given parent id for the user from
     * UserSystemUtil.getCurrentUserId(), not for a user passed in.
     */
    public int getTemplateFieldsCountByType(int type)
    {
        int count = 0;
        synchronized (DB_NAME)
        {
            StringBuilder builder = new StringBuilder();
            // count(1) always returns one row, so moveToNext succeeds whenever the query runs. The
            // result stays 0 only on an exception or a true count of zero.
            builder.append("select count(1) as [count] from ");
            builder.append(TABLE_NAME);
            builder.append(" where ");
            builder.append("UserId");
            builder.append(" = ? and ");
            builder.append("TemplateFieldUseableStatus");
            builder.append(" = 1 and ");
            builder.append("TemplateFieldParentId");
            builder.append(" = ? ");
            String sql = builder.toString();
            SQLiteDatabase dossierDb = null;
            Cursor cursor = null;
            try
            {
                dossierDb = dossierBaseHelper.getReadableDatabase();
                // The type is turned into text by string concatenation so it can be bound with the
                // user id; SQLite's type affinity still compares it with the stored parent id.
                cursor = dossierDb.rawQuery(sql, new String[] {
                        UserSystemUtil.getCurrentUserId(), "" + type });
                if (cursor.moveToNext())
                {
                    count = DatabaseUtil.intValue(cursor, "count");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(dossierDb);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return count;
        }
    }
    
    /**
     * Soft delete: each uid's row stays in the table, with TemplateFieldUseableStatus set to 0 and
     * UpdateTime set to TimeUtil.getTimeYMD(). All updates share one transaction, and exceptions
     * are printed rather than thrown.
     */
    public void deleteTemplateFields(List<String> list)
    {
        synchronized (DB_NAME)
        {
            SQLiteDatabase dossierDb = null;
            try
            {
                dossierDb = dossierBaseHelper.getWritableDatabase();
                dossierDb.beginTransaction();
                for (int i = 0; i < list.size(); i++)
                {
                    String uid = list.get(i);
                    dossierDb = dossierBaseHelper.getWritableDatabase();

                    dossierDb.execSQL(
                            "update "+TABLE_NAME+" set " +
                                    "TemplateFieldUseableStatus"+" = 0," +
                                    " "+"UpdateTime"+" = ? where "+"TemplateFieldUid" +" = ? ",
                            new Object[]{TimeUtil.getTimeYMD(), uid});

                }
                dossierDb.setTransactionSuccessful();
                dossierDb.endTransaction();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(dossierDb);
                dossierBaseHelper.close();
            }
        }
    }
    
}
