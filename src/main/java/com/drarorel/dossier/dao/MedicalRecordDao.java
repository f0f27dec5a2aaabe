/*
 * Stores and reads patient medical-record rows in the local SQLite table medicalrecord, and
 * touches a few related tables when reassigning ownership. Every method that reaches the database
 * does so inside a synchronized block on the static field object. It opens a database from
 * dossierBaseHelper, runs one query or a short series of statements, and closes what it opened,
 * including the helper, in a finally block. Writes that bind positional arguments go through
 * medicalRecordExecSql, and full rows are mapped by getMedicalRecordByCursor. Failures are caught
 * and printed or logged, so callers receive a default value (null, an empty string, an empty or
 * partial list or map) instead of an exception.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.indexlist.IndexListUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.utils.PinYinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances come either from the singleton getInstance or from the public constructor with an
 * explicit Context. Each instance has its own helper, but all of them share the static lock.
 */
public class MedicalRecordDao {
    /**
     * The lock is static, so a DAO built with the public constructor and the singleton still
     * serialize their database work against each other. getInstance locks on the class instead, so
     * singleton creation never waits on a running query.
     */
    private static final Object object = new Object();
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a partly constructed instance.
     */
    private static volatile MedicalRecordDao instance;
    /**
     * Log tag used by the error logging in getLimitedCountMedicalRecord.
     */
    private String TAG = MedicalRecordDao.class.getSimpleName();
    /**
     * Each operation closes this helper when it finishes and obtains a fresh database from it on
     * the next call. No connection is kept open between method calls.
     */
    private DossierBaseHelper dossierBaseHelper;

    /**
     * Builds a separate DAO with its own helper for the given context. It is not stored as the
     * singleton.
     */
    public MedicalRecordDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    /**
     * Used only by getInstance. It takes the application object as the helper's context, so the
     * singleton does not hold on to a shorter-lived Context.
     */
    private MedicalRecordDao() {
        dossierBaseHelper = new DossierBaseHelper(XSLApplicationLike.getInstance());
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static MedicalRecordDao getInstance() {
        if (instance == null) {
            synchronized (MedicalRecordDao.class) {
                if (instance == null) {
                    instance = new MedicalRecordDao();
                }
            }
        }
        return instance;
    }

    /**
     * Mutates the caller's object: QuanPin and JianPin are derived from a non-blank patient name
     * before the bind array is built. With a blank name, whatever pinyin values the object already
     * carries are inserted unchanged.
     */
    public void insertMedicalRecord(MedicalRecord medicalRecord) {
        if (StringUtils.isNotBlank(medicalRecord.getPatientName())) {
            medicalRecord.setQuanPin(PinYinUtil.getQuanPin(medicalRecord.getPatientName()));
            medicalRecord.setJianPin(PinYinUtil.getJianPin(medicalRecord.getPatientName()));
        }
        // The 41 columns here are bound by position from getBindArgs. A column added or moved here
        // needs a matching placeholder and an entry at the same index in that array. The id column
        // is not supplied by this statement.
        String sql = "insert into medicalrecord("
                + "uid,userid,encountertime,casecode,casecodetype,department,patientname,gender,age,ageunit,birthday,basicinformation,"
                + "contactpersonname,cell,patientoccupation,introducer,address,email,tel,othermemo,othercasecodetype,othercasecode,createtime,updatetime,"
                + "encountertimetag,createtimetag,updatetimetag,patientnametag,diagnosetag,idcardnumber,groupid,ver,status,uploadkey,clientsource,editstatus,uploadstatus,QuanPin,JianPin,TransferInfo,isShare) "
                + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // The method returns nothing, and medicalRecordExecSql swallows any failure, so a caller
        // cannot tell whether the row was written.
        medicalRecordExecSql(sql, getBindArgs(medicalRecord));
    }

    /**
     * Builds the positional arguments for insertMedicalRecord in exactly the column order of its
     * insert statement. Null getter results are bound as SQL NULL.
     */
    private Object[] getBindArgs(MedicalRecord medicalRecord) {
        Object[] objects = {
                medicalRecord.getUid(),
                medicalRecord.getUserID(),//收治医生的ID
                medicalRecord.getEncounterTime(),//就诊时间
                medicalRecord.getCaseCode(),//病历号
                medicalRecord.getCaseCodeType(),//病历号类型
                medicalRecord.getDepartment(),//科室
                medicalRecord.getPatientName(),//病人名字
                medicalRecord.getGender(),//病人性别
                medicalRecord.getAge(),//病人年龄
                medicalRecord.getAgeunit(),//病人年龄单位
                medicalRecord.getBirthday(),//病人出生年月日
                medicalRecord.getBasicInformation(),//病基本信息HTML
                medicalRecord.getContactPersonName(),//联系人名字
                medicalRecord.getCell(),//联系人手机
                medicalRecord.getPatientOccupation(),//病人职业
                medicalRecord.getIntroducer(),//介绍人信息
                medicalRecord.getAddress(),//病人家庭地址
                medicalRecord.getEmail(),//病人邮箱地址
                medicalRecord.getTel(),//病人家庭电话
                medicalRecord.getOtherMemo(),//备注
                medicalRecord.getOtherCaseCodeType(),//其它病历号类型
                medicalRecord.getOtherCaseCode(),//其它病历号
                medicalRecord.getCreateTime(),//在本地生成病历的时间
                medicalRecord.getUpdateTime(),//修改时间
                medicalRecord.getEncountertimetag(),//就诊时间戳
                medicalRecord.getCreatetimetag(),//创建时间戳
                medicalRecord.getUpdatetimetag(),//修改时间戳
                medicalRecord.getPatientnametag(),//姓名时间戳
                medicalRecord.getDiagnosetag(),//诊断时间戳
                medicalRecord.getIDCardNumber(),//身份证号
                medicalRecord.getGroupid(),//分组信息
                medicalRecord.getVer(),//版本信息
                medicalRecord.getStatus(),//有效性
                medicalRecord.getUploadKey(),//上传标识
                medicalRecord.getClientSource(),//客户端标识
                medicalRecord.getEditStatus(),
                medicalRecord.getUploadStatus(),
                medicalRecord.getQuanPin(),
                medicalRecord.getJianPin(),
                medicalRecord.getTransferInfo(),
                medicalRecord.getIsShare()
        };
        return objects;
    }


    /**
     * Sets editstatus to the text '3' for the matching uid. If no row matches, nothing changes and
     * no error is raised.
     */
    public void updateEditStatus(String uid) {
        String sql = "update medicalrecord set editstatus='3'" + " WHERE uid = ?";
        medicalRecordExecSql(sql, new Object[]{uid});
    }


    /**
     * Returns records that the user owns or that are shared with them through a
     * cooperation_relationship row with Status '1', skipping rows whose uploadstatus is 1 or 21,
     * newest id first. userID is bound twice, once for each placeholder. Only uid, status, ver,
     * uploadstatus and patientname are filled in. For example, a record owned by "u2" with an
     * active cooperation row whose HolderUserId is "u1" and uploadstatus 0 is returned for "u1".
     */
    public ArrayList<MedicalRecord> loadModifiedMedicalRecords(String userID) {
        SQLiteDatabase database = null;
        ArrayList<MedicalRecord> arrayList = new ArrayList<MedicalRecord>();
        Cursor cursor = null;
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database
                        .rawQuery("SELECT uid,status,ver,uploadstatus,patientname FROM medicalrecord where (userid = ? or ( exists (select Id from cooperation_relationship as cr where cr.HolderUserId = ? and medicalrecord.uid = cr.MedicalRecordUid and cr.Status = '1' ) ) ) and " + " uploadstatus not in (1,21) ORDER BY id DESC",
                                new String[]{userID, userID});
                while (cursor.moveToNext()) {
                    MedicalRecord mr = new MedicalRecord();
                    mr.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    mr.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    mr.setVer(cursor.getString(cursor.getColumnIndex("ver")));
                    mr.setUploadStatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
                    mr.setPatientName(cursor.getString(cursor.getColumnIndex("patientname")));
                    arrayList.add(mr);
                }
            } catch (Throwable e) {
                // On a failure partway through, the rows already added are still returned. The
                // caller cannot tell this partial list from a complete one.
                e.printStackTrace();
            } finally {
                // Closing the helper after every read is what keeps connections from staying open
                // between calls. The next call reopens the database.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return arrayList;

    }

    /**
     * Same filter and fields as loadModifiedMedicalRecords, but limited to the given uids and
     * without any ownership check. A null list throws inside the try, so the result is an empty
     * list.
     */
    public ArrayList<MedicalRecord> loadModifiedGroupRecord(List<String> selected) {
        SQLiteDatabase database = null;
        ArrayList<MedicalRecord> arrayList = new ArrayList<MedicalRecord>();
        Cursor cursor = null;
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                StringBuilder builder = new StringBuilder("(");
                // Emits one placeholder per uid with commas in between. For example, three uids
                // give "(?,?,?" before the closing parenthesis is appended below.
                for (int i = 0; i < selected.size(); i++) {
                    builder.append("?");
                    if (i != selected.size() - 1) {
                        builder.append(",");
                    }
                }
                // builder.append(")") closes the placeholder list while the query text is
                // concatenated. The bind array comes from the same list, so its order and length
                // match the placeholders.
                String key = "SELECT uid,status,ver,uploadstatus,patientname FROM medicalrecord where uid in " + builder.append(")").toString() + " and uploadstatus not in (1,21) ORDER BY id DESC";
                cursor = database.rawQuery(key, selected.toArray(new String[selected.size()]));
                while (cursor.moveToNext()) {
                    MedicalRecord mr = new MedicalRecord();
                    mr.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    mr.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    mr.setVer(cursor.getString(cursor.getColumnIndex("ver")));
                    mr.setUploadStatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
                    mr.setPatientName(cursor.getString(cursor.getColumnIndex("patientname")));
                    arrayList.add(mr);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return arrayList;

    }


    /**
     * @param uid
     * @return medical record, null if none is found, an empty one if the query fails
     */
    public MedicalRecord findMedicalRecord(String uid) {
        // Unlike the other finders, a failure here is not printed.
        MedicalRecord medicalRecord = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT * FROM medicalrecord where uid=?", new String[]{uid});
                // If several rows share the uid, each one is mapped in turn and the last row read
                // wins.
                while (cursor.moveToNext()) {
                    medicalRecord = getMedicalRecordByCursor(cursor);
                }
            } catch (Throwable e) {
                // Any exception discards a record already read and yields a blank MedicalRecord.
                // This is how callers distinguish "not found" (null) from "query failed" (empty
                // object).
                medicalRecord = new MedicalRecord();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return medicalRecord;
    }


    /**
     * @param uid
     * @return medical record
     */
    @Deprecated
    public MedicalRecord loadMedicalRecordById(String uid) {
        // Runs the same query as findMedicalRecord but returns null both when nothing matches and
        // when the query throws.
        MedicalRecord medicalRecord = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT * FROM medicalrecord where uid=?", new String[]{uid});
                while (cursor.moveToNext()) {
                    medicalRecord = getMedicalRecordByCursor(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return medicalRecord;
    }

    /**
     * @param uid
     * @return medical record id
     */
    public String findId(String uid) {
        // Reads the id column as a string. The result is null when no row matches or on failure,
        // and the last match wins if the uid repeats.
        String id = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT id FROM medicalrecord where uid=?", new String[]{uid});
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return id;
    }

    /**
     * @param uid
     * @return created by user id
     */
    public String findUserId(String uid) {
        // Returns the userid column of the matching row, or null when none matches or the query
        // fails.
        String userId = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT userid FROM medicalrecord where uid=?", new String[]{uid});
                while (cursor.moveToNext()) {
                    userId = cursor.getString(cursor.getColumnIndex("userid"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return userId;
    }

    /**
     * @param uid
     * @return medical record version
     */
    public String findVer(String uid) {
        // Returns the ver column as stored, or null when no row matches or the query fails.
        String ver = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT ver FROM medicalrecord where uid= ?", new String[]{uid});
                while (cursor.moveToNext()) {
                    ver = cursor.getString(cursor.getColumnIndex("ver"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return ver;
    }

    /**
     * @param uid
     * @return medical record's upload status
     */
    public String findUploadStatus(String uid) {
        // Starting from "" means that both "no row" and "query failed" give an empty string. A
        // matching row whose uploadstatus is NULL still gives null, because getString returns null
        // for a NULL column.
        String status = "";
        SQLiteDatabase database = null;
        Cursor cursor = null;
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT uploadstatus FROM medicalrecord where uid= ?", new String[]{uid});
                while (cursor.moveToNext()) {
                    status = cursor.getString(cursor.getColumnIndex("uploadstatus"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return status;
    }

    /**
     * @param uid
     */
    public void delete(String uid) {


        // This is a soft delete: the row stays and only status becomes '0'. markRemoved runs the
        // identical statement. hardDelete actually removes rows.
        String sql = "update medicalrecord set status='0'" + " WHERE uid = ?";
        medicalRecordExecSql(sql, new Object[]{uid});
    }

    /**
     * Shared write path for parameterized statements. It holds the lock for the whole statement,
     * prints and swallows any Throwable, and closes the database and helper. No cursor is
     * involved, because execSQL returns no rows.
     */
    private void medicalRecordExecSql(String sql, Object[] objects) {
        SQLiteDatabase database = null;
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // The branch exists because execSQL with a bind-argument array rejects a null
                // array. Statements without arguments therefore use the single-argument form.
                if (objects != null) {
                    database.execSQL(sql, objects);
                } else {
                    database.execSQL(sql);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 硬删除病历
     *
     * @param uid
     */
    public void hardDelete(final String uid) {
        // Wraps the single uid in an anonymous ArrayList subclass filled by an instance
        // initializer, then delegates to the list version.
        hardDelete(new ArrayList<String>() {
            {
                add(uid);
            }
        });
    }

    /**
     * Physically deletes every row whose uid is in the list, using a placeholder list sized to
     * uids.size() and the uids as bind values. The count of deleted rows is discarded.
     */
    public void hardDelete(ArrayList<String> uids) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                database.delete("medicalrecord", "uid in (" + DatabaseUtil.makePlaceholders(uids.size()) + ")", uids.toArray(new String[uids.size()]));
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                // The helper is closed directly here rather than through
                // DatabaseUtil.closeHelperQuietly.
                dossierBaseHelper.close();
            }
        }
    }

    /**
     * Same soft delete as delete(uid): status becomes '0' and the row is kept.
     */
    public void markRemoved(String uid) {
        String sql = "update medicalrecord set status='0'" + " WHERE uid = ?";
        medicalRecordExecSql(sql, new Object[]{uid});
    }

    /**
     * Writes the given string into uploadstatus for the uid. Nothing else, such as ver or
     * updatetime, is touched.
     */
    public void updateUploadStatus(String uid, String updateStatus) {
        String sql = "update medicalrecord set uploadstatus=?" + " WHERE  uid = ?";
        medicalRecordExecSql(sql, new Object[]{updateStatus, uid});
    }

    /**
     * @param uid
     */
    public void updateVersionByStatus(String uid) {
        // Marks a record as edited. It first reads ver and uploadstatus, then resets editstatus
        // and the update time fields. Only when the stored uploadstatus is "1" or "21" does it
        // also bump the version, issue a new upload key and set uploadstatus to "0". All steps run
        // inside one lock hold on the same open database.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                String sql = "select ver,uploadstatus from medicalrecord where uid = ?";
                cursor = database.rawQuery(sql, new String[]{uid});

                String ver = null;
                String upload = null;
                // If no row matches, ver and upload stay null. Neither equals "1" or "21", so only
                // the first update runs, and it affects no rows.
                while (cursor.moveToNext()) {
                    ver = cursor.getString(cursor.getColumnIndex("ver"));
                    upload = cursor.getString(cursor.getColumnIndex("uploadstatus"));
                }

                // Applied on every call, whatever the upload status: editstatus goes back to "0",
                // and updatetime and updatetimetag get the current time in the two TimeUtil
                // formats.
                ContentValues values2 = DatabaseUtil.getContentValues(
                        "editstatus", "0",
                        "updatetime", TimeUtil.gettimeYMDkkms(),
                        "updatetimetag", TimeUtil.getTimeYM());

                database.update("medicalrecord", values2, "uid = ?", new String[]{uid});

                // An already uploaded record gets a new version and upload key so it is uploaded again
                if ("1".equals(upload) || "21".equals(upload)) {
                    // Worked example: a stored ver of "4" with uploadstatus "21" becomes ver "6",
                    // gets a freshly generated uploadkey, and has uploadstatus set to "0".
                    int uploadver = StringUtils.convertToInt(ver, 2);
                    uploadver += 2;
                    ContentValues values = DatabaseUtil.getContentValues(
                            "ver", String.valueOf(uploadver),
                            "uploadkey", SystemUtils.generateUUID(),
                            "uploadstatus", "0");
                    database.update("medicalrecord", values, "uid = ?", new String[]{uid});
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 更新病历信息表
     *
     * @param medicalRecord
     * @param uid
     */
    public void update(MedicalRecord medicalRecord, String uid) {
        // Pinyin is recomputed from the current name. If the name is blank, both fields are set to
        // null, so a record whose name was cleared does not keep the old name's pinyin as search
        // keys.
        if (StringUtils.isNotBlank(medicalRecord.getPatientName())) {
            medicalRecord.setQuanPin(PinYinUtil.getQuanPin(medicalRecord.getPatientName()));
            medicalRecord.setJianPin(PinYinUtil.getJianPin(medicalRecord.getPatientName()));
        } else {
            medicalRecord.setJianPin(null);
            medicalRecord.setQuanPin(null);
        }
        // Overwrites 36 columns from the object, including with nulls, so the caller should pass a
        // fully loaded record. createtime, createtimetag, clientsource, TransferInfo and wxOpenId
        // are not in the SET list and keep their stored values. The order here must match the
        // objects array below, with uid bound last for the WHERE clause.
        String sql = "update medicalrecord set " + "encountertime=?," + "casecode=?,casecodetype=?," + "department =?, "
                + "patientname=?,gender=?," + "age=?,ageunit =?,birthday=?," + "basicinformation=?,contactpersonname=?,"
                + "cell =?,patientoccupation=?," + "introducer=?,address=?," + "email =?,tel=?," + "othermemo=?,othercasecodetype=?,othercasecode =?,"
                + "updatetime=?,encountertimetag=?," + "updatetimetag=?,patientnametag =?,diagnosetag=?," + "idcardnumber=?,groupid=?,uploadkey=?,"
                + "ver =?,status=?,editstatus=?," + "uploadstatus=?,QuanPin=?,JianPin=?," +
                "isShare=?,userid=? WHERE uid =?";


        // Thirty-six values in the same order as the SET list, followed by uid for the WHERE
        // clause.
        Object[] objects = {
                medicalRecord.getEncounterTime(),
                medicalRecord.getCaseCode(),
                medicalRecord.getCaseCodeType(),

                medicalRecord.getDepartment(),
                medicalRecord.getPatientName(),
                medicalRecord.getGender(),

                medicalRecord.getAge(),
                medicalRecord.getAgeunit(),
                medicalRecord.getBirthday(),

                medicalRecord.getBasicInformation(),
                medicalRecord.getContactPersonName(),
                medicalRecord.getCell(),

                medicalRecord.getPatientOccupation(),
                medicalRecord.getIntroducer(),
                medicalRecord.getAddress(),

                medicalRecord.getEmail(),
                medicalRecord.getTel(),
                medicalRecord.getOtherMemo(),

                medicalRecord.getOtherCaseCodeType(),
                medicalRecord.getOtherCaseCode(),
                medicalRecord.getUpdateTime(),

                medicalRecord.getEncountertimetag(),
                medicalRecord.getUpdatetimetag(),
                medicalRecord.getPatientnametag(),

                medicalRecord.getDiagnosetag(),
                medicalRecord.getIDCardNumber(),
                medicalRecord.getGroupid(),

                medicalRecord.getUploadKey(),
                medicalRecord.getVer(),
                medicalRecord.getStatus(),

                medicalRecord.getEditStatus(),
                medicalRecord.getUploadStatus(),
                medicalRecord.getQuanPin(),

                medicalRecord.getJianPin(),
                medicalRecord.getIsShare(),
                medicalRecord.getUserID(),
                uid};
        medicalRecordExecSql(sql, objects);
    }

    /**
     * @param medicalRecord
     * @param uid
     */
    public void updateWithGivenKeyValue(MedicalRecord medicalRecord, String uid, String key, String value) {
        // The column name is concatenated into the statement because placeholders can bind only
        // values, not identifiers, so key must name an existing column. For example, key
        // "department" yields "update medicalrecord set department=?,updatetime=?,...". The other
        // seven columns are taken from medicalRecord and overwritten even when null.
        String sql = "update medicalrecord set " + key + "=?,updatetime=?,"
                + "updatetimetag=?,uploadkey=?,"
                + "ver =?,status=?,editstatus=?,"
                + "uploadstatus=? WHERE uid =?";
        Object[] objects = {
                value,
                medicalRecord.getUpdateTime(),
                medicalRecord.getUpdatetimetag(),
                medicalRecord.getUploadKey(),
                medicalRecord.getVer(),
                medicalRecord.getStatus(),
                medicalRecord.getEditStatus(),
                medicalRecord.getUploadStatus(),
                uid};
        medicalRecordExecSql(sql, objects);
    }

    /**
     * Writes only basicinformation and editstatus. ver, updatetime and uploadstatus are left as
     * they were.
     */
    public void updateBasicInformation(String basicInformation, String editStatus, String uid) {
        String sql = "update medicalrecord set basicinformation =?,editstatus=? WHERE uid =?";
        medicalRecordExecSql(sql, new Object[]{basicInformation, editStatus, uid});
    }

    /**
     * Reassigns rows stored with user id '-1' to the given id across six tables; chart_timeline is
     * matched on its creator column. The statements run one after another without a transaction.
     * If one throws, the later ones are skipped and the earlier ones stay applied.
     */
    public void updateUserId(String userid) {
        SQLiteDatabase database = null;
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                Object[] args = new Object[]{userid};
                database.execSQL("UPDATE medicalrecord set userid =? WHERE userid ='-1'", args);
                database.execSQL("UPDATE chart_timeline set creator =? WHERE creator ='-1'", args);
                database.execSQL("UPDATE medicalrecord_affix set userid =? WHERE userid ='-1'", args);
                database.execSQL("UPDATE medicalrecord_diagnose set userid =? WHERE userid ='-1'", args);
                database.execSQL("UPDATE user_remind set userid =? WHERE userid ='-1'", args);
                database.execSQL("UPDATE medicalrecord_group_relationship set userid =? WHERE userid ='-1'", args);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 获取拼音为空的患者姓名
     *
     * @return
     */
    public List<MedicalRecord> loadNoPinyinRecords() {
        // Finds live rows (status '1') that have a patient name but are missing QuanPin or
        // JianPin, filling only id, uid and patientname. It pairs with updatePinYin, which writes
        // the computed values back by uid. Unlike the other reads, it opens the database with
        // getReadableDatabase.
        List<MedicalRecord> medicalRecords = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        synchronized (object) {
        try {
            database = dossierBaseHelper.getReadableDatabase();
            String sql = "SELECT id, uid, patientname FROM medicalrecord WHERE status='1' AND patientname IS NOT NULL AND (QuanPin IS NULL OR JianPin IS NULL)";
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MedicalRecord tempMedicalRecord = new MedicalRecord();
                tempMedicalRecord.setPatientName(cursor.getString(cursor.getColumnIndex("patientname")));
                tempMedicalRecord.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                tempMedicalRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
                medicalRecords.add(tempMedicalRecord);
            }
            cursor.close();
            database.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeCursorQuietly(cursor);
            DatabaseUtil.closeDatabaseQuietly(database);
            DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
        }
        }
        return medicalRecords;
    }


    /**
     * 更新拼音
     *
     * @param record
     */
    public void updatePinYin(MedicalRecord record) {
        // Writes only QuanPin and JianPin, matching on the record's uid. Null pinyin values are
        // stored as NULL.
        SQLiteDatabase database = null;
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("QuanPin", record.getQuanPin());
                values.put("JianPin", record.getJianPin());
                database.update("medicalrecord", values, "uid = ?", new String[]{record.getUid()});
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Runs caller-built SQL with no bind arguments and maps each row through
     * readMedicalRecordData. The query must select at least id: getColumnIndex returns -1 for a
     * missing column, and getInt(-1) throws. The error is then logged through LogUtil, and the
     * rows read so far are returned.
     */
    @Deprecated
    public ArrayList<MedicalRecord> getLimitedCountMedicalRecord(String type, String historySql) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<MedicalRecord> medicalRecords = new ArrayList<MedicalRecord>();
        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(historySql, null);
                while (cursor.moveToNext()) {
                    medicalRecords.add(readMedicalRecordData(type, cursor));
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, e.toString());
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                dossierBaseHelper.close();
            }
        }
        return medicalRecords;
    }

    /**
     * Returns a WHERE fragment matching records shared with userId through an active cooperation
     * row. Unlike the filter in loadModifiedMedicalRecords, it also requires medicalrecord.status
     * = '1'. userId is inlined between single quotes rather than bound.
     */
    private String initCooperationFilterString(String userId) {
        return " exists (select Id from cooperation_relationship as cr where cr.HolderUserId = '"
                + userId + "' and medicalrecord.uid = cr.MedicalRecordUid and cr.Status = '1' and medicalrecord.status = '1' ) ";
    }

    /**
     * Maps a list-row cursor into a lighter MedicalRecord. Optional text fields that come back
     * blank are left unset on the object. The two code-type fields are the exception and get a
     * single space instead. type is turned into a display title through IndexListUtil.
     */
    private MedicalRecord readMedicalRecordData(String type, Cursor cursor) {
        MedicalRecord mr = new MedicalRecord();
        mr.setUid(DatabaseUtil.stringValue(cursor, "uid"));
        mr.setId(cursor.getInt(cursor.getColumnIndex("id")));
        String patientName = DatabaseUtil.stringValue(cursor, "patientname");
        if (StringUtils.isNotBlank(patientName)) {
            mr.setPatientName(patientName);
        }
        mr.setPatientnametag(DatabaseUtil.stringValue(cursor, "patientnametag"));
        String casecodetype = DatabaseUtil.stringValue(cursor, "casecodetype");
        if (StringUtils.isNotBlank(casecodetype)) {
            mr.setCaseCodeType(casecodetype);
        } else {
            // A blank or missing case-code type is stored on the object as " ", not null or empty.
            // The other case-code type field below follows the same rule.
            mr.setCaseCodeType(" ");
        }
        String casecode = DatabaseUtil.stringValue(cursor, "casecode");
        if (StringUtils.isNotBlank(casecode)) {
            mr.setCaseCode(casecode);
        }
        String othercasecodetype = DatabaseUtil.stringValue(cursor, "othercasecodetype");
        if (StringUtils.isNotBlank(othercasecodetype)) {
            mr.setOtherCaseCodeType(othercasecodetype);
        } else {
            mr.setOtherCaseCodeType(" ");
        }
        String othercasecode = DatabaseUtil.stringValue(cursor, "othercasecode");
        if (StringUtils.isNotBlank(othercasecode)) {
            mr.setOtherCaseCode(othercasecode);
        }
        String age = DatabaseUtil.stringValue(cursor, "age");
        if (StringUtils.isNotBlank(age)) {
            mr.setAge(age);
        }
        String ageunit = DatabaseUtil.stringValue(cursor, "ageunit");
        if (StringUtils.isNotBlank(ageunit)) {
            mr.setAgeunit(ageunit);
        }
        String gender = DatabaseUtil.stringValue(cursor, "gender");
        if (StringUtils.isNotBlank(gender)) {
            mr.setGender(gender);
        }
        mr.setDiagnosetag(DatabaseUtil.stringValue(cursor, "diagnosetag"));
        mr.setCreateTime(DatabaseUtil.stringValue(cursor, "createtime"));
        mr.setUpdateTime(DatabaseUtil.stringValue(cursor, "updatetime"));

        mr.setEncounterTime(DatabaseUtil.stringValue(cursor, "encountertime"));
        mr.setCreatetimetag(DatabaseUtil.stringValue(cursor, "createtimetag"));
        mr.setUpdatetimetag(DatabaseUtil.stringValue(cursor, "updatetimetag"));
        mr.setEncountertimetag(DatabaseUtil.stringValue(cursor, "encountertimetag"));
        mr.setIsShare(DatabaseUtil.stringValue(cursor, "isShare"));

        String uploadstatus = DatabaseUtil.stringValue(cursor, "uploadstatus");
        if (StringUtils.isNotBlank(uploadstatus)) {
            mr.setUploadStatus(uploadstatus);
        }
        mr.setType(IndexListUtil.getTypeTitle(type));
        mr.setTransferInfo(DatabaseUtil.stringValue(cursor, "TransferInfo"));
        return mr;
    }


    /**
     * Returns a WHERE fragment with a leading space, ready to concatenate. A logged-in user
     * matches their own id, inlined in quotes; otherwise rows owned by '-1' or '0' match.
     */
    private String getUserId() {
        if (UserSystemUtil.hasUserLogin()) {
            return " userid='" + UserSystemUtil.getCurrentUserId() + "'";
        }
        return " userid in('-1','0') ";
    }


    /**
     * Builds SQL whose result is the set of record uids belonging to every selected group, by
     * chaining one select per group with INTERSECT. Groups A, B, C give "select ... = 'A'
     * intersect select ... = 'B' intersect select ... = 'C'". At least one group is required: with
     * an empty list, the final get(size - 1) throws IndexOutOfBoundsException.
     */
    private String getIntersectSql(ArrayList<MedicalRecord_Group> selectGroup) {
        if (selectGroup.size() == 1) {
            return "select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = '" + selectGroup.get(0).getUid() + "'";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectGroup.size() - 1; i++) {
            String sql = "select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = '" + selectGroup.get(i).getUid() + "'";
            builder.append(sql);
            builder.append(" intersect ");
        }
        String sql = "select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = '" + selectGroup.get(selectGroup.size() - 1).getUid() + "'";
        builder.append(sql);
        return builder.toString();
    }


    /**
     * Writes only diagnosetag. updatetime and ver are not changed.
     */
    public void updateDiagnoseTag(String diagnosetag, String uid) {
        String sql = "update medicalrecord set diagnosetag=? WHERE uid =?";
        medicalRecordExecSql(sql, new Object[]{diagnosetag, uid});
    }

    /**
     * Maps a full row, as returned by SELECT *, into a MedicalRecord. Every column read here,
     * including wxOpenId, must exist in the cursor. QuanPin, JianPin and the edit-related pinyin
     * fields are not read back. id is read from the same index for both lookup and getInt.
     */
    private MedicalRecord getMedicalRecordByCursor(Cursor cursor) {
        MedicalRecord medicalRecord = new MedicalRecord();
        int idIndex = cursor.getColumnIndex("id");
        medicalRecord.setId(cursor.getInt(idIndex));
        String uidString = cursor.getString(cursor.getColumnIndex("uid"));
        medicalRecord.setUid(uidString);
        medicalRecord.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
        medicalRecord.setCaseCodeType(cursor.getString(cursor.getColumnIndex("casecodetype")));
        medicalRecord.setAge(cursor.getString(cursor.getColumnIndex("age")));
        medicalRecord.setAgeunit(cursor.getString(cursor.getColumnIndex("ageunit")));
        medicalRecord.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        medicalRecord.setUploadKey(cursor.getString(cursor.getColumnIndex("uploadkey")));
        medicalRecord.setClientSource(cursor.getString(cursor.getColumnIndex("clientsource")));
        medicalRecord.setEditStatus(cursor.getString(cursor.getColumnIndex("editstatus")));
        medicalRecord.setUploadStatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
        medicalRecord.setCaseCode(cursor.getString(cursor.getColumnIndex("casecode")));
        medicalRecord.setBasicInformation(cursor.getString(cursor.getColumnIndex("basicinformation")));
        medicalRecord.setCaseCodeType(cursor.getString(cursor.getColumnIndex("casecodetype")));
        medicalRecord.setPatientnametag(cursor.getString(cursor.getColumnIndex("patientnametag")));
        medicalRecord.setPatientName((cursor.getString(cursor.getColumnIndex("patientname"))));
        medicalRecord.setContactPersonName(cursor.getString(cursor.getColumnIndex("contactpersonname")));
        medicalRecord.setCell(cursor.getString(cursor.getColumnIndex("cell")));
        medicalRecord.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
        medicalRecord.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        medicalRecord.setTel(cursor.getString(cursor.getColumnIndex("tel")));
        medicalRecord.setPatientOccupation(cursor.getString(cursor.getColumnIndex("patientoccupation")));
        medicalRecord.setIntroducer(cursor.getString(cursor.getColumnIndex("introducer")));
        medicalRecord.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        medicalRecord.setIDCardNumber(cursor.getString(cursor.getColumnIndex("idcardnumber")));
        medicalRecord.setVer(cursor.getString(cursor.getColumnIndex("ver")));
        medicalRecord.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        medicalRecord.setOtherCaseCode(cursor.getString(cursor.getColumnIndex("othercasecode")));
        medicalRecord.setOtherCaseCodeType(cursor.getString(cursor.getColumnIndex("othercasecodetype")));
        medicalRecord.setOtherMemo(cursor.getString(cursor.getColumnIndex("othermemo")));
        medicalRecord.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
        medicalRecord.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        medicalRecord.setAge(cursor.getString(cursor.getColumnIndex("age")));
        medicalRecord.setIsShare(cursor.getString(cursor.getColumnIndex("isShare")));
        medicalRecord.setWxOpenId(cursor.getString(cursor.getColumnIndex("wxOpenId")));
        medicalRecord.setCreatetimetag(cursor.getString(cursor.getColumnIndex("createtimetag")));
        medicalRecord.setUpdatetimetag(cursor.getString(cursor.getColumnIndex("updatetimetag")));
        medicalRecord.setEncountertimetag(cursor.getString(cursor.getColumnIndex("encountertimetag")));
        medicalRecord.setTransferInfo(cursor.getString(cursor.getColumnIndex("TransferInfo")));
        medicalRecord.setDiagnosetag(DatabaseUtil.stringValue(cursor, "diagnosetag"));
        medicalRecord.setCreateTime(DatabaseUtil.stringValue(cursor, "createtime"));
        medicalRecord.setUpdateTime(DatabaseUtil.stringValue(cursor, "updatetime"));
        medicalRecord.setEncounterTime(DatabaseUtil.stringValue(cursor, "encountertime"));

        return medicalRecord;
    }

    /**
     * @param MedicalRecordUid
     * @return true if created by android
     */
    public boolean isCreatedByAndroid(String MedicalRecordUid) {
        // Returns true only when clientsource is non-blank and contains the lowercase text
        // "android"; the match is case-sensitive, so "Android" gives false. A missing row or a
        // failed query leaves clientsource null, which also gives false. The check runs after the
        // lock is released, since it needs only the local value.
        SQLiteDatabase database = null;
        String clientsource = null;
        Cursor cursor = null;

        synchronized (object) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT clientsource FROM medicalrecord where uid=?", new String[]{MedicalRecordUid});
                while (cursor.moveToNext()) {
                    clientsource = cursor.getString(cursor.getColumnIndex("clientsource"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        if (StringUtils.isNotBlank(clientsource) && clientsource.contains("android")) {
            return true;
        }
        return false;
    }

    /**
     * findAllVer 根据UID获取Ver
     *
     * @param MedicalRecordUids
     * @return HashMap<String, String>
     */

    public HashMap<String, String> findAllVer(List<MedicalRecordStatus> MedicalRecordUids) {
        // A null or empty input returns an empty map before the database is opened. Uids not found
        // in the table are simply absent from the result. Duplicate uids produce duplicate
        // placeholders but only one map entry.
        HashMap<String, String> uidVerMap = new HashMap<String, String>();
        if (MedicalRecordUids == null || MedicalRecordUids.size() == 0) {
            return uidVerMap;
        }
        String[] uidArgs = new String[MedicalRecordUids.size()];
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < MedicalRecordUids.size(); i++) {
            uidArgs[i] = MedicalRecordUids.get(i).getUid();
            // One "?," is appended per uid, and the trailing comma is trimmed below. For example,
            // three uids give "?,?,?".
            builder.append("?,");
        }

        String uidStr = builder.toString();
        if (uidStr.endsWith(",")) {
            uidStr = uidStr.substring(0, uidStr.length() - 1);
        }

        String sql = "SELECT ver,uid FROM medicalrecord where uid IN(" + uidStr + ")";

        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(sql, uidArgs);
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String ver = cursor.getString(cursor.getColumnIndex("ver"));
                    uidVerMap.put(uid, ver);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }

            // The map is returned from inside the lock. After a failure it holds whatever rows
            // were read before the exception.
            return uidVerMap;
        }
    }
}
