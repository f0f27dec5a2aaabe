/*
 * Reads and writes rows of the patient_info table as a lazily created singleton with one helper.
 * Every method holds the class-wide lock object, opens the database from the helper, does one
 * query or change, and closes what it opened in a finally block, so calls from different threads
 * run one at a time. Failures are printed and turned into a null, zero or silent return instead of
 * being thrown.
 */
package com.seltetro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.util.DatabaseUtil;
import com.seltetro.patient.patientinfo.Patient;

public class PatientDetailInfoDao {
	private static final Object object = new Object();
	/**
	 * Volatile so the double-checked test in getInstance sees a fully built instance; only the
	 * context of the first call builds the helper, and later contexts are not used.
	 */
	private static volatile PatientDetailInfoDao INSTANCE;
	private MedChartSqliteHelper medChartSqliteHelper;

	private PatientDetailInfoDao(Context context) {
		super();
		this.medChartSqliteHelper = new MedChartSqliteHelper(context);
	}

	public static PatientDetailInfoDao getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (PatientDetailInfoDao.class) {
				if (INSTANCE == null) {
					INSTANCE = new PatientDetailInfoDao(context);
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * 根据Id查询patient
	 */
	public Patient loadPatient(int patientId) {
		synchronized (object) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try {
				database = this.medChartSqliteHelper.getReadableDatabase();
				cursor = database.query("patient_info", new String[] { "Id", "SerialNumber", "Name", "Age", "AgeUnit", "Followup", "Gender", "Telephone", "Tag", "FollowupMessageKey" }, "Id=?", new String[] { String.valueOf(patientId) }, null, null, null);
				// Returns null if the query or mapping throws; the cursor and database are closed
				// in either case.
				return Patient.from(cursor);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(database);
			}
		}
	}
	
	
	/**
	 * 插入
	 */
	public Patient insert(Patient patient) {
		synchronized (object) {
			SQLiteDatabase database = null;
			try {
				database = this.medChartSqliteHelper.getReadableDatabase();
				// Uses replace rather than insert, so a row that clashes on a unique key is
				// overwritten; the same patient object is returned unless an exception is thrown.
				database.replace("patient_info", null, patient.toContentValues());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				DatabaseUtil.closeDatabaseQuietly(database);
			}
			return patient;
		}
	}
	
	
	/**
	 * 查询有几条数据
	 */
	public int getCount() {
		synchronized (object) {
			SQLiteDatabase database = null;
			try {
				database = this.medChartSqliteHelper.getReadableDatabase();
				// The long count is narrowed to int; a failure also yields 0, which callers cannot
				// tell apart from an empty table.
				return (int) DatabaseUtils.queryNumEntries(database,
						"patient_info", "", null);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} finally {
				DatabaseUtil.closeDatabaseQuietly(database);
			}
		}
	}
	
	/**
	 * 删除全部
	 */
	public void clear() {
		synchronized (object) {
			SQLiteDatabase database = null;
			try {
				database = this.medChartSqliteHelper.getReadableDatabase();
				database.delete("patient_info", "", null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(database);
			}
		}

	}

}
