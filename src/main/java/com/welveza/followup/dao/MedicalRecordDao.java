/*
 * Reads and writes rows of the SQLite table medicalrecord through a DossierBaseHelper, turning
 * each row into a MedicalRecord by column name. Every database method takes the shared static
 * lock, opens the database, runs one query or statement, and closes the cursor and database in a
 * finally block, so no connection is kept between calls. Count and list queries keep only rows
 * with status '1' that are owned by the user or held through an active cooperation_relationship
 * row. Group filters chain INTERSECT subqueries over medicalrecord_group_relationship, one bound
 * argument per group. Errors are caught and logged, so callers get null, empty, zero or unchanged
 * rows rather than exceptions.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.DossierBaseHelper;
import com.welveza.followup.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.PinYinUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;
import com.obleren.base.google.common.collect.Lists;
import com.drarorel.dossier.util.LogUtil;

import java.util.ArrayList;

public class MedicalRecordDao {
    /**
     * Tag passed to every LogUtil call in this class.
     */
    private String TAG = "MedicalRecordDao";
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * synchronized block never sees a half-built object.
     */
    private static volatile MedicalRecordDao instance;
    /**
     * One helper per instance; closeDB and several finally blocks close it after each call, so the
     * next call reopens it through getWritableDatabase.
     */
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Static, so every instance shares it, including those built through the public constructor;
     * all database work in the class runs under this monitor, while getInstance locks on the class
     * object instead.
     */
    private static final Object lock = new Object();

    /**
     * Used only by getInstance; it binds the helper to the application object rather than to a
     * caller's context.
     */
    private MedicalRecordDao() {
        dossierBaseHelper = new DossierBaseHelper(XSLApplicationLike.getInstance());
    }

    /**
     * Builds an instance that getInstance does not cache, with its own helper over the given
     * context; it still shares the static lock with the singleton.
     */
    public MedicalRecordDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the block stops two threads that both saw null from each building an instance.
     */
    public static MedicalRecordDao getInstance() {
        if (null == instance) {
            synchronized (MedicalRecordDao.class) {
                if (null == instance) {
                    instance = new MedicalRecordDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the last row whose uid matches, or null when none match. On any Throwable it returns
     * a new empty MedicalRecord instead, so callers must handle both null and an empty object; the
     * finally block still runs before that return.
     */
    public MedicalRecord findMedicalRecord(String medicalRecordID) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            MedicalRecord m = null;
            Cursor c = null;
            try {
                // The writable database is opened even though this only reads, as in most methods
                // here.
                db = dossierBaseHelper.getWritableDatabase();
                c = db.rawQuery("SELECT * FROM medicalrecord where uid=?",
                        new String[]{medicalRecordID});
                // If several rows share the uid, each pass overwrites m, so the last row wins.
                while (c.moveToNext()) {
                    m = getMedicalRecordByCursor(c);

                }
            } catch (Throwable e) {
                LogUtil.d(TAG, e.getMessage());
                return new MedicalRecord();
            } finally {
                DatabaseUtil.closeCursorQuietly(c);
                closeDB(db);
            }
            return m;
        }
    }


    /**
     * Gives the userid column of the matching row, the last one if several match, or null when no
     * row matches or the query fails.
     */
    public String findUserId(String medicalRecordID) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            String u = null;
            Cursor c = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                c = db.rawQuery("SELECT userid FROM medicalrecord where uid=?",
                        new String[]{medicalRecordID});
                while (c.moveToNext()) {
                    u = c.getString(c.getColumnIndex("userid"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(c);
                closeDB(db);
            }
            return u;
        }
    }

    /**
     * Marks the record edited: it reads ver and uploadstatus, then always sets editstatus to "0"
     * and refreshes both update time columns. If uploadstatus was "1" or "21", a second update
     * adds 2 to the integer form of ver, stores a new upload key and resets uploadstatus to "0";
     * for example, a ver that converts to 5 is stored as "7".
     */
    public void updateVersionByStatus(String uid) {
        synchronized (lock) {
            String version = null;
            String uploadStatus = null;
            SQLiteDatabase db = null;
            Cursor c = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                // When no row matches, version and uploadStatus stay null, the first update
                // changes zero rows and the status test below is false.
                c = db.rawQuery("select ver,uploadstatus from medicalrecord where uid = ?", new String[]{uid});
                while (c.moveToNext()) {
                    version = c.getString(c.getColumnIndex("ver"));
                    uploadStatus = c.getString(c.getColumnIndex("uploadstatus"));
                }

                // The two updates run as separate statements with no transaction, so if the second
                // throws, the first one is already applied.
                db.update("medicalrecord", DatabaseUtil.getContentValues(
                        "editstatus", "0",
                        "updatetime", TimeUtil.gettimeYMDkkms(),
                        "updatetimetag", TimeUtil.getTimeYM()),
                        "uid = ?", new String[]{uid});

                // Calling equals on the constant keeps a null uploadStatus from throwing.
                if ("1".equals(uploadStatus) || "21".equals(uploadStatus)) {
                    version = String.valueOf(StringUtils.convertToInt(version, 2) + 2);
                    db.update("medicalrecord",
                            DatabaseUtil.getContentValues(
                                    "ver", version,
                                    "uploadkey", SystemUtils.generateUUID(),
                                    "uploadstatus", "0"),
                            "uid = ?", new String[]{uid});
                }

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(c);
                closeDB(db);
            }
        }
    }


    /**
     * Same query and row-to-object mapping as findMedicalRecord, but a failure yields null here
     * instead of an empty MedicalRecord.
     */
    @Deprecated
    public MedicalRecord loadMedicalRecordById(String medicalRecordID) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            MedicalRecord medicalRecordInfo = null;
            Cursor c = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                c = db.rawQuery("SELECT * FROM medicalrecord where uid=?",
                        new String[]{medicalRecordID});
                while (c.moveToNext()) {
                    medicalRecordInfo = getMedicalRecordByCursor(c);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(c);
                closeDB(db);
            }

            return medicalRecordInfo;
        }
    }


    /**
     * Overwrites the row chosen by the uid argument, not by medicalRecord.getUid(), with every
     * field listed, so a null field writes NULL. createtime, clientsource and TransferInfo are
     * left as they are. The passed object is changed first: its QuanPin and JianPin are rebuilt
     * from the patient name through PinYinUtil, or set to null when the name is blank.
     */
    public void update(MedicalRecord medicalRecord, String uid) {

        if (StringUtils.isNotBlank(medicalRecord.getPatientName())) {
            medicalRecord.setQuanPin(PinYinUtil.getQuanPin(medicalRecord.getPatientName()));
            medicalRecord.setJianPin(PinYinUtil.getJianPin(medicalRecord.getPatientName()));
        }else{
            medicalRecord.setQuanPin(null);
            medicalRecord.setJianPin(null);
        }
        // The 37 placeholders must match the order of the array below one for one; the 37th, after
        // WHERE, is the uid argument.
        String sql = "update medicalrecord set "
                + "encountertime=?,casecode=?,casecodetype=?,department =?, "
                + "patientname=?,gender=?,age=?,ageunit =?,birthday=?,"
                + "basicinformation=?,contactpersonname=?,cell =?,patientoccupation=?,"
                + "introducer=?,address=?,email =?,tel=?,othermemo=?,"
                + "othercasecodetype=?,othercasecode =?,"
                + "updatetime=?,encountertimetag=?,updatetimetag=?,"
                + "patientnametag =?,diagnosetag=?,idcardnumber=?,groupid=?,"
                + "uploadkey=?,ver =?,status=?,editstatus=?,uploadstatus=?,"
                + "QuanPin=?,JianPin=?,isShare=?,userid=? WHERE uid =?";
        medicalRecordExecSql(sql, new Object[]{medicalRecord.getEncounterTime(),
                medicalRecord.getCaseCode(), medicalRecord.getCaseCodeType(), medicalRecord.getDepartment(),
                medicalRecord.getPatientName(), medicalRecord.getGender(), medicalRecord.getAge(),
                medicalRecord.getAgeunit(), medicalRecord.getBirthday(), medicalRecord.getBasicInformation(),
                medicalRecord.getContactPersonName(), medicalRecord.getCell(), medicalRecord.getPatientOccupation(),
                medicalRecord.getIntroducer(), medicalRecord.getAddress(), medicalRecord.getEmail(),
                medicalRecord.getTel(), medicalRecord.getOtherMemo(), medicalRecord.getOtherCaseCodeType(),
                medicalRecord.getOtherCaseCode(), medicalRecord.getUpdateTime(), medicalRecord.getEncountertimetag(),
                medicalRecord.getUpdatetimetag(), medicalRecord.getPatientnametag(), medicalRecord.getDiagnosetag(),
                medicalRecord.getIDCardNumber(), medicalRecord.getGroupid(), medicalRecord.getUploadKey(),
                medicalRecord.getVer(), medicalRecord.getStatus(), medicalRecord.getEditStatus(),
                medicalRecord.getUploadStatus(), medicalRecord.getQuanPin(), medicalRecord.getJianPin(),
                medicalRecord.getIsShare(), medicalRecord.getUserID(), uid});
    }

    /**
     * Shared write path for insert and the update methods. A null bindArgs takes the plain execSQL
     * overload. Exceptions are only printed, so callers cannot tell whether the write took place;
     * the database and helper are closed either way.
     */
    private void medicalRecordExecSql(String sql, Object[] bindArgs) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                if (bindArgs != null) {
                    db.execSQL(sql, bindArgs);
                } else {
                    db.execSQL(sql);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeDB(db);
            }
        }
    }

    /**
     * Sets a single column named by key to value, plus the sync columns updatetime, updatetimetag,
     * uploadkey, ver, status, editstatus and uploadstatus taken from medicalRecord. The column
     * name is quoted as an identifier while the value is bound, so value text never becomes SQL.
     */
    public void updateWithGivenKeyValue(MedicalRecord medicalRecord, String uid, String key, String value) {
        String sql = "update medicalrecord set " + quoteIdentifier(key) + "=?,updatetime=?,updatetimetag=?,uploadkey=?,ver =?," +
                "status=?,editstatus=?,uploadstatus=? WHERE uid =?";
        medicalRecordExecSql(sql, new Object[]{value, medicalRecord.getUpdateTime(), medicalRecord.getUpdatetimetag(),
                medicalRecord.getUploadKey(), medicalRecord.getVer(), medicalRecord.getStatus(),
                medicalRecord.getEditStatus(), medicalRecord.getUploadStatus(), uid});
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, e.g. age becomes "age" and
     * a"b becomes "a""b", so SQLite reads the result as one identifier. A null name throws
     * NullPointerException.
     */
    private String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Inserts all 41 columns from the object, with values in the order getBindArgs builds. Unlike
     * update, a blank patient name leaves QuanPin and JianPin as the object already holds them
     * instead of clearing them.
     */
    public void insertMedicalRecord(MedicalRecord medicalRecord) {
        if (StringUtils.isNotBlank(medicalRecord.getPatientName())) {
            medicalRecord.setQuanPin(PinYinUtil.getQuanPin(medicalRecord.getPatientName()));
            medicalRecord.setJianPin(PinYinUtil.getJianPin(medicalRecord.getPatientName()));
        }
        String sql = "insert into medicalrecord(" +
                "uid,userid,encountertime,casecode,casecodetype,department,patientname,gender," +
                "age,ageunit,birthday,basicinformation,contactpersonname,cell," +
                "patientoccupation,introducer,address,email,tel,othermemo,othercasecodetype," +
                "othercasecode,createtime,updatetime,encountertimetag,createtimetag,updatetimetag," +
                "patientnametag,diagnosetag,idcardnumber,groupid,ver,status," +
                "uploadkey,clientsource,editstatus,uploadstatus,QuanPin,JianPin,TransferInfo,isShare) " +
                "values(" +
                "?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?," +
                "?,?,?,?,?,?,?," +
                "?,?,?,?,?,?," +
                "?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?)";

        medicalRecordExecSql(sql, getBindArgs(medicalRecord));
    }

    /**
     * Writes only diagnosetag; unlike the other update methods it leaves the times, ver and upload
     * columns alone.
     */
    public void updateDiagnoseTag(String tags, String uid) {
        String sql = "update medicalrecord set diagnosetag=? WHERE uid =?";
        medicalRecordExecSql(sql, new Object[]{tags, uid});
    }


    /**
     * Counts the current user's records that belong to every given group. A null or empty list
     * counts all of the user's records through getCount. A single group with uid "-10" goes to
     * findAllUnRelatedCount, and a single "-11" to getCount. With two or more groups, any "-10"
     * returns 0 at once. Every other case, including a "-11" among several groups, reaches the
     * intersect query with that uid bound like any other.
     */
    public int getMedicalRecordCountByTags(ArrayList<MedicalRecord_Group> groupList) {
        int count = 0;
        if (groupList == null || groupList.size() == 0) {
            return getCount(UserSystemUtil.getCurrentUserId());
        } else if (groupList.size() == 1) {
            if ("-10".equals(groupList.get(0).getUid())) {
                return findAllUnRelatedCount();
            } else if ("-11".equals(groupList.get(0).getUid())) {
                return getCount(UserSystemUtil.getCurrentUserId());
            }
        } else {
            for (MedicalRecord_Group mg : groupList) {
                if ("-10".equals(mg.getUid())) {
                    return 0;
                }
            }
        }
        // Reached only for one ordinary group, or for several groups none of which is "-10".
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                String intersect = getIntersectSql(groupList);
                // Example with groups A and B: the IN list becomes "select ... = ? intersect
                // select ... = ?" bound to A and B, so only records linked to both are counted.
                // count() always yields exactly one row.
                String sql = "select count(uid)  from medicalrecord where status='1' " +
                        "and (userid='" + UserSystemUtil.getCurrentUserId() + "'" + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + ")" +
                        " and uid in (" + intersect + ")";
                c = db.rawQuery(sql, getIntersectArgs(groupList));
                while (c.moveToNext()) {
                    count = c.getInt(0);
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(c);
                DatabaseUtil.closeDatabaseQuietly(db);
                // The helper is closed too, as in closeDB, so the next call opens a fresh
                // connection.
                dossierBaseHelper.close();
            }
        }
        return count;
    }

    /**
     * 找到共享给当前利用户的病历
     */
    private String initCooperationFilterString(String userId) {
        // The clause refers to the outer table by the bare name medicalrecord, so it only fits
        // queries that do not alias that table; searchByPatientName, which uses the alias m,
        // writes its own copy. The userId is pasted into a quoted literal.
        return " exists (select Id from cooperation_relationship as cr where cr.HolderUserId = '" + userId + "'" +
                " and medicalrecord.uid = cr.MedicalRecordUid and cr.Status = '1' and medicalrecord.status = '1' ) ";
    }

    /**
     * Builds one subquery per group joined by " intersect ". For three groups the loop appends two
     * copies, each followed by " intersect ", then adds the last, giving three placeholders. Even
     * an empty list yields one subquery with one placeholder, which is why both callers check for
     * an empty list first.
     */
    private String getIntersectSql(ArrayList<MedicalRecord_Group> groupList) {
        String intersect;
        if (groupList.size() == 1) {
            intersect = "select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = ?";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < groupList.size() - 1; i++) {
                builder.append("select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = ?");
                builder.append(" intersect ");
            }
            builder.append("select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = ?");
            intersect = builder.toString();
        }
        return intersect;
    }

    /**
     * One argument per group, in the same order as the placeholders from getIntersectSql;
     * String.valueOf turns a null uid into the text "null".
     */
    private String[] getIntersectArgs(ArrayList<MedicalRecord_Group> groupList) {
        String[] args = new String[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            args[i] = String.valueOf(groupList.get(i).getUid());
        }
        return args;
    }

    /**
     * Counts records with status '1', owned by or shared with the current user (or, with no login,
     * having userid '0' or '-1'), that are not linked to any group whose status is '1'. The
     * database is opened outside the try block, so a failure to open reaches the caller instead of
     * being logged. This filter must stay the same as in findAllUnRelatedUID.
     */
    public int findAllUnRelatedCount() {
        synchronized (lock) {
            int count = 0;
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM medicalrecord where status ='1' ";
                if (UserSystemUtil.hasUserLogin()) {
                    // Here the user id is inserted without quotes, unlike in the other queries of
                    // this class.
                    sql += " and (userid = " + UserSystemUtil.getCurrentUserId() + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " )";
                } else {
                    sql += " and userid in ('0','-1') ";
                }
                sql += " and uid not in ( select distinct MedicalRecordUID from medicalrecord_group_relationship " +
                        "where ChartGroupUID in (select uid from medicalrecord_group where status = '1') )";
                cursor = db.rawQuery(sql, null);
                // The count comes from the cursor's row count over SELECT *, not from a COUNT
                // query.
                count = cursor.getCount();
            } catch (Throwable e) {
                LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return count;
        }
    }

    /**
     * With a login, counts status 1 records whose userid equals doctorId or that are shared with
     * the current user. Note that the sharing test always uses the current user's id, not
     * doctorId. Without a login, counts records with userid '0' or '-1' plus those shared with the
     * current id. Unlike the other count methods, it does not close the helper.
     */
    public int getCount(String doctorId) {
        synchronized (lock) {
            int count = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                if (UserSystemUtil.hasUserLogin()) {
                    cursor = db.rawQuery(
                            "SELECT uid FROM medicalrecord where status =1 and (userid='" + doctorId + "'" + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + ")",
                            null);
                } else {
                    cursor = db.rawQuery(
                            "SELECT uid FROM medicalrecord where status =1 and (userid in ('0','-1')  or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + ")",
                            null);
                }
                count = cursor.getCount();
                // Both are closed here on success and again by the quiet helpers in finally, which
                // also cover the failure path.
                cursor.close();
                db.close();
            } catch (Throwable e) {
                LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return count;
        }
    }


    /**
     * Uses the same filter as findAllUnRelatedCount but returns the uid of each matching row in
     * query order, or an empty list on failure.
     */
    public ArrayList<String> findAllUnRelatedUID() {
        synchronized (lock) {
            ArrayList<String> list = new ArrayList<String>();
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM medicalrecord where status ='1' ";
                if (UserSystemUtil.hasUserLogin()) {
                    sql += " and (userid = " + UserSystemUtil.getCurrentUserId() + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " )";
                } else {
                    sql += " and userid in ('0','-1') ";
                }

                sql += " and uid not in ( select distinct MedicalRecordUID from medicalrecord_group_relationship " +
                        "where ChartGroupUID in (select uid from medicalrecord_group where status = '1') )";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("uid")));
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return list;
        }
    }

    /**
     * Returns the uids of the current user's owned or shared records that belong to every given
     * group. An empty list drops the group filter and binds no arguments. Unlike
     * getMedicalRecordCountByTags, the uids "-10" and "-11" get no special handling and are bound
     * as they are. A null list throws inside the try and yields an empty list.
     */
    public ArrayList<String> getMediaRecordIdByTags(ArrayList<MedicalRecord_Group> groupList) {
        ArrayList<String> idList = new ArrayList<String>();
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "select uid  from medicalrecord where status='1' " +
                        "and (userid='" + UserSystemUtil.getCurrentUserId() + "'" + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + ")";
                String[] args = null;
                if (groupList.size() > 0) {
                    String intersect = getIntersectSql(groupList);
                    sql += " and uid in (" + intersect + ")";
                    args = getIntersectArgs(groupList);
                }
                c = db.rawQuery(sql, args);
                while (c.moveToNext()) {
                    idList.add(c.getString(c.getColumnIndex("uid")));
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(c);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
            return idList;
        }
    }

    /**
     * Removes apostrophes and trims the keyword before the try block, so a null keyword throws to
     * the caller. QuanPin and JianPin are wrapped in commas and matched with "%,kw%,%", so the
     * keyword must start one comma-separated item. For example, QuanPin "ab,cd" becomes ",ab,cd,"
     * and keyword "c" gives "%,c%,%", which matches ",cd,". Results are sorted by QuanPin, then
     * newest updatetime first.
     */
    public ArrayList<MedicalRecord> searchByPatientName(String keyword, String doctorId) {
        keyword = keyword.replaceAll("'", "").trim();
        String patientNameKeyword = "%" + keyword + "%";
        String quanPinKeyword = "%," + keyword + "%,%";
        String jianPinKeyword = "%," + keyword + "%,%";
        synchronized (lock) {
            ArrayList<MedicalRecord> medicalRecordInfos = Lists.newArrayList();
            Cursor c = null;
            SQLiteDatabase db = null;
            try {
                // 获取可读数据库
                db = dossierBaseHelper.getReadableDatabase();
                c = db.rawQuery(
                        "SELECT * FROM medicalrecord  m WHERE(m.patientname like ? OR ','||m.QuanPin||',' like ? OR ','||m.JianPin||',' like ? ) " +
                                "AND status='1' AND (userid in (?) or exists (select Id from cooperation_relationship as cr where cr.HolderUserId in (?) and m.uid = cr.MedicalRecordUid and cr.Status = '1' and m.status = '1')) " +
                                "ORDER BY m.QuanPin,m.updatetime DESC",
                        new String[]{patientNameKeyword, quanPinKeyword, jianPinKeyword, doctorId,
                                doctorId});
                // If the query throws, the list made above is returned empty.
                medicalRecordInfos = geMedicalRecordListsByCursor(c);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeDB(db, c);
            }
            return medicalRecordInfos;
        }
    }


    /**
     * Closes the database and the helper; there is no cursor to close.
     */
    private void closeDB(SQLiteDatabase db) {
        closeDB(db, null);
    }

    /**
     * Closes in order cursor, database, helper. Closing the helper means the next
     * getWritableDatabase or getReadableDatabase opens a new connection, which is why every caller
     * holds the lock across open and close.
     */
    private void closeDB(SQLiteDatabase db, Cursor cursor) {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(db);
        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
    }

    /**
     * Reads from the cursor's current position onward; a fresh cursor starts before the first row,
     * so every row is mapped, and an empty cursor yields an empty list.
     */
    private ArrayList<MedicalRecord> geMedicalRecordListsByCursor(Cursor c) {
        ArrayList<MedicalRecord> medicalRecordInfos;
        medicalRecordInfos = new ArrayList<MedicalRecord>();
        while (c.moveToNext()) {
            medicalRecordInfos.add(getMedicalRecordByCursor(c));
        }
        return medicalRecordInfos;
    }

    /**
     * Builds the 41 values in exactly the column order written in insertMedicalRecord's SQL;
     * adding or moving a column there needs the same change here.
     */
    private Object[] getBindArgs(MedicalRecord medicalRecord) {
        return new Object[]{medicalRecord.getUid(), medicalRecord.getUserID(), medicalRecord.getEncounterTime(), medicalRecord.getCaseCode(),
                medicalRecord.getCaseCodeType(), medicalRecord.getDepartment(), medicalRecord.getPatientName(), medicalRecord.getGender(),
                medicalRecord.getAge(), medicalRecord.getAgeunit(), medicalRecord.getBirthday(), medicalRecord.getBasicInformation(),
                medicalRecord.getContactPersonName(), medicalRecord.getCell(), medicalRecord.getPatientOccupation(), medicalRecord.getIntroducer(),
                medicalRecord.getAddress(), medicalRecord.getEmail(), medicalRecord.getTel(), medicalRecord.getOtherMemo(),
                medicalRecord.getOtherCaseCodeType(), medicalRecord.getOtherCaseCode(), medicalRecord.getCreateTime(),
                medicalRecord.getUpdateTime(), medicalRecord.getEncountertimetag(), medicalRecord.getCreatetimetag(),
                medicalRecord.getUpdatetimetag(), medicalRecord.getPatientnametag(), medicalRecord.getDiagnosetag(), medicalRecord.getIDCardNumber(),
                medicalRecord.getGroupid(), medicalRecord.getVer(), medicalRecord.getStatus(),
                medicalRecord.getUploadKey(), medicalRecord.getClientSource(), medicalRecord.getEditStatus(), medicalRecord.getUploadStatus(),
                medicalRecord.getQuanPin(), medicalRecord.getJianPin(), medicalRecord.getTransferInfo(), medicalRecord.getIsShare()};
    }

    /**
     * Maps one row by column name, so the cursor must hold every column read here, which the
     * SELECT * queries do. getColumnIndex returns -1 for a column that is absent. wxOpenId is read
     * here although insertMedicalRecord and update never write it.
     */
    private MedicalRecord getMedicalRecordByCursor(Cursor c) {
        MedicalRecord m = new MedicalRecord();
        // id is the only field read as an int; all others are read as strings.
        m.setId(c.getInt(c.getColumnIndex("id")));
        m.setUid(c.getString(c.getColumnIndex("uid")));
        m.setUserID(c.getString(c.getColumnIndex("userid")));
        m.setCaseCodeType(c.getString(c.getColumnIndex("casecodetype")));
        m.setAge(c.getString(c.getColumnIndex("age")));
        m.setAgeunit(c.getString(c.getColumnIndex("ageunit")));
        m.setStatus(c.getString(c.getColumnIndex("status")));
        m.setUploadKey(c.getString(c.getColumnIndex("uploadkey")));
        m.setClientSource(c.getString(c.getColumnIndex("clientsource")));
        m.setEditStatus(c.getString(c.getColumnIndex("editstatus")));
        m.setUploadStatus(c.getString(c.getColumnIndex("uploadstatus")));

        m.setCaseCode(c.getString(c.getColumnIndex("casecode")));
        m.setBasicInformation(c.getString(c.getColumnIndex("basicinformation")));
        m.setCaseCodeType(c.getString(c.getColumnIndex("casecodetype")));
        m.setPatientnametag(c.getString(c.getColumnIndex("patientnametag")));

        m.setPatientName(c.getString(c.getColumnIndex("patientname")));
        m.setContactPersonName(c.getString(c.getColumnIndex("contactpersonname")));
        m.setCell(c.getString(c.getColumnIndex("cell")));
        m.setGroupid(c.getString(c.getColumnIndex("groupid")));

        m.setEmail(c.getString(c.getColumnIndex("email")));
        m.setTel(c.getString(c.getColumnIndex("tel")));
        m.setPatientOccupation(c.getString(c.getColumnIndex("patientoccupation")));
        m.setIntroducer(c.getString(c.getColumnIndex("introducer")));
        m.setAddress(c.getString(c.getColumnIndex("address")));
        m.setIDCardNumber(c.getString(c.getColumnIndex("idcardnumber")));
        m.setVer(c.getString(c.getColumnIndex("ver")));
        m.setGender(c.getString(c.getColumnIndex("gender")));
        m.setOtherCaseCode(c.getString(c.getColumnIndex("othercasecode")));
        m.setOtherCaseCodeType(c.getString(c.getColumnIndex("othercasecodetype")));

        m.setOtherMemo(c.getString(c.getColumnIndex("othermemo")));
        m.setDepartment(c.getString(c.getColumnIndex("department")));
        m.setBirthday(c.getString(c.getColumnIndex("birthday")));
        m.setAge(c.getString(c.getColumnIndex("age")));
        m.setIsShare(c.getString(c.getColumnIndex("isShare")));
        m.setWxOpenId(c.getString(c.getColumnIndex("wxOpenId")));
        m.setCreatetimetag(c.getString(c.getColumnIndex("createtimetag")));
        m.setUpdatetimetag(c.getString(c.getColumnIndex("updatetimetag")));
        m.setEncountertimetag(c.getString(c.getColumnIndex("encountertimetag")));
        m.setTransferInfo(c.getString(c.getColumnIndex("TransferInfo")));

        // The last four fields go through DatabaseUtil.stringValue by column name instead of a
        // direct getString with getColumnIndex.
        m.setDiagnosetag(DatabaseUtil.stringValue(c, "diagnosetag"));
        m.setCreateTime(DatabaseUtil.stringValue(c, "createtime"));
        m.setUpdateTime(DatabaseUtil.stringValue(c, "updatetime"));
        m.setEncounterTime(DatabaseUtil.stringValue(c, "encountertime"));
        return m;
    }


}
