/*
 * Stores reminder rows in the user_remind table and reads them back as User_Remind objects for a
 * single shared instance. Every public read builds a query and hands it to getUserReminds, which
 * maps each row through getRemindByCursor. Every write goes through remindExcuteSql. Both paths,
 * plus findRemindTimes, lock the same object and close the cursor, database and helper when done,
 * so each call opens the database afresh. Writes that change a reminder set uploadstatus, and
 * findModifiedUser_Remind selects rows by that column.
 */
package com.drarorel.dossier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class UserRemindsDao
{
    /**
     * Built once with the application context and shared by every call. It is closed after each
     * operation and reopened by the next getWritableDatabase call.
     */
    private DossierBaseHelper dossierBaseHelper;
    private static UserRemindsDao instance;
    
    /**
     * Single lock around every read and write, so two threads never open, use and close the shared
     * helper at the same time.
     */
    private static final Object object = new Object();
    
    private UserRemindsDao()
    {
        dossierBaseHelper = new DossierBaseHelper(XSLApplicationLike.getInstance());
    }
    
    /**
     * Double-checked creation: the unsynchronized null test skips locking once the instance
     * exists, and the second test inside the lock stops two racing threads from each building one.
     */
    public static UserRemindsDao getInstance()
    {
        if (null == instance)
        {
            synchronized (UserRemindsDao.class)
            {
                if (null == instance)
                {
                    instance = new UserRemindsDao();
                }
            }
        }
        return instance;
    }
    
    /**
     * 插入提醒表数据
     */
    public void insertUser_Remind(User_Remind item)
    {
        // The id column is not bound here, although getRemindByCursor reads it back; the ten
        // values bind to the ten placeholders in column order.
        remindExcuteSql("insert into user_remind(" + "uid," + "userid,"
                + "reminditemid," + "remindcontent," + "reminddatetime,"
                + "remindtimes," + "remindinterval," + "createdate,"
                + "uploadstatus," + "status)" + " values(?,?,?,?,?,?,?,?,?,?)",
                new Object[] { item.getUid(), item.getUserid(),
                        item.getReminditemid(), item.getRemindcontent(),
                        item.getReminddatetime(), item.getRemindtimes(),
                        item.getRemindinterval(), item.getCreatedate(),
                        item.getUploadstatus(), item.getStatus() });
    }
    
    public ArrayList<User_Remind> findAllByMedicalIds(ArrayList<String> ids)
    {
        // The IN list gets its placeholders from ids.size(), and the ids themselves are bound in
        // list order, so each id matches the placeholder at its position.
        String sql = "SELECT * FROM user_remind where  reminditemid in ("
                + DatabaseUtil.makePlaceholders(ids.size()) + ")";
        String[] selectionArgs = ids.toArray(new String[ids.size()]);
        return getUserReminds(sql, selectionArgs);
    }
    
    /**
     * Shared query path: runs the SQL with its bound arguments and turns every row into a
     * User_Remind, keeping the cursor's row order.
     */
    private ArrayList<User_Remind> getUserReminds(String sql,
            String[] selectionArgs)
    {
        synchronized (object)
        {
            ArrayList<User_Remind> reminds = new ArrayList<User_Remind>();
            SQLiteDatabase dossierDb = null;
            Cursor cursor = null;
            try
            {
                // A writable handle is opened even for reads, so reads and writes use the same
                // kind of connection through this helper.
                dossierDb = dossierBaseHelper.getWritableDatabase();
                cursor = dossierDb.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext())
                {
                    reminds.add(getRemindByCursor(cursor));
                }
            }
            catch (Exception exception)
            {
                // Errors are rethrown unchecked, so callers never take a partial or empty list
                // from a failed query for a complete one.
                throw new RuntimeException(exception);
            }
            finally
            {
                // Cleanup runs on success and on failure, in the order cursor, database, helper.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(dossierDb);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return reminds;
        }
    }
    
    /**
     * 根据病历Id获取有该病历Id提醒
     */
    public ArrayList<User_Remind> findAllByMedicalId(final String medicalId)
    {
        // The anonymous ArrayList subclass holds just medicalId, so this is an IN query with a
        // single placeholder.
        return findAllByMedicalIds(new ArrayList<String>()
        {
            {
                add(medicalId);
            }
        });
    }
    
    /**
     * 账户提醒
     */
    public ArrayList<User_Remind> findUserAll(String userId)
    {
        // Only rows whose status is the string '1' are returned; other status values are left out.
        String sql = "SELECT * FROM user_remind where status ='1' and userid=? ";
        return getUserReminds(sql, new String[] { userId });
    }
    
    /**
     * Columns are looked up by name, so the order of columns from SELECT * does not matter; only
     * the names must exist in the result.
     */
    private User_Remind getRemindByCursor(Cursor cursor)
    {
        User_Remind remind = new User_Remind();
        remind.setId(cursor.getInt(cursor.getColumnIndex("id")));
        remind.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        remind.setUserid(cursor.getString(cursor
                .getColumnIndex("userid")));
        remind.setReminditemid(cursor.getString(cursor
                .getColumnIndex("reminditemid")));
        remind.setRemindcontent(cursor.getString(cursor
                .getColumnIndex("remindcontent")));
        remind.setReminddatetime(cursor.getString(cursor
                .getColumnIndex("reminddatetime")));
        remind.setRemindtimes(cursor.getString(cursor
                .getColumnIndex("remindtimes")));
        remind.setRemindinterval(cursor.getString(cursor
                .getColumnIndex("remindinterval")));
        remind.setCreatedate(cursor.getString(cursor
                .getColumnIndex("createdate")));
        remind.setUploadstatus(cursor.getString(cursor
                .getColumnIndex("uploadstatus")));
        remind.setStatus(cursor.getString(cursor
                .getColumnIndex("status")));
        return remind;
    }
    
    /**
     * 查询上传状态不为1或21的user_remind数据
     */
    public ArrayList<User_Remind> findModifiedUser_Remind(String reminditemid)
    {
        String sql = "SELECT * FROM user_remind where reminditemid=?"
                + " and uploadstatus not in (1,21)";
        return getUserReminds(sql, new String[] { reminditemid });
    }
    
    /**
     * 根据提醒uid查询提醒
     */
    public User_Remind findUserRemind(String uid)
    {
        String sql = "SELECT * FROM user_remind where uid=?";
        List<User_Remind> list = getUserReminds(sql, new String[] { uid });
        // When several rows share the uid, only the first one returned by the query is used; with
        // no match the caller gets null.
        if (list.size() > 0)
        {
            return list.get(0);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 查询使用病历提醒最大的次数
     */
    public String findRemindTimes(String userId)
    {
        synchronized (object)
        {
            String remindTimes = null;
            SQLiteDatabase dossierDb = null;
            Cursor cursor = null;
            try
            {
                dossierDb = dossierBaseHelper.getWritableDatabase();
                // The max aggregate yields exactly one row even when the user has no reminders,
                // and its value is then NULL.
                String sql = "SELECT max(remindtimes) as remindtimes FROM user_remind where userid=?";
                cursor = dossierDb.rawQuery(sql, new String[] { userId });
                while (cursor.moveToNext())
                {
                    remindTimes = cursor.getString(cursor
                            .getColumnIndex("remindtimes"));
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(dossierDb);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            // A NULL max, as with a user who has no reminders, or a swallowed exception both leave
            // remindTimes null, and the method answers "0". Example: with no rows for the user,
            // max gives NULL, getString gives null, and the result is "0".
            if (null != remindTimes)
            {
                return remindTimes;
            }
            return "0";
        }
    }
    
    /**
     * 修改提醒状态，并将上传状态置为0
     */
    public void updateUserRemind(String status, String uid)
    {
        // Resetting uploadstatus to "0" puts the row outside (1,21), so findModifiedUser_Remind
        // returns it again for its reminditemid.
        remindExcuteSql("update user_remind set status=? , uploadstatus = ? WHERE  uid = ?",
                new String[] { status, "0", uid });
    }
    
    /**
     * 根据reminddao 执行sql
     */
    private void remindExcuteSql(String sql, Object[] args)
    {
        SQLiteDatabase dossierDb = null;
        synchronized (object)
        {
            try
            {
                dossierDb = dossierBaseHelper.getWritableDatabase();
                // With null args the statement runs with no bindings, so any placeholders in it
                // would stay unbound.
                if (args != null)
                {
                    dossierDb.execSQL(sql, args);
                }
                else
                {
                    dossierDb.execSQL(sql);
                }
            }
            catch (Exception ex)
            {
                // A failed write is rethrown unchecked, so the caller learns that nothing was saved.
                throw new RuntimeException(ex);
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(dossierDb);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * 修改提醒
     */
    public void updateUserRemind(User_Remind item,String remindId)
    {
        
        // The row is matched by remindId, not by item's uid, and only the content, time, interval,
        // upload status and status columns change.
        remindExcuteSql("update user_remind set " + "remindcontent=?,"
                + "reminddatetime=?," + "remindinterval =?,"
                + "uploadstatus=?," + "status = ? WHERE" + " uid =?",
                new Object[] { item.getRemindcontent(),
                        item.getReminddatetime(), item.getRemindinterval(),
                        item.getUploadstatus(), item.getStatus(), remindId });
    }
    
    public void updateUploadStatus(String medicalUid,String uploadStatus)
    {
        // The row is matched on reminditemid, so every reminder that shares that medical id gets
        // the new upload status.
        remindExcuteSql("update user_remind set uploadstatus= ? WHERE reminditemid =?",new Object[]{uploadStatus,medicalUid});
    }
}
