/*
 * Removes rows of cooperation_relationship that link one or more medical records to a single
 * holder user, through a lazily created singleton that owns one DossierBaseHelper. The single-uid
 * overload wraps the uid in a list and delegates to the list overload, which binds all record uids
 * and then the holder id into one DELETE under a static lock.
 */
package com.drarorel.dossier.dao;

import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

public class CooperationDao {

    private static String TABLE_NAME = "cooperation_relationship";
    private static CooperationDao instance;
    private DossierBaseHelper dossierBaseHelper;
    private final static Object object = new Object();

    private CooperationDao() {
        dossierBaseHelper = new DossierBaseHelper(XSLApplicationLike.getInstance());
    }

    public static CooperationDao getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new CooperationDao();
        }
        return instance;
    }


    public void deleteRelationship(final String medicalrecordUid, String holderuserid) {
        // Builds a one-element list with an anonymous ArrayList subclass and reuses the list
        // overload.
        deleteRelationship(new ArrayList<String>() {{
            add(medicalrecordUid);
        }}, holderuserid);
    }

    public void deleteRelationship(ArrayList<String> medicalrecordUids, String holderuserid) {
        synchronized (object) {
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = dossierBaseHelper.getWritableDatabase();
                // uid 占位符之后再绑定 HolderUserId
                ArrayList<String> bindArgs = new ArrayList<String>(medicalrecordUids);
                bindArgs.add(holderuserid);
                // The placeholder count comes from the uid count, because the holder id is bound
                // right after them; for uids [a, b] and holder h, the bound arguments are [a, b,
                // h].
                sqLiteDatabase.execSQL(
                        "delete from " + TABLE_NAME + " where MedicalRecordUid " + " in (" + DatabaseUtil.makePlaceholders(medicalrecordUids.size()) + ") and HolderUserId = ?",
                        bindArgs.toArray(new String[bindArgs.size()]));
            } catch (Exception e) {
                // The error is only printed; the caller is not told that nothing was deleted.
                e.printStackTrace();
            } finally {
                // Only the database is closed here; unlike Chart_TimelineDao, the helper is left
                // open.
                DatabaseUtil.closeDatabaseQuietly(sqLiteDatabase);
            }
        }
    }
}
