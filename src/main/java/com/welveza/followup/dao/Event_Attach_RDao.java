/*
 * Stores and reads rows of the event_attach_r table, each linking a medical record uid and an
 * event uid to an attach uid with a status string. One lazily created instance holds a
 * DossierBaseHelper built from the application context. Every public method takes a shared static
 * lock, opens a writable database from that helper, runs one statement or a batch, then closes the
 * database and the helper in its finally block. The removal methods do not delete rows; they set
 * status to '0'. Each method catches its own exceptions, so callers never see them: writes end
 * silently and the two finders return null.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.DossierBaseHelper;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;

import java.util.ArrayList;

public class Event_Attach_RDao {
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static Event_Attach_RDao instance = null;
    /**
     * Shared by all methods; each one closes it when it finishes, and the next call's
     * getWritableDatabase opens the database again.
     */
    private DossierBaseHelper dossierBaseHelper = null;

    private Event_Attach_RDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check under the
     * class lock stops two racing threads from each building one.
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

    /**
     * One static lock serialises every method, so no call can close the helper while another is
     * still using the database it opened.
     */
    private static final Object lock = new Object();

    //Insert
    public void insertEvent_Attach_R(Event_Attach_R event_attach_r) {
        synchronized (lock) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Values bind in the same order as the obj array; id is not written, so its value
                // comes from the table definition.
                String sql = "insert into event_attach_r(medicalrecorduid,eventuid,attachuid,status) values(?,?,?,?)";
                Object obj[] =
                        {event_attach_r.getMedicalrecorduid(), event_attach_r.getEventuid(), event_attach_r.getAttachuid(), event_attach_r.getStatus()};
                database.execSQL(sql, obj);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    //Delete
    public void deletedEAR(String medicalRecordUid, String eventUid) {
        synchronized (lock) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Marks every link for this record and event pair as status '0' instead of
                // removing rows, so lookups by attach uid still return them.
                String selection = "update event_attach_r set status='0' WHERE medicalrecorduid = ? and eventuid = ?";
                Object[] selectionArgs = {medicalRecordUid, eventUid};
                database.execSQL(selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    //Find by attachUid
    public ArrayList<Event_Attach_R> findEventAttachRelationByAffixUid(String affixUid) {
        synchronized (lock) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT * FROM event_attach_r where attachuid=?";
                cursor = database.rawQuery(sql, new String[]{affixUid});
                ArrayList<Event_Attach_R> allList = new ArrayList<Event_Attach_R>();
                // Each row becomes one Event_Attach_R, with columns looked up by name so the
                // column order of SELECT * does not matter; for example, two rows with attachuid
                // 'a1' give a list of two, and no match gives an empty list.
                while (cursor.moveToNext()) {
                    Event_Attach_R temp = new Event_Attach_R();
                    temp.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    temp.setEventuid(cursor.getString(cursor.getColumnIndex("eventuid")));
                    temp.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
                    temp.setAttachuid(cursor.getString(cursor.getColumnIndex("attachuid")));
                    temp.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    allList.add(temp);
                }
                return allList;
            } catch (Exception e) {
                // After reporting the stack trace under "load_relationship", control falls through
                // to return null, which callers must tell apart from an empty list.
                MedChartDataAnalyzerHelper.trackPreUpload("load_relationship", "", Log.getStackTraceString(e));
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
        }
        return null;
    }

    //find id
    public String findId(String affixUid, String eventUid) {
        synchronized (lock) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            String temp = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT id FROM event_attach_r where attachuid=? and eventuid=?";
                cursor = database.rawQuery(sql, new String[]{affixUid, eventUid});
                // If several rows match, each pass overwrites temp, so the id of the last row the
                // cursor yields is returned; no match leaves null.
                while (cursor.moveToNext()) {
                    temp = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return temp;
        }
    }

    //Update
    public void updateEvent_Attach_R(String status, String eventUid, String attachUid) {
        synchronized (lock) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();

                // Sets the given status on every row that matches both uids; if none match,
                // nothing changes.
                String sql = "update event_attach_r set status=? WHERE eventuid=? and attachuid = ?";
                database.execSQL(sql, new Object[]{status, eventUid, attachUid});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }

        }
    }

    //Delete By attachUid
    public void delEARStatus(String attachUid) {
        synchronized (lock) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Marks the attachment's links under every event as status '0', not only those of
                // one event.
                String sql = "update event_attach_r set status='0' WHERE attachuid = ?";
                database.execSQL(sql, new Object[]{attachUid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    //Insert All
    public void insertEARs(ArrayList<Event_Attach_R> event_attach_rArrayList) {
        synchronized (lock) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // The whole batch is one transaction: if any insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back every row from
                // this call, so with three items and a failure on the second, none are stored.
                database.beginTransaction();
                for (Event_Attach_R event_attach_r : event_attach_rArrayList) {
                    // An empty list runs no statements and commits an empty transaction.
                    String sql = "insert into event_attach_r(medicalrecorduid,eventuid,attachuid,status) values(?,?,?,?)";
                    Object obj[] = {
                            event_attach_r.getMedicalrecorduid(), event_attach_r.getEventuid(), event_attach_r.getAttachuid(),
                            event_attach_r.getStatus()
                    };
                    database.execSQL(sql, obj);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // database stays null if getWritableDatabase threw, and inTransaction confirms
                // that beginTransaction ran before endTransaction is called.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
}
