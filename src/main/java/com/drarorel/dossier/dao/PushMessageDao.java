/*
 * Keeps push messages in the push message table with a TabStatus flag: insertPushMessage stores
 * each with TabStatus '0', loadPushMessages returns the rows still at '0', and updateTabStatus
 * sets '1' on every message type grouped under a tab position. Each method holds the static lock
 * object for its database work and closes the database in finally, while the helper, created with
 * the instance, is not closed. deletePushMessage removes all rows of one type.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecordPushMessage;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

public class PushMessageDao
{

    private static final String TABLE_NAME = DossierBaseHelper.TABLE_PUSH_MESSAGE;

    /**
     * Built when the singleton is constructed, so XSLApplicationLike.getInstance() must already
     * return a Context at that point.
     */
    private DossierBaseHelper dossierBaseHelper = new DossierBaseHelper(XSLApplicationLike.getInstance());
    private static PushMessageDao INSTANCE;

    /**
     * Serialises all reads and writes of this class across threads.
     */
    private static final Object object = new Object();

    public static PushMessageDao getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (PushMessageDao.class)
            {
                // Second check inside the lock keeps two racing threads from creating two
                // instances.
                if (INSTANCE == null)
                {
                    INSTANCE = new PushMessageDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 写入推送消息
     */
    public void insertPushMessage(MedicalRecordPushMessage message)
    {
        synchronized(object){
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                ContentValues values = message.asContentValues();
                // Overrides any TabStatus the message carried, so every newly stored message is
                // picked up by loadPushMessages.
                values.put("TabStatus","0");
                // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
                // written, and that result is not checked.
                database.insert(TABLE_NAME, null, values);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }

    }

    /**
     * 获取TabStatus为0的推送消息
     */
    public ArrayList<MedicalRecordPushMessage> loadPushMessages()
    {
        synchronized (object)
        {
            // Created before the try, so a failed query returns an empty list rather than null,
            // unlike the diagnosis reads.
            ArrayList<MedicalRecordPushMessage> messages = new ArrayList<MedicalRecordPushMessage>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getReadableDatabase();
                // Only these six columns are fetched, so toPushMessageList sees a cursor with just
                // them; the cursor is closed in finally after it returns.
                cursor = database.query(TABLE_NAME, new String[] { "Title", "Description",
                        "MsgType", "Uid", "MsgSubType", "TabStatus" }, "TabStatus = ?",
                        new String[]
                        { "0" }, null, null, null);
                messages = MedicalRecordPushMessage.toPushMessageList(cursor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }
            return messages;
        }

    }

    /**
     * 更新tab的消息状态
     *
     * @param tablePosition
     */
    public void updateTabStatus(int tablePosition)
    {
        synchronized (object)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // getMsgType yields a ready-made parenthesised list that String.format puts in
                // place of %s; for tablePosition 1001 the statement becomes update with TabStatus
                // = '1' where MsgType in ('2','1').
                String msgType = getMsgType(tablePosition);
                String sql = String.format(
                        "update " + TABLE_NAME + " set TabStatus = '1' where MsgType in %s",
                        msgType);
                database.execSQL(sql);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }

    }

    /**
     * 按消息类型删除推送消息
     *
     * @param msgType
     */
    public void deletePushMessage(String msgType)
    {
        synchronized (object)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // Removes every row of that MsgType, whatever its TabStatus.
                database.delete(TABLE_NAME, "MsgType = ?", new String[] { msgType });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }

    }

    /**
     * Maps a tab position to the MsgType values it covers: 1001 to 2 and 1, 1000 to 5, 6 and 7,
     * 1002 to 4; any other position gives an empty string.
     */
    private String getMsgType(int tablePosition)
    {
        String msgType = "";
        switch (tablePosition)
        {
        case 1001:
            msgType = "('2','1')";
            break;
        case 1000:
            msgType = "('5','6','7')";
            break;
        case 1002:
            msgType = "('4')";
        default:
            break;
        }
        return msgType;
    }



}
