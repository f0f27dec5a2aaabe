/*
 * Fetches rows of the user_templatefields table by a list of field uids. getChartTimelineTemplates
 * builds an IN clause with one placeholder per uid and passes the uids as bind arguments to
 * getUserTemplateFields. That helper runs the query under a lock, maps each row to a
 * UserTemplateField, and closes the cursor, database and helper in finally. Errors are printed,
 * and the rows read before a failure are still returned.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.DossierBaseHelper;
import com.drarorel.dossier.model.UserTemplateField;
import com.welveza.followup.utils.DatabaseUtil;

import java.util.ArrayList;

public class UserTemplateFieldsDao
{
	private DossierBaseHelper dossierBaseHelper;
	private static UserTemplateFieldsDao instance = null;
	private static String TABLE_NAME = "user_templatefields";
	/**
	 * Used only as a lock object; because string literals are interned, any code that synchronizes
	 * on the same literal "dossier.db" shares this lock.
	 */
	private static final String DB_NAME = "dossier.db";


	private UserTemplateFieldsDao(Context context)
	{
		dossierBaseHelper = new DossierBaseHelper(context);
	}

    public static UserTemplateFieldsDao getInstance() {
        if (null == instance) {
            synchronized (UserTemplateFieldsDao.class) {
                if (null == instance) {
                    instance = new UserTemplateFieldsDao(XSLApplicationLike.getInstance());
                }
            }
        }
		return instance;
	}

    /**
     * params must hold exactly one value for each "?" in sql, in order.
     */
    private ArrayList<UserTemplateField> getUserTemplateFields(String sql, String[] params) {
        synchronized (DB_NAME) {
            ArrayList<UserTemplateField> list = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    UserTemplateField userTemplateField = new UserTemplateField();

                    userTemplateField.setTemplateFieldUid(cursor.getString(cursor.getColumnIndex("TemplateFieldUid")));
                    userTemplateField.setTemplateFieldSort(cursor.getInt(cursor.getColumnIndex("TemplateFieldSort")));
                    userTemplateField.setTemplateFieldUseableStatus(cursor.getInt(cursor.getColumnIndex("TemplateFieldUseableStatus")));
                    userTemplateField.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    userTemplateField.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("TemplateFieldName")));
                    userTemplateField.setTemplateFieldParentID(cursor.getInt(cursor.getColumnIndex("TemplateFieldParentId")));
                    userTemplateField.setTemplateFieldContent(cursor.getString(cursor.getColumnIndex("TemplateFieldContent")));
                    userTemplateField.setTemplateFieldFormat(cursor.getInt(cursor.getColumnIndex("TemplateFieldFormat")));
                    userTemplateField.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
                    userTemplateField.setUpdateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));

                    list.add(userTemplateField);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                // The helper is closed after every query, so the next getReadableDatabase call
                // reopens it.
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            // The list is filled row by row, so after an exception partway through it holds only
            // the rows read so far, and it is empty when the query itself failed.
            return list;
        }
	}
 	
 	public ArrayList<UserTemplateField> getChartTimelineTemplates(String[] ids) {
        // ids must not be null, since its length is read here, outside any try.
        int length = ids.length;
        // one bound placeholder per id in the IN clause
        String whereCause = "(";
        for (int i = 0; i < length; i++)
        {

            whereCause += "?,"; 
        }
        // Trimming the trailing comma closes the list, e.g. three ids give "(?,?,?," and then
        // "(?,?,?)"; an empty array leaves only ")", so the query fails inside
        // getUserTemplateFields and an empty list comes back.
        whereCause = whereCause.substring(0, whereCause.length()-1) + ")" ;
        String sql = "select * from " + TABLE_NAME + " where TemplateFieldUid in " + whereCause; 	
    	// The ids travel as bind arguments, so their values never become part of the SQL text.
    	return getUserTemplateFields(sql, ids);
 	}

 }
