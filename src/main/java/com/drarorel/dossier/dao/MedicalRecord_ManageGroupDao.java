/*
 * Reads and writes the medicalrecord_group table of per-user record groups through one lazily
 * created instance that owns a DossierBaseHelper. Each public data method takes the shared lock
 * and opens a database from the helper. It runs its statements, maps any rows through
 * getMedicalRecord_group, and in finally closes what it opened, so no connection is kept between
 * calls. Rows are scoped by userid, mostly to the id from UserSystemUtil, and many lookups keep
 * only rows whose status is '1'. Errors are caught and printed or logged, so callers get an empty
 * list, null, "", false or no change instead of an exception.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.utils.PinYinUtil;

import java.util.ArrayList;

/***
 *
 * medicalrecord_group table data access object
 *
 */
public class MedicalRecord_ManageGroupDao {

    /**
     * Built once in the constructor; each method closes it after use and opens a database from it
     * again on the next call.
     */
    private DossierBaseHelper dossierBaseHelper;

    /**
     * Declared volatile so that a thread seeing a non-null value in the first, unsynchronized
     * check also sees the fully constructed object.
     */
    private static volatile MedicalRecord_ManageGroupDao instance = null;

    /**
     * Serializes every data method of this class. Java monitors are reentrant, so a method holding
     * it may call another method that also takes it, as insertMedicalRecord_Group does with
     * isFavorOpusIDExist.
     */
    private static final Object lock = new Object();

    private MedicalRecord_ManageGroupDao(Context context) {
        super();
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    private String TABLE_NAME = "medicalrecord_group";

    /**
     * Double-checked locking on the class object, which is separate from lock. The helper is built
     * from the application instance, so callers need no context.
     */
    public static MedicalRecord_ManageGroupDao getInstance() {
        if (instance == null) {
            synchronized (MedicalRecord_ManageGroupDao.class) {
                if (instance == null) {
                    instance = new MedicalRecord_ManageGroupDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * 添加信息<br/>
     * 在向表medicalrecord_group中insert数据时，先判断该用户下同名分组
     * 是否已经存在，存在则不进行插入，保证分组名的唯一性
     *
     * @param group
     */
    public void insertMedicalRecord_Group(MedicalRecord_Group group) {
        synchronized (lock) {
            // The duplicate check runs first and closes its database and the helper before the
            // insert opens them again. Both steps run under lock, so no other call on this DAO can
            // add the same name in between. If the user already has a live group of that name, the
            // group is dropped without notice.
            if (!isFavorOpusIDExist(group.getGroupname(), group.getUserid())) {
                SQLiteDatabase db = null;
                try {
                    db = this.dossierBaseHelper.getWritableDatabase();
                    // The column list must stay in step with the eleven values below, position by
                    // position; isDefault takes group.getDefault().
                    db.execSQL("insert into medicalrecord_group(uid,groupname,userid,createtime,updatetime,priority,"
                                    + "uploadstatus,status,QuanPin,JianPin,isDefault) "
                                    + "values(?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{group.getUid(), group.getGroupname(), group.getUserid(),
                                    group.getCreatetime(), group.getUpdatetime(), group.getPriority(),
                                    group.getUploadstatus(), group.getStatus(), group.getQuanPin(), group.getJianPin(), group.getDefault()});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing runs even when the insert throws. The exception is only printed, so
                    // the caller cannot tell whether the row was written.
                    DatabaseUtil.closeDatabaseQuietly(db);
                    DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                }
            }
        }
    }

    /**
     * 获取MedicalRecord_Group的集合
     **
     * @return
     */
    public ArrayList<MedicalRecord_Group> findAll(String userid) {
        synchronized (lock) {
            ArrayList<MedicalRecord_Group> groups = new ArrayList<MedicalRecord_Group>();
            Cursor mcursor = null;
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Returns only the given user's rows with status '1', oldest createtime first. An
                // unknown user or a failed query gives an empty list, never null.
                mcursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where status ='1' and userid=? ORDER BY createtime", new String[]{userid});
                while (mcursor.moveToNext()) {
                    MedicalRecord_Group record_Group = getMedicalRecord_group(mcursor);
                    groups.add(record_Group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(mcursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return groups;
        }
    }

    /**
     * 获取当前用户所有分组
     */
    public ArrayList<MedicalRecord_Group> loadAllTags(String userid) {
        synchronized (lock) {
            ArrayList<MedicalRecord_Group> tags = new ArrayList<MedicalRecord_Group>();
            Cursor mcursor = null;
            SQLiteDatabase db = null;
            try {
                // Unlike findAll there is no status filter, so rows of any status are returned, in
                // whatever order SQLite yields them. A readable database is enough because nothing
                // is written.
                db = this.dossierBaseHelper.getReadableDatabase();
                mcursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where userid=?", new String[]{userid});
                while (mcursor.moveToNext()) {
                    MedicalRecord_Group record_Group = getMedicalRecord_group(mcursor);
                    // Replaces the pinyin values that getMedicalRecord_group already set with what
                    // PinYinUtil.getLimitedPinYin returns for the same columns.
                    record_Group.setQuanPin(PinYinUtil.getLimitedPinYin(mcursor.getString(mcursor.getColumnIndex("QuanPin"))));
                    record_Group.setJianPin(PinYinUtil.getLimitedPinYin(mcursor.getString(mcursor.getColumnIndex("JianPin"))));
                    tags.add(record_Group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(mcursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return tags;
        }
    }


    /**
     * 通过uid查询分组
     **
     * @return
     */
    public MedicalRecord_Group findMedicalRecordGroup(String uid) {
        synchronized (lock) {
            Cursor mcursor = null;
            SQLiteDatabase db = null;
            MedicalRecord_Group mRGroup = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                // Only a row with status 1 matches; if several rows share the uid, the loop keeps
                // the last one.
                mcursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where status =1" + "  and uid=?", new String[]{uid});
                while (mcursor.moveToNext()) {
                    mRGroup = getMedicalRecord_group(mcursor);
                }
            } catch (Exception e) {
                // a failed lookup yields the last group read, or null
                LogUtil.e("MedicalRecord_ManageGroupDao", "" ,e);
            } finally {
                DatabaseUtil.closeCursorQuietly(mcursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return mRGroup;
        }
    }

    /**
     * 实例化对象
     **
     * @param c
     * @return
     */
    private MedicalRecord_Group getMedicalRecord_group(Cursor c) {
        // Reads the current cursor row by column name, so the query must select every column
        // listed here; queries that select only uid or id cannot use this mapper. id and isDefault
        // are read as ints, and the other fields as strings.
        MedicalRecord_Group mrgroup = new MedicalRecord_Group();
        mrgroup.setId(c.getInt(c.getColumnIndex("id")));
        mrgroup.setUid(c.getString(c.getColumnIndex("uid")));
        mrgroup.setGroupname(c.getString(c.getColumnIndex("groupname")));
        mrgroup.setUserid(c.getString(c.getColumnIndex("userid")));
        mrgroup.setPriority(c.getString(c.getColumnIndex("priority")));
        mrgroup.setCreatetime(c.getString(c.getColumnIndex("createtime")));
        mrgroup.setUpdatetime(c.getString(c.getColumnIndex("updatetime")));
        mrgroup.setQuanPin(c.getString(c.getColumnIndex("QuanPin")));
        mrgroup.setJianPin(c.getString(c.getColumnIndex("JianPin")));
        mrgroup.setStatus(c.getString(c.getColumnIndex("status")));
        mrgroup.setUploadstatus(c.getString(c.getColumnIndex("uploadstatus")));
        mrgroup.setDefault(c.getInt(c.getColumnIndex("isDefault")));
        return mrgroup;
    }

    /**
     * 根据病历groupname获得病历组Uid
     **
     * @param groupname
     * @return
     */
    public String findGroupUid(String groupname) {
        synchronized (lock) {
            Cursor mcursor = null;
            String uid = "";
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // The name is placed inside a quoted literal, so each single quote is doubled to
                // keep it there: a name Dr's notes becomes 'Dr''s notes'. The user comes from
                // UserSystemUtil, not from a parameter. A null groupname throws inside the try and
                // yields "".
                mcursor = db.rawQuery(
                        "SELECT uid FROM " + TABLE_NAME + " where groupname ='" + groupname.replace("'", "''") + "' and userid ='" + UserSystemUtil.getCurrentUserId() + "' and status ='1'",
                        null);
                // With several matches the last uid wins; with none the method returns "" rather
                // than null.
                while (mcursor.moveToNext()) {
                    uid = mcursor.getString(mcursor.getColumnIndex("uid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(mcursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return uid;
        }
    }


    /**
     * 更新病历本上传状态
     *
     * @param uid
     */
    public void setGroupUploaded(String uid) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Marks every row with this uid as uploaded ('1'), whatever its status; no other
                // column changes.
                db.execSQL("update " + TABLE_NAME + " set uploadstatus='1' WHERE  uid = ?", new Object[]{uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 修改一个病历本<br/>
     *
     * @param record_group
     * @param uid
     * @param uploadstatus
     */
    public void updateMedicalRecord_Group(MedicalRecord_Group record_group,
                                          String uid, String uploadstatus) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // The row is found by the uid parameter, but its uid column is set from
                // record_group, so the call can re-key a row. For example, passing uid "a" with a
                // group whose uid is "b" leaves the row stored under "b". uploadstatus comes from
                // the parameter, not from record_group, and userid and priority are left
                // unchanged.
                String sql = "update "
                        + TABLE_NAME
                        + " set groupname=?,createtime =?,updatetime=?,uploadstatus=?,status =?,uid =?,JianPin =?,QuanPin =?,isDefault=? "
                        + "WHERE uid =?";
                db.execSQL(sql, new Object[]{record_group.getGroupname(),
                        record_group.getCreatetime(), record_group.getUpdatetime(),
                        uploadstatus, record_group.getStatus(),
                        record_group.getUid(), record_group.getJianPin(),
                        record_group.getQuanPin(),
                        record_group.getDefault(), uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }


    /**
     * 判断该用户下是否已存在同名的有效分组<br/>
     * 不存在时才执行插入操作，保证分组名的唯一性<br/>
     *
     * @param propertyname
     * @param userid
     * @return
     */
    public boolean isFavorOpusIDExist(String propertyname, String userid) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            boolean exits = false;
            Cursor m_cursor = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Any live row with exactly this name for the user makes the result true. A failed
                // query leaves it false, and insertMedicalRecord_Group then goes ahead with the
                // insert.
                m_cursor = db.rawQuery("SELECT groupname FROM " + TABLE_NAME + " where userid=? and groupname = ? and status='1' ", new String[]{ userid, propertyname });
                int count = m_cursor.getCount();
                if (count > 0) {
                    exits = true;
                }
            } catch (Exception e) {
                LogUtil.e("MedicalRecord_ManageGroupDao", "" ,e);
            } finally {
                DatabaseUtil.closeCursorQuietly(m_cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return exits;
        }
    }

    /**
     * 通过病历Uid，查询与病历相关的病历组
     *
     * @param MedicalRecordUID
     * @return
     */
    public ArrayList<MedicalRecord_Group> findRelatedGroups(String MedicalRecordUID) {
        synchronized (lock) {
            ArrayList<MedicalRecord_Group> groups = new ArrayList<MedicalRecord_Group>();
            // The subquery picks the group uids that medicalrecord_group_relationship links to
            // this record for the current user. The outer query keeps only the groups among them
            // whose status is '1'.
            String sql = "select * from " + TABLE_NAME + " where uid in "
                    + "(select ChartGroupUID from medicalrecord_group_relationship "
                    + "where MedicalRecordUID = ?"
                    + " and UserID = '" + UserSystemUtil.getCurrentUserId()
                    + "') and status = '1' ";
            // When a user is logged in, the groups must also belong to that user. Otherwise groups
            // linked through the relationship table are returned whatever their userid.
            if (UserSystemUtil.hasUserLogin()) {
                sql = sql + " and userid = '" + UserSystemUtil.getCurrentUserId() + "'";
            }
            Cursor mcursor = null;
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                mcursor = db.rawQuery(sql, new String[]{MedicalRecordUID});
                while (mcursor.moveToNext()) {
                    MedicalRecord_Group record_Group = getMedicalRecord_group(mcursor);
                    groups.add(record_Group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(mcursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return groups;
        }
    }


    /**
     * 根据分组名称，更新病历组
     *
     * @param groups
     */
    public void updateMedicalRecord_GroupByGroupName(ArrayList<MedicalRecord_Group> groups) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // All updates and inserts for the list commit together. setTransactionSuccessful
                // is reached only if no exception is thrown; otherwise endTransaction rolls every
                // change back.
                db.beginTransaction();
                for (int i = 0; i < groups.size(); i++) {
                    MedicalRecord_Group group = groups.get(i);
                    // findId receives this same open db and closes only its cursor, so the
                    // transaction stays open across the whole loop.
                    if (findId(db, group.getGroupname())) {//存在
                        ContentValues cv = new ContentValues();
                        // For a name that already has a live row for the current user, only the
                        // uid is overwritten with the one from the list; the other columns keep
                        // their stored values.
                        cv.put("uid", group.getUid());
                        db.update(TABLE_NAME, cv, "groupname = ? and userid = ? and status = '1'", new String[]{group.getGroupname(), UserSystemUtil.getCurrentUserId()});
                    } else {
                        // A name with no live row for the current user is inserted with every
                        // value that asContentValues supplies.
                        ContentValues cv = group.asContentValues();
                        db.insert(TABLE_NAME, null, cv);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Checking inTransaction covers the cases where getWritableDatabase or
                // beginTransaction failed, so endTransaction runs only for a transaction that was
                // started.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }


    /**
     * 判断数据库中存在传入的groupname的id
     *
     * @param db
     * @param groupName
     * @return true 存在（id>0），false 不存在
     */
    public boolean findId(SQLiteDatabase db, String groupName) {
        synchronized (lock) {
            Cursor cursor = null;
            // The value -1 remains when no row matches or the query fails, and both cases read as
            // absent. With several matches, the last id decides.
            int id = -1;
            try {
                cursor = db.rawQuery("SELECT id FROM " + TABLE_NAME
                                + " where groupname = ? and userid = '" + UserSystemUtil.getCurrentUserId() + "' and status = '1'"
                        , new String[]{groupName});
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database belongs to the caller and is left open, unlike in every other
                // method here, so it can be used inside the caller's transaction.
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return id > 0;
        }
    }


    /**
     * 获取MedicalRecord_Group的集合
     **
     * @return
     */
    public ArrayList<MedicalRecord_Group> findAllNotLogin() {
        synchronized (lock) {
            ArrayList<MedicalRecord_Group> groups = new ArrayList<MedicalRecord_Group>();
            Cursor mcursor = null;
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Returns live groups created without a logged-in user, stored under userid '0' or
                // '-1', oldest first.
                mcursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where status ='1' and userid in ('0','-1') ORDER BY createtime", null);
                while (mcursor.moveToNext()) {
                    MedicalRecord_Group record_Group = getMedicalRecord_group(mcursor);
                    groups.add(record_Group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(mcursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return groups;
        }
    }

    /**
     * 删除指定uid的分组记录
     *
     * @param uid
     */
    public void deleteGroup(String uid) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Removes the row itself instead of changing its status, so even loadAllTags,
                // which ignores status, no longer returns it.
                db.execSQL("delete from " + TABLE_NAME + " where uid = ?", new Object[]{uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }


    /**
     * 删除用户的所有分组
     *
     * @param userid
     */
    public void deleteByUser(String userid) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Removes every row of the user, whatever its status.
                db.execSQL("delete from " + TABLE_NAME + " where userid = ?", new Object[]{userid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 查询默认的分组
     *
     * @return
     */
    public ArrayList<MedicalRecord_Group> findDefaultTags() {
        synchronized (lock) {
            ArrayList<MedicalRecord_Group> groups = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Keeps the current user's rows whose status and isDefault are both other than
                // "0". Unlike the status '1' lookups, any other status value also passes.
                cursor = db.query(TABLE_NAME, null, "status <> ? and isDefault <>? and userid = ?", new String[]{"0", "0", UserSystemUtil.getCurrentUserId()}, null, null, null);
                while (cursor.moveToNext()) {
                    groups.add(getMedicalRecord_group(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return groups;
        }
    }


    /**
     * 将未登录时(userid为-1)创建的分组归到当前用户
     */
    public void updateUserId() {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Only rows stored under '-1' move to the current user; rows under '0', which
                // findAllNotLogin also returns, keep their userid. Throwable is caught here, so
                // even errors are printed and then swallowed.
                db.execSQL("UPDATE " + TABLE_NAME + " set userid ='" + UserSystemUtil.getCurrentUserId() + "' WHERE userid ='-1'");
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
}
