/*
 * Stores follow-up chat messages in a local SQLite table named "message" and loads them back,
 * tying each row to the current user through a userId column that is written on insert and
 * filtered on by every load query. getInstance(Context) creates the single instance and the static
 * helper that all data methods use. Each data method serializes on one lock object, opens the
 * database, and closes its cursor and database in finally, so no connection is kept between calls.
 * Messages become rows through asContentValues and are rebuilt, with their author, through
 * toMessageList and toMesasge.
 */
package com.welveza.followup.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.UserSystemUtil;
import com.obleren.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton DAO; before any data method runs, getInstance(Context) must have been called, because
 * that call is the only place the static helper is assigned.
 */
public class FollowupMessageDao {
    private static FollowupMessageDao instance;
    /**
     * Lock that every data method synchronizes on, so inserts, deletes and loads never overlap on
     * the database.
     */
    private Object object = new Object();

    private FollowupMessageDao(Context context) {
        // Opens the database file "followupMessage.db" at schema version 3 through the helper and
        // stores it in the static field read by every data method.
        help = new FollowupMessageHelp(context, "followupMessage.db", null, 3);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is used
     * only by the first call, and later calls ignore theirs.
     */
    public static synchronized FollowupMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new FollowupMessageDao(context);
        }
        return instance;
    }
    /**
     * Returns the existing instance without creating one, so it gives null until
     * getInstance(Context) has run.
     */
    public static FollowupMessageDao getInstance(){
        return instance;
    }
    private static FollowupMessageHelp help;

    /**
     * Inserts all messages in one transaction, writing a blank followupMessageKey back into the
     * caller's own objects; for example, a message with key "" and messageKey "k1" is stored with
     * "k1" and keeps "k1" afterwards. Exceptions are printed and swallowed, so the caller gets no
     * sign of failure.
     */
    public synchronized void insertMessage(List<BaseFollowupChatMessage> messages, String messageKey) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = help.getWritableDatabase();
                // The inserts commit together only if the loop reaches setTransactionSuccessful;
                // an exception from any message, such as a null author, skips that call.
                database.beginTransaction();
                for (BaseFollowupChatMessage message : messages) {
                    if (StringUtil.isBlank(message.getFollowupMessageKey())) {
                        message.setFollowupMessageKey(messageKey);
                    }
                    ContentValues contents = asContentValues(message);
                    // SQLiteDatabase.insert returns -1 on a failed row rather than throwing, and
                    // that result is ignored here, so such a row is silently missing.
                    database.insert("message", null, contents);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
            }

        }
    }

    /**
     * Deletes one row per message by id with no transaction and no userId filter, so an exception
     * partway leaves the earlier deletes applied, and a row with that id is removed whichever user
     * wrote it.
     */
    public void removeFollowupMessage(List<BaseFollowupChatMessage> messages) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = help.getWritableDatabase();
                for (BaseFollowupChatMessage message : messages) {
                    database.delete("message", "id=?", new String[]{String.valueOf(message.getId())});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
            }

        }
    }

    /**
     * Returns the newest pageSize messages for a patient, oldest first: the query sorts by id
     * descending with pageSize as the LIMIT, and the list is then reversed. For ids 1 to 10 and
     * pageSize "3", the query yields 10, 9, 8 and the method returns 8, 9, 10. On any exception it
     * returns an empty list.
     */
    public List<BaseFollowupChatMessage> loadMessagesByPatientId(String patientId, String pageSize) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = help.getReadableDatabase();

                // CAST makes ids sort as numbers; text order would put "9" after "10" in a
                // descending sort.
                cursor = database.query("message", new String[]{"id", "recordUid", "funcWindow", "containerId",
                                "type", "createdTimestamp", "updatedTimestamp", "templateType", "dataUid",
                                "status", "orderValue", "summary", "status", "authorId", "authorType",
                                "authorAvatar", "authorFullName", "casePatientId", "followupId", "relationPatientId", "followupMessageKey","templateId"},
                        "userId=? AND casePatientId=?", new String[]{UserSystemUtil.getCurrentUserId(), patientId}, null, null, "CAST(id as INTEGER) DESC", pageSize);
                List<BaseFollowupChatMessage> messges = toMessageList(cursor);
                // Flips the newest-first page into display order, oldest first.
                Collections.reverse(messges);
                return messges;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }


            // Reached only when the query or the conversion threw.
            return new ArrayList<>();
        }

    }

    /**
     * Same paging as loadMessagesByPatientId(patientId, pageSize), but selects one conversation by
     * followupMessageKey instead of by patient.
     */
    public List<BaseFollowupChatMessage> loadMessagesByFollowupMessageKey(String followupMessageKey, String pageSize) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = help.getReadableDatabase();

                cursor = database.query("message", new String[]{"id", "recordUid", "funcWindow", "containerId",
                                "type", "createdTimestamp", "updatedTimestamp", "templateType", "dataUid",
                                "status", "orderValue", "summary", "status", "authorId", "authorType",
                                "authorAvatar", "authorFullName", "casePatientId", "followupId", "relationPatientId", "followupMessageKey","templateId"},
                        "userId=? AND followupMessageKey=?", new String[]{UserSystemUtil.getCurrentUserId(), followupMessageKey}, null, null, "CAST(id as INTEGER) DESC", pageSize);
                List<BaseFollowupChatMessage> messges = toMessageList(cursor);
                Collections.reverse(messges);
                return messges;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }


            return new ArrayList<>();
        }

    }

    /**
     * Loads the page before an earlier one: the caller passes the smallest id it already holds as
     * minId, and gets up to pageSize rows below it, oldest first after the reverse.
     */
    public List<BaseFollowupChatMessage> loadMessagesByPatientId(String patientId, String minId, String pageSize) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = help.getReadableDatabase();

                cursor = database.query("message", new String[]{"id", "recordUid", "funcWindow", "containerId",
                                "type", "createdTimestamp", "updatedTimestamp", "templateType", "dataUid",
                                "status", "orderValue", "summary", "Status", "authorId", "authorType",
                                "authorAvatar", "authorFullName", "casePatientId", "followupId", "relationPatientId", "followupMessageKey","templateId"},
                        "userId=? AND casePatientId=? AND id < ?", new String[]{UserSystemUtil.getCurrentUserId(), patientId, minId}, null, null, "CAST(id as INTEGER) Desc", pageSize);
                // The reverse keeps this page in the same oldest-first order as the first page, so
                // it can be put in front of the messages already shown.
                List<BaseFollowupChatMessage> messges = toMessageList(cursor);
                Collections.reverse(messges);
                return messges;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }


            return new ArrayList<>();
        }

    }

    /**
     * Same backward paging as the minId overload for patients, filtered by followupMessageKey
     * instead of by patient.
     */
    public List<BaseFollowupChatMessage> loadMessagesByFollowupMessageKey(String followupMessageKey, String minId, String pageSize) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = help.getReadableDatabase();

                cursor = database.query("message", new String[]{"id", "recordUid", "funcWindow", "containerId",
                                "type", "createdTimestamp", "updatedTimestamp", "templateType", "dataUid",
                                "status", "orderValue", "summary", "Status", "authorId", "authorType",
                                "authorAvatar", "authorFullName", "casePatientId", "followupId", "relationPatientId", "followupMessageKey","templateId"},
                        "userId=? AND followupMessageKey=? AND id < ?", new String[]{UserSystemUtil.getCurrentUserId(), followupMessageKey, minId}, null, null, "CAST(id as INTEGER) Desc", pageSize);
                List<BaseFollowupChatMessage> messges = toMessageList(cursor);
                Collections.reverse(messges);
                return messges;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }


            return new ArrayList<>();
        }

    }

    /**
     * Returns every picture message (templateId "native-picture") in one conversation, ordered by
     * createdTimestamp ascending, with no limit and no reverse.
     */
    public List<BaseFollowupChatMessage> loadImageMessagesByFollowupMessageKey(String followupMessageKey) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = help.getReadableDatabase();

                cursor = database.query("message", new String[]{"id", "recordUid", "funcWindow", "containerId",
                                "type", "createdTimestamp", "updatedTimestamp", "templateType", "dataUid",
                                "status", "orderValue", "summary", "Status", "authorId", "authorType",
                                "authorAvatar", "authorFullName", "casePatientId", "followupId", "relationPatientId", "followupMessageKey","templateId"},
                        "userId=? And followupMessageKey=? AND templateId=?", new String[]{UserSystemUtil.getCurrentUserId(), followupMessageKey, "native-picture"}, null, null, "createdTimestamp ASC");
                List<BaseFollowupChatMessage> messges = toMessageList(cursor);
                return messges;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }


            return new ArrayList<>();
        }

    }

    /**
     * Same as the key-based picture loader, but covering all of a patient's picture messages for
     * the current user.
     */
    public List<BaseFollowupChatMessage> loadImageMessages(String patientId) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = help.getReadableDatabase();

                cursor = database.query("message", new String[]{"id", "recordUid", "funcWindow", "containerId",
                                "type", "createdTimestamp", "updatedTimestamp", "templateType", "dataUid",
                                "status", "orderValue", "summary", "Status", "authorId", "authorType",
                                "authorAvatar", "authorFullName", "casePatientId", "followupId", "relationPatientId", "followupMessageKey","templateId"},
                        "userId=? And casePatientId=? AND templateId=?", new String[]{UserSystemUtil.getCurrentUserId(), patientId, "native-picture"}, null, null, "createdTimestamp ASC");
                List<BaseFollowupChatMessage> messges = toMessageList(cursor);
                return messges;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }


            return new ArrayList<>();
        }

    }

    /**
     * Runs one query per record uid and appends the picture rows in the order of recordIds, each
     * group sorted by createdTimestamp. Unlike the other loaders, an exception does not empty the
     * result: messages collected before the failure are still returned.
     */
    public List<BaseFollowupChatMessage> loadImageMessages(List<String> recordIds) {
        synchronized (object) {
            List<BaseFollowupChatMessage> messages = new ArrayList<>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = help.getReadableDatabase();

                // An empty recordIds list runs no query and returns an empty list.
                for (String id : recordIds) {
                    cursor = database.query("message", new String[]{"id", "recordUid", "funcWindow", "containerId",
                                    "type", "createdTimestamp", "updatedTimestamp", "templateType", "dataUid",
                                    "status", "orderValue", "summary", "Status", "authorId", "authorType",
                                    "authorAvatar", "authorFullName", "casePatientId", "followupId", "relationPatientId", "followupMessageKey","templateId"},
                            "userId=? AND recordUid=? AND templateId=?", new String[]{UserSystemUtil.getCurrentUserId(), id, "native-picture"}, null, null, "createdTimestamp ASC");
                    messages.addAll(toMessageList(cursor));
                    // Closes each cursor before the next query replaces it; without this, only the
                    // last cursor would be closed, by the finally block.
                    DatabaseUtil.closeCursorQuietly(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }


            return messages;
        }

    }


    /**
     * Reads from the cursor's current position to its end, one message per row; a null cursor or
     * one with no rows yields an empty list. It does not close the cursor, which stays the
     * caller's job.
     */
    public static List<BaseFollowupChatMessage> toMessageList(Cursor cursor) {
        List<BaseFollowupChatMessage> messageList = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            messageList.add(toMesasge(cursor));
        }
        return messageList;
    }

    /**
     * Maps a message to a row; getAuthor() must be non-null, because each author field is read
     * from it directly.
     */
    private ContentValues asContentValues(BaseFollowupChatMessage message) {
        ContentValues contents = new ContentValues();

        contents.put("id", message.getId());
        contents.put("recordUid", message.getRecordUid());
        contents.put("funcWindow", message.getFuncWindow());
        contents.put("containerId", message.getContainerId());
        contents.put("type", message.getType());
        contents.put("createdTimestamp", message.getCreatedTimestamp());
        contents.put("updatedTimestamp", message.getUpdatedTimestamp());
        contents.put("templateType", message.getTemplateType());
        contents.put("dataUid", message.getDataUid());
        contents.put("status", message.getStatus());
        contents.put("orderValue", message.getOrderValue());
        contents.put("summary", message.getSummary());
        contents.put("authorId", message.getAuthor().getId());
        contents.put("authorType", message.getAuthor().getType());
        contents.put("authorAvatar", message.getAuthor().getAvatar());
        contents.put("authorFullName", message.getAuthor().getFullName());
        contents.put("templateId", message.getTemplateId());
        contents.put("casePatientId", message.getCasePatientId());
        contents.put("followupId", message.getFollowupId());
        contents.put("relationPatientId", message.getRelationPatientId());
        contents.put("followupMessageKey", message.getFollowupMessageKey());
        // Stamps the row with the session user, not with any field of the message; every load
        // query filters on this value, so rows written under another user are never returned.
        contents.put("userId", UserSystemUtil.getCurrentUserId());
        return contents;
    }

    /**
     * Rebuilds a message from the current row by column name, so the cursor must project every
     * column read here; each load query in this class does, but userId is not read back.
     */
    private static BaseFollowupChatMessage toMesasge(Cursor cursor) {
        BaseFollowupChatMessage message = new BaseFollowupChatMessage();
        BaseFollowupChatMessage.AuthorBean author = new BaseFollowupChatMessage.AuthorBean();
        message.setId(DatabaseUtil.longValue(cursor, "id"));
        message.setRecordUid(DatabaseUtil.stringValue(cursor, "recordUid"));
        message.setFuncWindow(DatabaseUtil.stringValue(cursor, "funcWindow"));
        message.setContainerId(DatabaseUtil.longValue(cursor, "containerId"));
        message.setType(DatabaseUtil.stringValue(cursor, "type"));
        message.setCreatedTimestamp(DatabaseUtil.longValue(cursor, "createdTimestamp"));
        message.setUpdatedTimestamp(DatabaseUtil.longValue(cursor, "updatedTimestamp"));
        message.setTemplateType(DatabaseUtil.stringValue(cursor, "templateType"));
        message.setDataUid(DatabaseUtil.stringValue(cursor, "dataUid"));
        message.setStatus(DatabaseUtil.stringValue(cursor, "status"));
        message.setOrderValue(DatabaseUtil.longValue(cursor, "orderValue"));
        message.setSummary(DatabaseUtil.stringValue(cursor, "summary"));

        message.setTemplateId(DatabaseUtil.stringValue(cursor, "templateId"));
        message.setCasePatientId(DatabaseUtil.longValue(cursor, "casePatientId"));
        message.setFollowupId(DatabaseUtil.longValue(cursor, "followupId"));
        // relationPatientId is read as an int, while the other ids and timestamps are read as
        // longs.
        message.setRelationPatientId(DatabaseUtil.intValue(cursor, "relationPatientId"));
        message.setFollowupMessageKey(DatabaseUtil.stringValue(cursor, "followupMessageKey"));


        author.setId(DatabaseUtil.longValue(cursor, "authorId"));
        author.setType(DatabaseUtil.stringValue(cursor, "authorType"));
        author.setAvatar(DatabaseUtil.stringValue(cursor, "authorAvatar"));
        author.setFullName(DatabaseUtil.stringValue(cursor, "authorFullName"));
        // A loaded message always gets a non-null author, so it can be passed back to
        // insertMessage without failing in asContentValues.
        message.setAuthor(author);
        return message;
    }


}
