/*
 * Runs prefix searches over the Diagnose table in cases_system.db through a singleton that is
 * created on first use from the application context. findTagNameByTagName strips single quotes
 * from the input and splices it into a LIKE query against tagName, pinyin and pinyinShort. Each
 * matching row becomes a Diagnosis with its flag set to false. A private lock object serialises
 * searches, and each call closes the database, helper and cursor before returning.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.followup.helper.DataBaseHelper;
import com.drarorel.dossier.model.Diagnosis;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

public class DiagnosisDao {

    /**
     * Public and non-final, so this name can be reassigned before the first getInstance call
     * builds the helper with it.
     */
    public static String DB_NAME = "cases_system.db";
    private DataBaseHelper helper;
    private static DiagnosisDao INSTANCE;
    private static final Object object = new Object();

    private DiagnosisDao(Context context) {
        helper = new DataBaseHelper(context, DB_NAME, 1);
    }

    /**
     * The class lock is taken only while INSTANCE is still null, and the null check is repeated
     * inside it.
     */
    public static DiagnosisDao getInstance() {
        if (INSTANCE == null) {
            synchronized (DiagnosisDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DiagnosisDao(XSLApplicationLike.getInstance());
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 根据用户输入查找关联的诊断
     *
     * @param tagName --诊断名称的一部分
     */
    public ArrayList<Diagnosis> findTagNameByTagName(String tagName) {
        synchronized (object) {

            // Every apostrophe is removed, so "O'Neil" is searched as "ONeil". A null tagName
            // throws NullPointerException here, outside the try.
            String name = tagName.replaceAll("'", "");

            ArrayList<Diagnosis> lists = new ArrayList<Diagnosis>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = helper.getWritableDatabase();
                // Each term is a prefix match, so the input "gan" matches any row whose tagName,
                // pinyin or pinyinShort starts with "gan".
                cursor = database.rawQuery("SELECT id,tagName FROM Diagnose WHERE tagName like '" + name + "%' or pinyin like '" + name + "%'" + "or pinyinShort like '" + name + "%'", null);
                while (cursor.moveToNext()) {
                    Diagnosis dia = new Diagnosis(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("tagName")), false);
                    lists.add(dia);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(helper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            // The result is never null: it is empty when nothing matches, and holds any rows read
            // before a failure.
            return lists;
        }
    }

}
