/*
 * Reads and writes attachment rows in the local SQLite table medicalrecord_affix, each row tied to
 * a medical record by medicalrecorduid. One lazily built instance owns one DossierBaseHelper, and
 * every method that opens the database holds the static lock, gets a writable database, runs bound
 * SQL, then closes the database and the helper in finally. Reads funnel through queryByCondition,
 * which turns rows into MedicalRecord_Affix objects with getMedAffixsByCursor. Deletion is soft:
 * status '0' marks a removed row and most lookups filter on status '1'. Errors are printed or
 * tracked rather than thrown, so callers get empty lists, null or false instead of exceptions.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件表操作
 */

public class MedicalRecord_AffixDao {
    /**
     * The same helper is reused across calls even though every method closes it in finally; each
     * call asks it for a database again before touching the table.
     */
    private DossierBaseHelper dossierBaseHelper = null;
    /**
     * volatile so a thread that sees a non-null instance in the unlocked first check also sees it
     * fully constructed, which double-checked locking needs.
     */
    private static volatile MedicalRecord_AffixDao instance = null;
    /**
     * Static lock that serializes every database operation of this DAO; getInstance locks on the
     * class instead, so creating the instance never waits on a running query.
     */
    private static final Object lock = new Object();

    private MedicalRecord_AffixDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    /**
     * Double-checked locking: the outer null test skips the monitor once the instance exists, and
     * the inner test stops two threads that both passed the outer test from each building one.
     */
    public static MedicalRecord_AffixDao getInstance() {
        if (instance == null) {
            synchronized (MedicalRecord_AffixDao.class) {
                if (instance == null) {
                    // The context comes from XSLApplicationLike.getInstance() rather than from the
                    // caller, so callers need no Context to reach the DAO.
                    Context context = XSLApplicationLike.getInstance();
                    instance = new MedicalRecord_AffixDao(context);
                }
            }

        }
        return instance;
    }

    /**
     * Inserts one row after filling a missing userid. On a failing insert the exception is only
     * printed, so the caller gets no signal that nothing was written.
     */
    public void insertMedicalRecord_Affix(MedicalRecord_Affix medicalrecord_Affix) {

        synchronized (lock) {
            // Runs inside the lock, so a fallback lookup through MedicalRecordDao happens before
            // this DAO opens its own database.
            checkUserId(medicalrecord_Affix);
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                // The 26 column names, the 26 placeholders and the 26 values below are matched by
                // position; adding a column means changing all three, and the same list is
                // repeated in insertAffixs and fullUpdateAffix.
                String sql = "insert into medicalrecord_affix(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrtype,ocrreason,ocrstatusreadtime,status,originaluid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(sql, new Object[]{medicalrecord_Affix.getUid(),
                        medicalrecord_Affix.getUserid(),
                        medicalrecord_Affix.getMedicalrecorduid(),
                        medicalrecord_Affix.getFilesize(),
                        medicalrecord_Affix.getFiletype(),
                        medicalrecord_Affix.getFilepath(),
                        medicalrecord_Affix.getTimetag(),
                        medicalrecord_Affix.getFiletitle(),
                        medicalrecord_Affix.getFiledescription(),
                        medicalrecord_Affix.getFilenumorder(),
                        medicalrecord_Affix.getTimelength(),
                        medicalrecord_Affix.getResolutionsize(),
                        medicalrecord_Affix.getCreatetime(),
                        medicalrecord_Affix.getUpdatetime(),
                        medicalrecord_Affix.getAttachtag(),
                        medicalrecord_Affix.getAttachtype(),
                        medicalrecord_Affix.getEditstatus(),
                        medicalrecord_Affix.getUploadstatus(),
                        medicalrecord_Affix.getAttachmentuploadstatus(),
                        medicalrecord_Affix.getIsocr(),
                        medicalrecord_Affix.getOcrstatus(),
                        medicalrecord_Affix.getOcrType(),
                        medicalrecord_Affix.getOcrreason(),
                        medicalrecord_Affix.getOcrstatusreadtime(),
                        medicalrecord_Affix.getStatus(),
                        medicalrecord_Affix.getOriginalUid()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed before its helper, matching the order used by every other
                // method here.
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Userid fallback chain that changes the passed object: keep a non-blank userid, else take the
     * owner of the parent record via MedicalRecordDao.findUserId(medicalrecorduid), else the
     * current user. Example: userid "" whose parent record belongs to "u1" becomes "u1"; if that
     * lookup is also blank it becomes UserSystemUtil.getCurrentUserId().
     */
    private void checkUserId(MedicalRecord_Affix affix) {
        if (StringUtils.isBlank(affix.getUserid())) {
            affix.setUserid(MedicalRecordDao.getInstance().findUserId(affix.getMedicalrecorduid()));
        }
        if (StringUtils.isBlank(affix.getUserid())) {
            affix.setUserid(UserSystemUtil.getCurrentUserId());
        }
    }

    /**
     * Collects file paths for two groups joined by OR: every soft-deleted row (status '0') with no
     * user or time filter, or rows with attachmentuploadstatus '1' and filetype other than 'form'
     * whose parent record belongs to the current user and has updatetime below the time argument.
     * The time argument is compared directly with medicalrecord.updatetime, so it must use the
     * same representation.
     */
    public ArrayList<String> findAffixPathAfterTime(String time) {
        synchronized (lock) {
            ArrayList<String> files = new ArrayList<String>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT filepath FROM medicalrecord_affix WHERE status ='0' or " +
                        "(medicalrecorduid in (select uid  FROM medicalrecord where updatetime< ? and userid =? ) and " +
                        "attachmentuploadstatus ='1'  and filetype !='form' )", new String[]{time, UserSystemUtil.getCurrentUserId()});
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                    // An empty stored path is replaced by nofiles.txt under
                    // IOUtils.getExternalDirForRecord(), so each entry in the result names a file
                    // location.
                    if (filePath.equals("")) {
                        files.add(IOUtils.getExternalDirForRecord() + "/nofiles.txt");
                    } else {
                        files.add(cursor.getString(cursor.getColumnIndex("filepath")));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return files;
        }
    }

    /**
     * Maps every remaining row from the cursor's current position into a new object; the cursor
     * must expose all medicalrecord_affix columns (as SELECT * does) and stays open, since closing
     * it is the caller's job. eventUid is copied into chartTimelineUid on every row and is null
     * for the plain queries.
     */
    public ArrayList<MedicalRecord_Affix> getMedAffixsByCursor(Cursor cursor, String eventUid) {
        MedicalRecord_Affix medicalrecord_Affix;
        ArrayList<MedicalRecord_Affix> lists = new ArrayList<MedicalRecord_Affix>();
        while (cursor.moveToNext()) {

            medicalrecord_Affix = new MedicalRecord_Affix();
            medicalrecord_Affix.setChartTimelineUid(eventUid);
            medicalrecord_Affix.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            medicalrecord_Affix.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicalrecord_Affix.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            medicalrecord_Affix.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
            medicalrecord_Affix.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
            medicalrecord_Affix.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
            medicalrecord_Affix.setFiletype(cursor.getString(cursor.getColumnIndex("filetype")));
            String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
            // Same empty-path substitution as in findAffixPathAfterTime, so both paths hand out
            // the same placeholder file.
            if (filePath.equals("")) {
                medicalrecord_Affix.setFilepath(IOUtils.getExternalDirForRecord() + "/nofiles.txt");
            } else {
                medicalrecord_Affix.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
            }

            medicalrecord_Affix.setTimetag(cursor.getString(cursor.getColumnIndex("timetag")));
            medicalrecord_Affix.setFiletitle(cursor.getString(cursor.getColumnIndex("filetitle")));
            medicalrecord_Affix.setFiledescription(cursor.getString(cursor.getColumnIndex("filedescription")));
            medicalrecord_Affix.setFilenumorder(cursor.getString(cursor.getColumnIndex("filenumorder")));
            medicalrecord_Affix.setTimelength(cursor.getString(cursor.getColumnIndex("timelength")));
            medicalrecord_Affix.setResolutionsize(cursor.getString(cursor.getColumnIndex("resolutionsize")));
            medicalrecord_Affix.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
            medicalrecord_Affix.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
            medicalrecord_Affix.setAttachtag(cursor.getString(cursor.getColumnIndex("attachtag")));
            medicalrecord_Affix.setAttachtype(cursor.getString(cursor.getColumnIndex("attachtype")));
            medicalrecord_Affix.setEditstatus(cursor.getString(cursor.getColumnIndex("editstatus")));
            medicalrecord_Affix.setUploadstatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
            medicalrecord_Affix.setAttachmentuploadstatus(cursor.getString(cursor.getColumnIndex("attachmentuploadstatus")));
            medicalrecord_Affix.setOcrstatus(cursor.getString(cursor.getColumnIndex("ocrstatus")));
            // ocrtype is the only column here besides id that is read as an int; the rest are read
            // as strings.
            medicalrecord_Affix.setOcrType(cursor.getInt(cursor.getColumnIndex("ocrtype")));
            medicalrecord_Affix.setOcrreason(cursor.getString(cursor.getColumnIndex("ocrreason")));
            medicalrecord_Affix.setOcrstatusreadtime(cursor.getString(cursor.getColumnIndex("ocrstatusreadtime")));
            medicalrecord_Affix.setOriginalUid(cursor.getString(cursor.getColumnIndex("originaluid")));
            lists.add(medicalrecord_Affix);
        }
        return lists;

    }

    /**
     * Active attachments linked to one event and record through event_attach_r, where both the
     * link row and the attachment must have status '1'; 'text' attachments are left out and the
     * rest come back oldest first by createtime. eId is also passed as eventUid so each result
     * carries the event it was loaded for.
     */
    public ArrayList<MedicalRecord_Affix> findAllAffixInEa(String eId, String medicalrecorduid) {
        String sql = "SELECT * FROM medicalrecord_affix WHERE uid IN( SELECT attachuid FROM event_attach_r WHERE eventuid=? AND medicalrecorduid=? " +
                "AND status='1') AND status='1' and fileType !='text'  ORDER BY createtime ";
        return queryByCondition(sql, new String[]{eId, medicalrecorduid}, eId);
    }

    /**
     * Same join and ordering as findAllAffixInEa, but 'form' attachments are excluded along with
     * 'text'.
     */
    public ArrayList<MedicalRecord_Affix> findAllWithNoForm_in_Ea(String eId, String medicalrecorduid) {
        String sql = "SELECT * FROM medicalrecord_affix WHERE uid IN( SELECT attachuid FROM event_attach_r WHERE eventuid=? "
                + "AND medicalrecorduid= ? AND status='1') AND status='1' and fileType not in ('text' ,'form') ORDER BY createtime ";
        return queryByCondition(sql, new String[]{eId, medicalrecorduid}, eId);

    }

    /**
     * Same event join as the two queries above, but keeps only one fileType; SQLite treats == like
     * =. It opens the database itself instead of using queryByCondition, so a failure is printed
     * rather than tracked and the initial empty list is returned.
     */
    public List<MedicalRecord_Affix> findAttachmentsByType(String eventUid, String medicalrecorduid, String fileType) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<MedicalRecord_Affix> list = new ArrayList<MedicalRecord_Affix>();
            try {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT * FROM medicalrecord_affix WHERE uid IN( SELECT attachuid FROM event_attach_r "
                        + "WHERE eventuid=? AND medicalrecorduid=? AND status='1') AND status='1' and fileType ==?  ORDER BY createtime ";
                cursor = db.rawQuery(sql, new String[]{eventUid, medicalrecorduid, fileType});
                // The empty list created above is only replaced once mapping succeeds, so an error
                // during the query still leaves a non-null result.
                list = getMedAffixsByCursor(cursor, eventUid);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return list;
        }
    }

    /**
     * Returns the active row with this uid, or null when none is active; a soft-deleted row is not
     * found here (see findDeletedMedicalRecord_Affix). If several active rows share the uid, the
     * first one the cursor returns wins.
     */
    public MedicalRecord_Affix findMedicalRecord_Affix(String uidMa) {
        String sql = "SELECT * FROM medicalrecord_affix where status ='1' and uid=?";
        ArrayList<MedicalRecord_Affix> list = queryByCondition(sql, new String[]{uidMa}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The database id as text, or null when no active row has the uid.
     */
    public String findId(String uidMa) {
        MedicalRecord_Affix medicalrecord_Affix = findMedicalRecord_Affix(uidMa);
        return medicalrecord_Affix == null ? null : String.valueOf(medicalrecord_Affix.getId());
    }


    /**
     * Overwrites only 13 columns (tags, description, status fields, OCR fields, updatetime and
     * filepath) of the row whose uid equals uidMa; uid, userid, medicalrecorduid, file metadata
     * and createtime stay as stored. If no row matches, nothing changes and no error is raised.
     */
    public void updateMedicalRecord_Affix(MedicalRecord_Affix medicalrecord_Affix, String uidMa) {

        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update medicalrecord_affix set timetag=?,attachtype=?,attachtag=?,filedescription=?,uploadstatus=?,updatetime=?,status=?,isocr=?,ocrstatus=?,ocrtype=?,ocrreason=?,ocrstatusreadtime=?,filepath=? WHERE uid =?"
                        , new Object[]{
                                medicalrecord_Affix.getTimetag(),
                                medicalrecord_Affix.getAttachtype(),
                                medicalrecord_Affix.getAttachtag(),
                                medicalrecord_Affix.getFiledescription(),
                                medicalrecord_Affix.getUploadstatus(),
                                medicalrecord_Affix.getUpdatetime(),
                                medicalrecord_Affix.getStatus(),
                                medicalrecord_Affix.getIsocr(),
                                medicalrecord_Affix.getOcrstatus(),
                                medicalrecord_Affix.getOcrType(),
                                medicalrecord_Affix.getOcrreason(),
                                medicalrecord_Affix.getOcrstatusreadtime(),
                                medicalrecord_Affix.getFilepath(),
                                uidMa
                        });

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Changes only filepath, leaving updatetime and every status column as they were.
     */
    public void updateMedicalRecord_AffixFilePath(String filePath, String uidMa) {

        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update medicalrecord_affix set filepath=? WHERE uid =?"
                        , new Object[]{
                                filePath,
                                uidMa
                        });

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }


    /**
     * Soft delete: the row stays, with status '0', editstatus '12' and uploadstatus '0'. That
     * keeps it visible to findDeletedMedicalRecord_Affix, to the status '0' branch of
     * findAffixPathAfterTime and, through editstatus '12', to loadModifiedAttachments.
     */
    public void deleteMedicalRecord_Affix(String uidMa) {
        synchronized (lock) {

            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update medicalrecord_affix set status='0',editstatus='12',uploadstatus='0' WHERE uid = ?",
                        new Object[]{uidMa});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }


    /**
     * Sets attachmentuploadstatus for one attachment and stamps updatetime with
     * TimeUtil.gettimeYMDkkms() at call time.
     */
    public void updateAttachmentUploadStatus(String attachmentUploadStatus, String affixUid) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update medicalrecord_affix set attachmentuploadstatus=?, updatetime = ? WHERE uid = ?",
                        new Object[]{attachmentUploadStatus, TimeUtil.gettimeYMDkkms(), affixUid});

                db.execSQL("update medicalrecord_affix set attachmentuploadstatus=?, updatetime = ? WHERE uid = ?");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Like updateAttachmentUploadStatus, but also stores a new filepath in the same statement.
     */
    public void updateAttachmentUploadStatusAndFilePath(String attachmentUploadStatus, String uuid, String filePath) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update medicalrecord_affix set attachmentuploadstatus=?, updatetime = ?, filepath=? WHERE uid = ?",
                        new Object[]{attachmentUploadStatus, TimeUtil.gettimeYMDkkms(), filePath, uuid});

                db.execSQL("update medicalrecord_affix set attachmentuploadstatus=?, updatetime = ?, filepath=? WHERE uid = ?");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 判断病历是否存在附件未上传
     *
     * @param muid
     * @return 是否存在，true：存在
     */
    public boolean hasAttachmentUpload(String muid) {
        // True when any row of the record has attachmentuploadstatus '0', soft-deleted rows
        // included; false when none match or the query fails.
        synchronized (lock) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean result = false;
        try {
            db = dossierBaseHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT id FROM medicalrecord_affix where attachmentuploadstatus='0' and medicalrecorduid = ?",
                    new String[]{muid});
            // getCount steps through the whole result, so any count above zero is enough and the
            // row contents are never read.
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeCursorQuietly(cursor);
            DatabaseUtil.closeDatabaseQuietly(db);
            DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
        }
        return result;
        }
    }


    /**
     * Every row of the record, active and soft-deleted alike, with no ordering.
     */
    public ArrayList<MedicalRecord_Affix> loadAllAttachments(String muid) {
        String sql = "SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=?";
        return queryAttachments(sql, new String[]{muid});
    }

    /**
     * Rows of the record whose attachment file has attachmentuploadstatus 1 or 21 but whose row
     * still needs syncing: editstatus '12' (the soft-delete mark), a null editstatus, or
     * uploadstatus outside 1 and 21. Example: attachmentuploadstatus 1 with editstatus '12' is
     * returned; attachmentuploadstatus 1, editstatus '5' and uploadstatus 1 is not.
     */
    public ArrayList<MedicalRecord_Affix> loadModifiedAttachments(String muid) {
        String sql = "SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=?" +
                " AND attachmentuploadstatus in (1,21) AND (editstatus = '12' OR editstatus is null OR uploadstatus not in (1,21))";
        return queryAttachments(sql, new String[]{muid});
    }

    /**
     * Rows whose attachmentuploadstatus is outside 1 and 21; under SQL NOT IN rules a row with a
     * null attachmentuploadstatus does not match and is left out.
     */
    public ArrayList<MedicalRecord_Affix> loadUnUploadedAttachments(String muid) {
        String sql = "SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=?" +
                " AND attachmentuploadstatus not in (1,21) ";
        return queryAttachments(sql, new String[]{muid});
    }

    /**
     * Plain queries pass a null event uid, so the loaded objects carry no chartTimelineUid.
     */
    private ArrayList<MedicalRecord_Affix> queryAttachments(String sql, String[] condition) {
        return queryByCondition(sql, condition, null);
    }

    /**
     * Shared read path: under the lock it runs the query, maps every row and returns the list. On
     * any exception it reports the stack trace through MedChartDataAnalyzerHelper.trackPreUpload
     * with the tag "load_affix" and returns a new empty list, so it never returns null.
     */
    private ArrayList<MedicalRecord_Affix> queryByCondition(String sql, String[] condition, String eventUid) {

        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery(sql, condition);
                // The finally block runs only after mapping has read every row, so the cursor is
                // not closed under the mapper.
                return getMedAffixsByCursor(cursor, eventUid);
            } catch (Exception e) {
                MedChartDataAnalyzerHelper.trackPreUpload("load_affix", "", Log.getStackTraceString(e));
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return new ArrayList<MedicalRecord_Affix>();
        }
    }

    /**
     * Rewrites all 26 columns, uid included, of the row currently keyed by the uid argument, so it
     * can re-key a row. Example: ma.getUid() "new1" with uid "old1" leaves the row stored under
     * "new1", and later lookups by "old1" find nothing.
     */
    public void fullUpdateAffix(MedicalRecord_Affix ma, String uid) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update medicalrecord_affix set uid = ?,userid = ?,medicalrecorduid = ?,filesize = ?,filetype = ?,filepath = ?," +
                                "timetag = ?,filetitle = ?,filedescription = ?,filenumorder = ?,timelength = ?,resolutionsize = ?," +
                                "createtime = ?,updatetime = ?,attachtag = ?,attachtype = ?,editstatus = ?,uploadstatus = ?," +
                                "attachmentuploadstatus = ?,isocr = ?,ocrstatus = ?,ocrtype = ?,ocrreason = ?,ocrstatusreadtime = ?," +
                                "status = ?,originaluid = ? where uid = ?",
                        new Object[]{ma.getUid(), ma.getUserid(), ma.getMedicalrecorduid(), ma.getFilesize(),
                                ma.getFiletype(), ma.getFilepath(), ma.getTimetag(), ma.getFiletitle(), ma.getFiledescription(),
                                ma.getFilenumorder(), ma.getTimelength(), ma.getResolutionsize(), ma.getCreatetime(),
                                ma.getUpdatetime(), ma.getAttachtag(), ma.getAttachtype(), ma.getEditstatus(), ma.getUploadstatus(),
                                ma.getAttachmentuploadstatus(), ma.getIsocr(), ma.getOcrstatus(), ma.getOcrType(), ma.getOcrreason(),
                                ma.getOcrstatusreadtime(), ma.getStatus(), ma.getOriginalUid(), uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Finds a soft-deleted (status '0') row by uid, or null when there is none.
     */
    public MedicalRecord_Affix findDeletedMedicalRecord_Affix(String uid) {
        String sql = "SELECT * FROM medicalrecord_affix where status ='0' and uid=?";
        ArrayList<MedicalRecord_Affix> list = queryAttachments(sql, new String[]{uid});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Bulk change: every attachment row of the record, soft-deleted ones included, gets the same
     * uploadstatus and editstatus.
     */
    public void updateUploadStatus(String muid, String uploadstatus, String editstatus) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update medicalrecord_affix set uploadstatus= ? , editstatus = ? WHERE medicalrecorduid = ?",
                        new Object[]{uploadstatus, editstatus, muid});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Batch insert in one transaction; rows whose isDeleted() is true are skipped. Unlike
     * insertMedicalRecord_Affix it does not call checkUserId, so each affix must already carry its
     * userid. An empty list gives an empty transaction and no rows.
     */
    public void insertAffixs(ArrayList<MedicalRecord_Affix> affixes) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // The transaction makes the batch all or nothing: if one insert throws,
                // setTransactionSuccessful is never reached and endTransaction rolls back the
                // earlier inserts.
                db.beginTransaction();
                for (MedicalRecord_Affix affix : affixes) {
                    if (affix.isDeleted()) {
                        continue;
                    }
                    String sql = "insert into medicalrecord_affix(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag," +
                            "filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype," +
                            "editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrtype,ocrreason,ocrstatusreadtime," +
                            "status,originaluid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, new Object[]{
                            affix.getUid(),
                            affix.getUserid(),
                            affix.getMedicalrecorduid(),
                            affix.getFilesize(),
                            affix.getFiletype(),
                            affix.getFilepath(),
                            affix.getTimetag(),
                            affix.getFiletitle(),
                            affix.getFiledescription(),
                            affix.getFilenumorder(),
                            affix.getTimelength(),
                            affix.getResolutionsize(),
                            affix.getCreatetime(),
                            affix.getUpdatetime(),
                            affix.getAttachtag(),
                            affix.getAttachtype(),
                            affix.getEditstatus(),
                            affix.getUploadstatus(),
                            affix.getAttachmentuploadstatus(),
                            affix.getIsocr(),
                            affix.getOcrstatus(),
                            affix.getOcrType(),
                            affix.getOcrreason(),
                            affix.getOcrstatusreadtime(),
                            affix.getStatus(),
                            affix.getOriginalUid()});
                }
                // Marks the batch as committed; the commit itself happens in endTransaction in
                // finally.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Looks up the owner of whichever row stores exactly this filepath, whatever its status, using
     * the first row if several match. It falls back to the current user when no row matches or the
     * stored userid is empty; for example an unknown path returns
     * UserSystemUtil.getCurrentUserId().
     */
    public String findAffixByPath(String originalPath) {
        String userId;
        String sql = "SELECT * FROM medicalrecord_affix WHERE filepath=?";
        ArrayList<MedicalRecord_Affix> results = queryAttachments(sql, new String[]{originalPath});
        if (results.isEmpty()) {
            return UserSystemUtil.getCurrentUserId();
        }
        userId = results.get(0).getUserid();
        return TextUtils.isEmpty(userId) ? UserSystemUtil.getCurrentUserId() : userId;
    }
}
