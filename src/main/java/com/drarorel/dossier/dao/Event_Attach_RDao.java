/*
 * Reads and writes the event_attach_r table, which links an attachment uid to an event uid within
 * a medical record and carries a status string. One singleton, created on first use, holds a
 * DossierBaseHelper. Each method takes the same static lock, opens a writable database and runs
 * one statement or query with bound arguments. It then closes the database, the helper and any
 * cursor in finally. Removing a link never deletes a row: delEARStatus and deletedEAR set its
 * status to '0'. insertEARs adds many links in one transaction, while the other writers run each
 * statement on its own. Errors are caught and printed or reported, so callers never see an
 * exception.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.util.DatabaseUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;

public class Event_Attach_RDao {

    /**
     * Used by every method, each of which passes it to closeHelperQuietly when done, so the next
     * call reopens the database through it.
     */
    private DossierBaseHelper dossierBaseHelper;
    private static Event_Attach_RDao instance;
    /**
     * A static lock that serialises all database access through this DAO across threads.
     */
    private static final Object object = new Object();

    /**
     * Built on the first call from the application instance; later calls return the same object.
     */
    public static Event_Attach_RDao getInstance() {
        if (instance == null) {
            synchronized (Event_Attach_RDao.class) {
                if (instance == null) {
                    instance = new Event_Attach_RDao(XSLApplicationLike.getInstance());
                }
            }
        }

        return instance;
    }

    private Event_Attach_RDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    // ----------------------插入Event_Attach_R开始------------------------//
    public void insertEvent_Attach_R(Event_Attach_R ear) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // The values are bound as arguments, and the id column is not set here.
                String sql = "insert into event_attach_r(medicalrecorduid,eventuid,attachuid,status)" + " values(?,?,?,?)";
                database.execSQL(sql, new Object[]{ear.getMedicalrecorduid(), ear.getEventuid(), ear.getAttachuid(), ear.getStatus()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    // ----------------------更新Event_Attach_R-------------------------//
    public void updateEvent_Attach_R(String status, String eventuid, String attachuid) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Updates every link that matches both eventuid and attachuid; the record uid is
                // not part of the filter.
                String sql = "update event_attach_r set status=? WHERE eventuid=? and attachuid = ?";
                database.execSQL(sql, new Object[]{status, eventuid, attachuid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    // ----------------------获取Event_Attach_R开始------------------------//
    public ArrayList<Event_Attach_R> findEventAttachRelationByAffixUid(String attachid) {
        synchronized (object) {
            // Stays null until the query succeeds, so a failure returns null while a query with no
            // matches returns an empty list.
            ArrayList<Event_Attach_R> lists = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT * FROM event_attach_r where attachuid=?";
                cursor = database.rawQuery(sql, new String[]{attachid});
                lists = new ArrayList<Event_Attach_R>();

                while (cursor.moveToNext()) {
                    Event_Attach_R to = new Event_Attach_R();
                    to.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    to.setEventuid(cursor.getString(cursor.getColumnIndex("eventuid")));
                    to.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
                    to.setAttachuid(cursor.getString(cursor.getColumnIndex("attachuid")));
                    to.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    lists.add(to);

                }
                // Returning from inside try still runs finally, so the cursor is closed after its
                // rows are copied.
                return lists;
            } catch (Exception e) {
                // A failure is reported under the tag load_relationship with its stack trace
                // instead of being printed.
                MedChartDataAnalyzerHelper.trackPreUpload("load_relationship", "", Log.getStackTraceString(e));
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            return null;
        }
    }

    // ----------------------获取Event_Attach_R结束------------------------//

    public String findId(String affixUid, String eventId) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            String id = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT id FROM event_attach_r where attachuid=? and eventuid=?";
                cursor = database.rawQuery(sql, new String[]{affixUid, eventId});
                // If several links share this attachment and event, the loop keeps the id of the
                // last row read; with no match, null is returned.
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return id;
        }
    }

    // ----------------------消除Event_Attach_R状态-------------------------//
    public void delEARStatus(String attachid) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Sets status '0' on every link of this attachment, across all events and records.
                String sql = "update event_attach_r set status='0' WHERE attachuid = ?";
                database.execSQL(sql, new Object[]{attachid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    // ----------------------删除Event_Attach_R-------------------------//
    public void deletedEAR(String medicalrecorduid, String eventuid) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Narrower than delEARStatus: only the links of this event within this record get
                // status '0'.
                String sql = "update event_attach_r set status='0' WHERE medicalrecorduid = ? and eventuid = ?";
                database.execSQL(sql, new Object[]{medicalrecorduid, eventuid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 多条数据插入
     *
     * @param earList
     */
    public void insertEARs(ArrayList<Event_Attach_R> earList) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Grouping the inserts means that either every row in earList is committed or none
                // is; an empty list commits an empty transaction.
                database.beginTransaction();
                String sql;
                for (Event_Attach_R ear : earList) {
                    sql = "insert into event_attach_r(medicalrecorduid,eventuid,attachuid,status)" + " values(?,?,?,?)";
                    database.execSQL(sql, new Object[]{ear.getMedicalrecorduid(), ear.getEventuid(), ear.getAttachuid(), ear.getStatus()});
                }
                // Reached only when every insert succeeded; an exception skips it, so
                // endTransaction then rolls the whole batch back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction runs only when a transaction is open, so a failure in
                // getWritableDatabase or beginTransaction does not throw again here.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
}
