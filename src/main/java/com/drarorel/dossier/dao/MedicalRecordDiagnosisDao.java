/*
 * Stores, reads and updates diagnosis rows of the medicalrecord_diagnose table, keyed by their own
 * uid and grouped by medicalrecorduid, through one lazily created shared instance. Each data
 * method holds the static lock object, opens a database from the shared DossierBaseHelper, runs
 * one statement or one batch, and in finally closes what it opened plus the helper, so no
 * connection stays open between calls. All reads go through getMedicalRecordDiagnosises, which
 * maps rows to MedicalRecordDiagnosis objects. deleteMedicalRecordDiagnose only sets status '0',
 * and the queries filtering on status '1' then leave such rows out.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.util.DatabaseUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;

/**
 * MedicalRecordDiagnosisDao 数据操作处理类
 */
public class MedicalRecordDiagnosisDao
{
	/**
	 * Lock shared by every read and write here, so statements from different threads run one at a
	 * time and one call's closing of the helper cannot happen while another call still uses a
	 * database from it.
	 */
	private static final Object object = new Object();
	/**
	 * Built on the first getInstance call and shared by all callers for the life of the process.
	 */
	private static MedicalRecordDiagnosisDao instance;
	/**
	 * Closed at the end of every method; the next getReadableDatabase or getWritableDatabase call
	 * reopens it.
	 */
	private DossierBaseHelper dossierBaseHelper;

	private MedicalRecordDiagnosisDao(final Context context)
	{
	    // Uses the application context, so the singleton does not keep a shorter-lived context
	    // reachable.
	    dossierBaseHelper = new DossierBaseHelper(context.getApplicationContext());

	}

	public static MedicalRecordDiagnosisDao getInstance()
	{
        if (instance == null)
        {
            synchronized (MedicalRecordDiagnosisDao.class)
            {
                // Second null check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null)
                {
                	// XSLApplicationLike.getInstance() must return a non-null Context by the first
                	// call, or the constructor throws.
                	instance = new MedicalRecordDiagnosisDao(XSLApplicationLike.getInstance());
                }
            }
        }
		return instance;
	}


	/**
     * 插入数据
     * @param medicalRecordDiagnosis
	 */
	public void insert(MedicalRecordDiagnosis medicalRecordDiagnosis)
	{
	    synchronized (object)
	    {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // id is left out of the column list, so its value comes from the table definition;
                // the ten bound values must stay in the same order as these columns.
                String sql = "insert into medicalrecord_diagnose(uid,userid,medicalrecorduid,diagnose,diagnosename,createtime,updatetime,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = {
                        medicalRecordDiagnosis.getUid(),
                        medicalRecordDiagnosis.getUserid(),
                        medicalRecordDiagnosis.getMedicalrecorduid(),
                        medicalRecordDiagnosis.getDiagnose(),
                        medicalRecordDiagnosis.getDiagnosename(),
                        medicalRecordDiagnosis.getCreatetime(),
                        medicalRecordDiagnosis.getUpdatetime(),
                        medicalRecordDiagnosis.getEditstatus(),
                        medicalRecordDiagnosis.getUploadstatus(),
                        medicalRecordDiagnosis.getStatus()};
                // A failure, such as a constraint violation, is only printed; the caller gets no
                // sign that the row was not written.
                database.execSQL(sql,bindArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }finally{
                // Both closes run even after a failure.
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
	}


	/**
     * 查询所有修改过的诊断
     * @param medicalRecordUid
     */
    public ArrayList<MedicalRecordDiagnosis> findModifiedDiagnoses(String medicalRecordUid)
    {
        // Has no status filter, so rows set to status '0' by deleteMedicalRecordDiagnose, which
        // also resets uploadstatus to '0', are still returned when their diagnose is non-empty.
        String sql = "SELECT * FROM medicalrecord_diagnose where medicalrecorduid=? and diagnose != '' and uploadstatus not in (1,21)";
        // For a null uid, String.valueOf binds the text "null" instead of throwing, so the query
        // matches no row unless a record uid is literally that text.
        String params[] = { String.valueOf(medicalRecordUid) };
        return getMedicalRecordDiagnosises(sql,params);
    }

    /**
     * Runs the query and maps every row into a new MedicalRecordDiagnosis, reading each column by
     * name, so any query passed in must select all eleven columns; returns an empty list when
     * nothing matches and null when the query or the mapping throws.
     */
    private ArrayList<MedicalRecordDiagnosis> getMedicalRecordDiagnosises(String sql, String[] selectionArgs)
    {
        synchronized (object)
        {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                ArrayList<MedicalRecordDiagnosis> diagnosises = new ArrayList<MedicalRecordDiagnosis>();
                database = dossierBaseHelper.getReadableDatabase();
                cursor = database.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext())
                {
                    MedicalRecordDiagnosis diagnosis = new MedicalRecordDiagnosis();
                    // id is read as an int here, while findId reads the same column as a String.
                    diagnosis.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    diagnosis.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    diagnosis.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
                    diagnosis.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
                    diagnosis.setDiagnose(cursor.getString(cursor.getColumnIndex("diagnose")));
                    diagnosis.setDiagnosename(cursor.getString(cursor.getColumnIndex("diagnosename")));
                    diagnosis.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                    diagnosis.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
                    diagnosis.setEditstatus(cursor.getString(cursor.getColumnIndex("editstatus")));
                    diagnosis.setUploadstatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
                    diagnosis.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    diagnosises.add(diagnosis);
                }
                // Returning inside try still runs the finally block, so the cursor, database and
                // helper are closed before the list reaches the caller.
                return diagnosises;
            } catch (Exception e)
            {
                // The stack trace is handed to MedChartDataAnalyzerHelper under the tag
                // load_diagnose instead of being printed, and the method then falls through to
                // return null.
                MedChartDataAnalyzerHelper.trackPreUpload("load_diagnose", "", Log.getStackTraceString(e));
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        // Callers of the three query methods must therefore handle null as well as an empty list.
        return null;

    }

    /**
     * 查询有效的诊断记录，按创建时间排序
     */
    public ArrayList<MedicalRecordDiagnosis> findMedicalRecordDiagnoses(String medicalRecordUid)
    {
        // status '1' excludes rows soft-deleted by deleteMedicalRecordDiagnose, and empty
        // diagnoses are dropped; rows come back in ascending createtime order.
        String sql = "SELECT * FROM medicalrecord_diagnose where status ='1' and diagnose!='' and medicalrecorduid= ? ORDER BY createtime";
        String params[] = { medicalRecordUid };
        return getMedicalRecordDiagnosises(sql,params);
    }

    public ArrayList<MedicalRecordDiagnosis> noUserfindMedicalRecord_Diagnose(String medicalRecordUid)
    {
        // Unlike findMedicalRecordDiagnoses this keeps rows with an empty diagnose and applies no
        // ORDER BY.
        String sql = "SELECT * FROM medicalrecord_diagnose where medicalrecorduid=? and status ='1'";
        String params[] = { medicalRecordUid };
        return getMedicalRecordDiagnosises(sql,params);
    }

    /**
     * Returns the id of the row with this uid as a String, or null when no row matches or the
     * query fails; if several rows share the uid, the loop leaves the id of the last one read.
     */
    public String findId(String uid)
    {
        synchronized (object)
        {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            String id = null;
            try
            {
                database = dossierBaseHelper.getReadableDatabase();
                cursor = database.rawQuery(
                        "SELECT id FROM medicalrecord_diagnose where uid= ?",
                        new String[] { uid });
                while (cursor.moveToNext())
                {
                    id = cursor.getString(cursor.getColumnIndex("id"));
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return id;
        }
    }


    /**
     * 更新诊断，置状态为修改未上传
     * @param diagnose
     * @param uid
     */
    public void updateDiagnose(String diagnose, String uid)
    {
        synchronized (object)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // Sets status back to 1 and uploadstatus and editstatus to 0, with updatetime from
                // TimeUtil.gettimeYMDkkms(), so a soft-deleted row becomes active again and, when
                // diagnose is non-empty, is returned by findModifiedDiagnoses.
                database.update("medicalrecord_diagnose", DatabaseUtil.getContentValues("diagnose", diagnose,
                        "uploadstatus", String.valueOf(0),"status",String.valueOf(1),"editstatus", String.valueOf(0),"updatetime",TimeUtil.gettimeYMDkkms()), "uid = ?",
                        new String[] { uid });
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 置状态为 已删除
     * @param uid
     */
    public void deleteMedicalRecordDiagnose(String uid){
        synchronized (object)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // Soft delete: the row stays in the table with status '0', and resetting
                // uploadstatus to '0' keeps it in findModifiedDiagnoses results.
                database.execSQL("update medicalrecord_diagnose set status='0', uploadstatus = '0', editstatus = '0',"
                        +"updatetime=? where uid=?", new Object[] { TimeUtil.gettimeYMDkkms(), uid });
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    /**
     * 修改数据
     * @param medicalRecordDiagnosis
     * @param uid
     */
    public void updateMedicalRecordDiagnosis(MedicalRecordDiagnosis medicalRecordDiagnosis,String uid)
    {
        synchronized (object)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // Only these four columns change; uploadstatus and editstatus keep their old
                // values, unlike updateDiagnose, and updatetime comes from the object rather than
                // the clock.
                database.update("medicalrecord_diagnose", DatabaseUtil.getContentValues(
                        "diagnose", medicalRecordDiagnosis.getDiagnose(),
                        "diagnosename", medicalRecordDiagnosis.getDiagnosename(),
                        "updatetime", medicalRecordDiagnosis.getUpdatetime(),
                        "status", medicalRecordDiagnosis.getStatus()),
                        "uid = ?", new String[] { uid });
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }


    /**
     * 更新上传状态
     * @param medicalRecordUid
     * @param uploadstatus
     */
	public void updateUploadStatus(String medicalRecordUid,String uploadstatus)
	{
	    synchronized (object)
	    {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // Changes every diagnosis row of the record at once, soft-deleted ones included.
                String sql = "update medicalrecord_diagnose set uploadstatus= ? WHERE medicalrecorduid = ?";
                String[] bindArgs = new String[]{uploadstatus,medicalRecordUid};
                database.execSQL(sql,bindArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }finally{
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
	}

    public void insertDiagnoses(ArrayList<MedicalRecordDiagnosis> diagnoses)
    {
        synchronized (object){
            // Opened outside the try, so a failure here is thrown to the caller and the finally
            // closes are not reached.
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            try
            {

                // One transaction makes the batch all-or-nothing: if any insert throws,
                // setTransactionSuccessful is skipped and the endTransaction in the catch rolls
                // back rows already inserted.
                database.beginTransaction();
                for (MedicalRecordDiagnosis diagnosis : diagnoses){
                    // Items flagged deleted are not stored at all; an empty or fully deleted list
                    // commits an empty transaction.
                    if (diagnosis.isDeleted()){
                        continue;
                    }
                    String sql = "insert into medicalrecord_diagnose(uid,userid,medicalrecorduid,diagnose,diagnosename,createtime,updatetime,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?)";
                    Object[] bindArgs = {
                            diagnosis.getUid(),
                            diagnosis.getUserid(),
                            diagnosis.getMedicalrecorduid(),
                            diagnosis.getDiagnose(),
                            diagnosis.getDiagnosename(),
                            diagnosis.getCreatetime(),
                            diagnosis.getUpdatetime(),
                            diagnosis.getEditstatus(),
                            diagnosis.getUploadstatus(),
                            diagnosis.getStatus()};
                    database.execSQL(sql,bindArgs);
                }
                database.setTransactionSuccessful();
                // After this call inTransaction is false, so the catch ends the transaction only
                // when a failure came before this point.
                database.endTransaction();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (database.inTransaction())
                {
                    database.endTransaction();
                }
            }finally{
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }


    }



}
