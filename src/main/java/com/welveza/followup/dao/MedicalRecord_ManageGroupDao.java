/*
 * Reads and writes rows of the medicalrecord_group table, where a row is live while its status is
 * '1', through one shared instance built on the application context. Nearly every method locks on
 * the shared helper, opens the writable database, runs one parameterised statement, turns each row
 * into a MedicalRecord_Group through getMedicalRecord_group, and in a finally block closes the
 * cursor, then the database, then the helper. Failures are caught and printed or logged, so
 * callers get an empty list, null, an empty string or false rather than an exception. findId is
 * the exception to this pattern: it runs on a database the caller passes in and closes only its
 * cursor.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.UserSystemUtil;
import com.drarorel.dossier.util.LogUtil;

import java.util.ArrayList;

public class MedicalRecord_ManageGroupDao {
    /**
     * Static and assigned in the constructor; every public method synchronizes on this object, so
     * only one of them at a time can touch the database through this class.
     */
    private static DossierBaseHelper dossierBaseHelper;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile MedicalRecord_ManageGroupDao instance;
    /**
     * Used by most queries; findId, updateMedicalRecord_Group and insertMedicalRecord_Group spell
     * the table name out in their SQL instead.
     */
    private String TABLE_NAME = "medicalrecord_group";

    private MedicalRecord_ManageGroupDao(Context context) {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
    }

    public static MedicalRecord_ManageGroupDao getInstance() {
        if (instance == null) {
            synchronized (MedicalRecord_ManageGroupDao.class) {
                if (instance == null) {
                    // Built from the application object rather than an activity, so the helper is
                    // not tied to any one screen.
                    instance = new MedicalRecord_ManageGroupDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live groups of the given user, oldest createtime first; DISTINCT only merges
     * rows equal in every column. If a row fails to map, the rows read before it are still
     * returned.
     */
    public ArrayList<MedicalRecord_Group> findAll(String input_userid) {
        synchronized (dossierBaseHelper) {
            ArrayList<MedicalRecord_Group> categories = new ArrayList<MedicalRecord_Group>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT distinct * FROM " + TABLE_NAME
                                + " where status ='1' and userid=? ORDER BY createtime ",
                        new String[]{input_userid});
                while (cursor.moveToNext()) {
                    MedicalRecord_Group mr_group = getMedicalRecord_group(cursor);
                    categories.add(mr_group);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing runs in this order even after an error; the next call obtains the
                // database again through getWritableDatabase.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return categories;
        }
    }

    /**
     * Maps the cursor's current row without moving it. Each named column must be in the result, so
     * callers select every column; isDefault and id are read as ints, and priority and status as
     * strings.
     */
    private MedicalRecord_Group getMedicalRecord_group(Cursor cursor) {
        MedicalRecord_Group mr_group = new MedicalRecord_Group();

        mr_group.setId(cursor.getInt(cursor.getColumnIndex("id")));
        mr_group.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        mr_group.setGroupname(cursor.getString(cursor
                .getColumnIndex("groupname")));
        mr_group.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
        mr_group.setPriority(cursor.getString(cursor
                .getColumnIndex("priority")));
        mr_group.setCreatetime(cursor.getString(cursor
                .getColumnIndex("createtime")));
        mr_group.setUpdatetime(cursor.getString(cursor
                .getColumnIndex("updatetime")));
        mr_group.setQuanPin(cursor.getString(cursor.getColumnIndex("QuanPin")));
        mr_group.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
        mr_group.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        mr_group.setUploadstatus(cursor.getString(cursor
                .getColumnIndex("uploadstatus")));
        mr_group.setDefault(cursor.getInt(cursor.getColumnIndex("isDefault")));
        return mr_group;
    }

    // 判断分组是否存在
    public boolean findId(SQLiteDatabase db, String groupName) {
        // The caller owns db: only the cursor is closed here, so this can run inside a transaction
        // the caller holds. Matches the current user's live groups by name.
        synchronized (dossierBaseHelper) {
            Cursor cursor = null;
            int cur_id = -1;
            try {
                cursor = db
                        .rawQuery(
                                "SELECT id FROM medicalrecord_group where groupname = ? and userid = ? and status = '1'",
                                new String[]{groupName,
                                        UserSystemUtil.getCurrentUserId()});
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex("id"));
                    // Keeps the id of the last row read; with rows 3 then 7, cur_id ends as 7.
                    cur_id = id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            // No match leaves cur_id at -1, so the answer is false; a row whose id is 0 or
            // negative also gives false.
            if (cur_id > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 获取未登录状态下所有标签
    public ArrayList<MedicalRecord_Group> findAllNotLogin() {
        // Groups kept while no one is logged in are stored under userid '0' or '-1'; both are
        // returned, ordered by createtime.
        synchronized (dossierBaseHelper) {
            ArrayList<MedicalRecord_Group> categories = new ArrayList<MedicalRecord_Group>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db
                        .rawQuery(
                                "SELECT * FROM "
                                        + TABLE_NAME
                                        + " where status ='1' and userid in ('0','-1') ORDER BY createtime",
                                null);
                while (cursor.moveToNext()) {
                    MedicalRecord_Group mr_group = getMedicalRecord_group(cursor);
                    categories.add(mr_group);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return categories;
        }
    }

    // 根据分组uid查询分组对象
    public MedicalRecord_Group findMedicalRecordGroup(String uid) {
        // Returns null when no live row has this uid or when the query fails; errors are
        // logged. With several matches, the last row read is returned.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            MedicalRecord_Group mr_group = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                // Matches by uid alone, not by user.
                cursor = db
                        .rawQuery("SELECT * FROM " + TABLE_NAME
                                + " where status =1  and uid=?", new String[]{uid});
                while (cursor.moveToNext()) {
                    mr_group = getMedicalRecord_group(cursor);

                }

            } catch (Exception e) {
                LogUtil.e("MedicalRecord_ManageGroupDao", "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return mr_group;
        }
    }

    // 更新标签
    public void updateMedicalRecord_Group(MedicalRecord_Group mr_group,
                                          String mr_uid, String uploadstatus) {
        // Rows are found by mr_uid, and their uid column is set to mr_group.getUid(), so passing a
        // new uid in the object renames the row's key. The row is matched whatever its status or
        // user. The uploadstatus argument replaces the object's own value, and userid and priority
        // are left unchanged.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                String update_group_sql = "update medicalrecord_group set groupname=?,createtime =?,updatetime=?,uploadstatus=?,status =?,uid =?,JianPin =?,QuanPin =?,isDefault=? WHERE uid =?";
                db.execSQL(update_group_sql,
                        new Object[]{mr_group.getGroupname(),
                                mr_group.getCreatetime(),
                                mr_group.getUpdatetime(), uploadstatus,
                                mr_group.getStatus(), mr_group.getUid(),
                                mr_group.getJianPin(), mr_group.getQuanPin(),
                                mr_group.getDefault(), mr_uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    // 根据分组名称查询分组的uid
    public String findGroupUid(String groupname) {
        // Returns "" when the current user has no live group of that name or the query fails; with
        // several matches, the uid of the last row read wins.
        synchronized (dossierBaseHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            String GroupUid = "";
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT uid FROM " + TABLE_NAME
                        + " where groupname = ? and userid = ? and status ='1'", new String[]{groupname, UserSystemUtil.getCurrentUserId()});
                while (cursor.moveToNext()) {
                    GroupUid = cursor.getString(cursor.getColumnIndex("uid"));

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return GroupUid;
        }
    }

    // 插入标签
    public void insertMedicalRecord_Group(MedicalRecord_Group group_insert) {
        // A group whose name is already live for the same user is not inserted again. The nested
        // call takes this same lock again, which Java allows, and closes the helper before the
        // insert reopens it.
        synchronized (dossierBaseHelper) {
            if (isFavorOpusIDExist(group_insert.getGroupname(), group_insert.getUserid())) {
                return;
            }

            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                // uid is supplied by the caller, not generated here; the values follow the column
                // list one for one.
                String insert_group_sql = "insert into medicalrecord_group(uid,groupname,userid,createtime,updatetime,priority,uploadstatus,status,QuanPin,JianPin,isDefault) values(?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(
                        insert_group_sql,
                        new Object[]{group_insert.getUid(),
                                group_insert.getGroupname(),
                                group_insert.getUserid(),
                                group_insert.getCreatetime(),
                                group_insert.getUpdatetime(),
                                group_insert.getPriority(),
                                group_insert.getUploadstatus(),
                                group_insert.getStatus(),
                                group_insert.getQuanPin(),
                                group_insert.getJianPin(),
                                group_insert.getDefault()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    //is标签名是否存在
    public boolean isFavorOpusIDExist(String mId, String userId) {
        // mId is the group name, and it is bound second because the SQL names userid before
        // groupname. True only when a live row for that user has this name; false on no match or
        // on error.
        synchronized (dossierBaseHelper) {
            boolean result = false;
            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT groupname FROM " + TABLE_NAME
                        + " where userid=? and groupname = ? and status='1' ";
                String[] selectionArgs = new String[]{userId, mId};
                cursor = db.rawQuery(sql, selectionArgs);

                // Only the row count matters, so no row is read.
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                LogUtil.e("MedicalRecord_ManageGroupDao", "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return result;
        }
    }


    /**
     * Returns the current user's rows whose status is not '0' and whose isDefault is not 0, so a
     * status such as '2' counts here although the other lookups want exactly '1'. No order is
     * requested.
     */
    public ArrayList<MedicalRecord_Group> findDefaultTags() {
        synchronized (dossierBaseHelper) {
            ArrayList<MedicalRecord_Group> tagsList = new ArrayList<MedicalRecord_Group>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();

                // A null column list selects every column, which getMedicalRecord_group needs.
                cursor = db.query(TABLE_NAME, null, "status <> ? and isDefault <>? and userid = ?",
                        new String[]{"0", "0", UserSystemUtil.getCurrentUserId()}, null, null, null);

                while (cursor.moveToNext()) {
                    MedicalRecord_Group tag = getMedicalRecord_group(cursor);
                    tagsList.add(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return tagsList;
        }
    }
}
