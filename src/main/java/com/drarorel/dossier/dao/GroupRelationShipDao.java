/*
 * Reads and rewrites the SQLite table that links medical records to chart groups. One lazily built
 * instance holds a single database helper. Every method except getInstance and makePlaceholders
 * takes the shared lock, opens a readable or writable database, runs its SQL, and then closes
 * cursor, database and helper in finally, so each call opens the database again. Exceptions are
 * printed and swallowed, so callers see null, an empty list, zero or no change. handleRepeatTags
 * merges groups with userid '-1' into same-named groups and repoints their links.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupRelationShipDao
{
    /**
     * Created once in the constructor; it is closed at the end of every locked method and asked
     * for a database again on the next call.
     */
    private DossierBaseHelper dossierBaseHelper;
    
    private static GroupRelationShipDao instance;
    
    /**
     * Serialises all database methods across threads; it is a different monitor from the class
     * object that getInstance locks on.
     */
    private static final Object lock = new Object();
    
    private static String TABLE_NAME = "medicalrecord_group_relationship";
    
    private GroupRelationShipDao(Context context)
    {
        dossierBaseHelper = new DossierBaseHelper(context);
    }
    
    /**
     * Builds the instance on first use from the application object returned by
     * XSLApplicationLike.getInstance(); the inner null check stops two threads that both passed
     * the outer check from creating two instances.
     */
    public static GroupRelationShipDao getInstance()
    {
        if (instance == null)
        {
            synchronized (GroupRelationShipDao.class)
            {
                if (instance == null)
                {
                    instance = new GroupRelationShipDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns the ChartGroupUIDs linked to one record, in cursor order; returns an empty array
     * when there are no links and null when any step throws.
     */
    public String[] getMedicalRecordGroupUIDs(String medicalRecordUid)
    {
        synchronized (lock)
        {
            String sql = "select ChartGroupUID from " + TABLE_NAME + " where MedicalRecordUID = ?";
            Cursor cursor = null;
            SQLiteDatabase sqliteDatabase = null;
            try
            {
                sqliteDatabase = dossierBaseHelper.getReadableDatabase();
                List<String> uidList = new ArrayList<String>();
                cursor = sqliteDatabase.rawQuery(sql, new String[]{medicalRecordUid});
                while (cursor.moveToNext())
                {
                    uidList.add(cursor.getString(cursor.getColumnIndex("ChartGroupUID")));
                }
                // Copies the collected values into an array whose length equals the row count.
                String[] uids = new String[uidList.size()];
                for (int i = 0; i < uidList.size(); i++)
                {
                    uids[i] = uidList.get(i);
                }
                return uids;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
            	DatabaseUtil.closeCursorQuietly(cursor);
            	DatabaseUtil.closeDatabaseQuietly(sqliteDatabase);
            	DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            // Reached only when the try block threw, because the try returns on success; finally
            // has already closed everything by either return.
            return null;
        }
    }
    
    /**
     * Replaces a record's links: it deletes every existing row for the record and then inserts one
     * row per group UID, with an empty ParentGroupUID. An empty array leaves the record with no
     * links. A null array throws inside the transaction, so the delete is rolled back.
     */
    public void updateRelationship(String medicalRecordUID, String[] chartGroupUIDs, String userID)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // begin transaction
                db.beginTransaction();
                // delete relationship records belongs to the medical record
                db.execSQL("delete from " + TABLE_NAME + " where MedicalRecordUID = ?",
                    new Object[] {medicalRecordUID});
                // insert new relationship records
                for (int i = 0; i < chartGroupUIDs.length; i++)
                {
                    String insert_record_sql = "insert into medicalrecord_group_relationship (MedicalRecordUID,ChartGroupUID,ParentGroupUID,UserID) values(?,?,?,?)";
                    db.execSQL(insert_record_sql, new Object[] {medicalRecordUID, chartGroupUIDs[i],
                            "", userID});
                }
                // set the transaction success
                db.setTransactionSuccessful();
                // end transaction
                db.endTransaction();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
            	// After a successful run endTransaction has already been called and inTransaction
            	// is false, so this branch ends (and rolls back) the transaction only on the
            	// exception path.
            	if (db != null && db.inTransaction())
            	{
            	    db.endTransaction();
            	}
            	DatabaseUtil.closeDatabaseQuietly(db);
            	DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * Returns distinct MedicalRecordUIDs that are linked to any of the given groups and have the
     * given UserID. An empty list makes makePlaceholders throw, which is caught here, so the
     * result is an empty list.
     */
    public ArrayList<String> findMedicalRecordUIDs(ArrayList<String> groupUIDs, String userID)
    {
        synchronized (lock)
        {
            ArrayList<String> list = new ArrayList<String>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try
            {
                String where = makePlaceholders(groupUIDs.size());

                db = dossierBaseHelper.getReadableDatabase();
                String sql = "select distinct MedicalRecordUID from " + TABLE_NAME
                    + " where ChartGroupUID in (" + where + ") and UserID in "
                    + "(?)";
                // Binding arguments are joined with commas and then split. For example, groups
                // ["a","b"] with user "u" give "a,b,u" and then ["a","b","u"], which fills the two
                // IN placeholders followed by the UserID placeholder.
                String sb = "";
                for (int i = 0; i < groupUIDs.size(); i++)
                {
                    sb = sb + groupUIDs.get(i) + ",";
                }
                sb += userID;

                String temp[] = sb.split(",");
                cursor = db.rawQuery(sql, temp);
                while (cursor.moveToNext())
                {
                    String uid = cursor.getString(cursor.getColumnIndex("MedicalRecordUID"));
                    list.add(uid);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            
            return list;
        }
    }
    
    /**
     * Counts medicalrecord rows with status '1' that are linked to the given group. The count
     * comes from the cursor's row count, and it is 0 if the query fails.
     */
    public int getMedicalRecordCount(String uid)
    {
        synchronized (lock)
        {
            Cursor cursor = null;
            int result = 0;
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                String sql = "select distinct uid from medicalrecord where  status='1' and  uid in (select MedicalRecordUID from "
                    + TABLE_NAME + " where ChartGroupUID = ? )";
                
                String temp[] = new String[] {uid};
                cursor = db.rawQuery(sql, temp);
                result = cursor.getCount();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            
            return result;
        }
    }
    
    /**
     * Removes all links for one record as a single statement, without a transaction.
     */
    public void deleteRelationship(String medicalRecordUID)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("delete from " + TABLE_NAME + " where MedicalRecordUID = ?",
                    new Object[] {medicalRecordUID});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
            	DatabaseUtil.closeDatabaseQuietly(db);
            	DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * Builds a list of n comma-separated placeholders: 3 gives "?,?,?". The capacity 2n-1 is the
     * exact length. It is package-private, does not lock, and throws when n is below 1.
     */
    String makePlaceholders(int len)
    {
        if (len < 1)
        {
            throw new RuntimeException("No placeholders");
        }
        else
        {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++)
            {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
    
    /**
     * Deletes every link row that points at the given group UID; the group row itself is
     * untouched.
     */
    public void deleteRelationshipByGroupUid(String tagUid)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("delete from " + TABLE_NAME + " where ChartGroupUID = ?",
                    new Object[] {tagUid});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
            	DatabaseUtil.closeDatabaseQuietly(db);
            	DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * Merges duplicate groups. Each group with userid '-1' whose name is also used by a group
     * whose userid is not '0' or '-1' is deleted, and links pointing at it are moved to a
     * same-named group. There is no transaction, so statements that finished before an exception
     * stay applied.
     */
    public void handleRepeatTags()
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // The inner catch handles query and update errors, so the outer catch sees only
                // exceptions from opening the database.
                Cursor cursor = null;
                try
                {
                    // Gathers the '-1' groups whose name also appears under a userid other than
                    // '0' and '-1'; these are the rows to be merged away.
                    String sql = "select groupname,uid from medicalrecord_group where userid = '-1' and groupname in (select groupname from medicalrecord_group where userid not in ('0','-1'))";
                    cursor = db.rawQuery(sql, null);
                    List<MedicalRecord_Group> repeatGroupList = new ArrayList<MedicalRecord_Group>();
                    while (cursor.moveToNext())
                    {
                        MedicalRecord_Group group = new MedicalRecord_Group();
                        group.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                        group.setGroupname(cursor.getString(cursor.getColumnIndex("groupname")));
                        repeatGroupList.add(group);
                    }
                    // 释放cursor
                    DatabaseUtil.closeCursorQuietly(cursor);
                    
                    Map<String, String> uidMap = new HashMap<String, String>();
                    for (MedicalRecord_Group repeat : repeatGroupList)
                    {
                        // This lookup excludes only '-1', so a group with userid '0' and the same
                        // name can also be chosen as the target.
                        String sql1 = "select uid from medicalrecord_group where groupname = ? and userid != '-1' ";
                        cursor = db.rawQuery(sql1, new String[] {repeat.getGroupname()});
                        while (cursor.moveToNext())
                        {
                            String repeatUid = repeat.getUid();
                            String correctUid = cursor.getString(cursor.getColumnIndex("uid"));
                            // 删除重复的tag，在relation中，替换为正确的tag
                            String deleteSql = "delete from medicalrecord_group where uid = ?";
                            // Runs once per matching row; after the first run the row is already
                            // gone and later deletes change nothing.
                            db.execSQL(deleteSql, new Object[] {repeatUid});
                            
                            // When several groups share the name, the map keeps the UID of the
                            // last row read.
                            uidMap.put(repeatUid, correctUid);
                        }
                        // 释放cursor
                        DatabaseUtil.closeCursorQuietly(cursor);
                    }
                    // Link rows are repointed only after all duplicate groups are deleted. Each
                    // link moves from the deleted UID to its chosen replacement.
                    for (Map.Entry<String, String> entry : uidMap.entrySet())
                    {
                        String repeatUid = entry.getKey();
                        String correctUid = entry.getValue();
                        String sql2 = "update medicalrecord_group_relationship set ChartGroupUID = ? where ChartGroupUID = ?";
                        db.execSQL(sql2, new Object[] {correctUid, repeatUid});
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
            	DatabaseUtil.closeDatabaseQuietly(db);
            	DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * Moves every link from one group UID to another, using the same statement as the final step
     * of handleRepeatTags; it is a no-op when no link has the old UID.
     */
    public void updateChartGroupUID(String groupUID, String newGroupUID)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "update medicalrecord_group_relationship set ChartGroupUID = ? where ChartGroupUID = ?";
                db.execSQL(sql,new Object[] {newGroupUID, groupUID});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
            	DatabaseUtil.closeDatabaseQuietly(db);
            	DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
}
