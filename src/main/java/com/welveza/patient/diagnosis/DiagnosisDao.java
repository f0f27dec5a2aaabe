/*
 * Searches diagnosis tags in the cases-system database by a prefix of the name, pinyin or
 * pinyinShort columns. A lazily created singleton owns one DataBaseHelper. Each search opens the
 * database, reads the rows into Diagnosis objects, and closes database, helper and cursor before
 * returning.
 */
package com.welveza.patient.diagnosis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.model.Diagnosis;
import com.welveza.followup.utils.DatabaseUtil;

import java.util.ArrayList;

public class DiagnosisDao {
    private static DiagnosisDao INSTANCE;
    private DataBaseHelper helper;
    public static String DB_NAME = DBConfig.DBNAME_CASES_SYSTEM;
    /**
     * Lock that makes searches from all callers of the singleton run one at a time.
     */
    private static final Object object = new Object();

    private DiagnosisDao(Context context) {
        helper = new DataBaseHelper(context, DB_NAME, 1);
    }

    public static DiagnosisDao getInstance(Context context) {
        // Double-checked creation: the first caller's Context builds the helper, and contexts
        // passed later are ignored.
        if (INSTANCE == null) {
            synchronized (DiagnosisDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DiagnosisDao(context);
                }
            }
        }
        return INSTANCE;
    }

    public ArrayList<Diagnosis> findTagNameByTagName(String tagName) {
        synchronized (object) {
            // Escapes the LIKE wildcards, backslash first so the backslashes added for % and _
            // aren't doubled. For example, a_b becomes a\_b% and matches by prefix. A null tagName
            // throws here, before the try.
            String pattern = tagName.replace("\\", "\\\\").replace("%", "\\%")
                    .replace("_", "\\_") + "%";
            ArrayList<Diagnosis> lists = new ArrayList<>();

            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {

                database = helper.getWritableDatabase();
                String sql =
                        "SELECT id,tagName FROM Diagnose WHERE tagName like ? ESCAPE '\\'"
                                + " or pinyin like ? ESCAPE '\\'"
                                + " or pinyinShort like ? ESCAPE '\\'";
                cursor = database.rawQuery(sql, new String[]{pattern, pattern, pattern});

                while (cursor.moveToNext()) {
                    Diagnosis diagnoseInfo = new Diagnosis(
                            cursor.getString(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("tagName")), false);
                    lists.add(diagnoseInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Everything is closed after each search; the next call reopens it through
                // getWritableDatabase.
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(helper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return lists;
        }
    }
}
