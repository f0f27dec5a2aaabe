/*
 * Stores and looks up rows of record_content_relation, each tying a medical record uid and a user
 * id to a window, container id, action, data uid and record uid. The class is a lazily created
 * singleton with its own helper, and every method holds the class-wide lock object while it opens
 * the database, runs one insert, query or delete, and closes the cursor and database in finally.
 * Query methods map each row into a new RecordContentRelation and return an empty list when
 * nothing matches but null when an exception is thrown, so callers must check for both.
 */
package com.seltetro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.util.DatabaseUtil;
import com.seltetro.db.model.RecordContentRelation;

import java.util.ArrayList;
import java.util.List;

public class RecordContentRelationDao {
	private static final Object object = new Object();
	/**
	 * Volatile for the double-checked creation in getInstance; the context of the first call
	 * builds the helper and later contexts are not used.
	 */
	private static volatile RecordContentRelationDao INSTANCE;
	private MedChartSqliteHelper medChartSqliteHelper;

	private RecordContentRelationDao(Context context) {
		super();
		this.medChartSqliteHelper = new MedChartSqliteHelper(context);
	}

	public static RecordContentRelationDao getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (RecordDao.class) {
				if (INSTANCE == null) {
					INSTANCE = new RecordContentRelationDao(context);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 保存RecordContentRelation
	 */
	public void saveRecordContentRelationship(RecordContentRelation recordContentRelation) {
		synchronized (object) {
			// The database is opened outside the try, so a failure here escapes to the caller
			// instead of being printed; the lock is still released as the exception leaves the
			// synchronized block.
			SQLiteDatabase database = this.medChartSqliteHelper.getWritableDatabase();
			try {
				database.insert("record_content_relation", null,
						recordContentRelation.asContentValues());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(database);
			}
		}
	}

	/**
	 * 根据medicalRecordUid取所有的RecordContentRelation
	 */
	public List<RecordContentRelation> getRelationByMedicalRecordUid(String medicalRecordUid) {
		synchronized (object) {
			Cursor cursor = null;
			SQLiteDatabase database = this.medChartSqliteHelper.getReadableDatabase();
			try {
				// MedicalRecordUid and UserId are not selected, so the uid is copied from the
				// argument onto each result and the user id stays unset.
				cursor = database.query("record_content_relation",
						new String[] { "Window", "ContainerId", "Action", "DataUid", "RecordUid" },
						"medicalRecordUid=?",
						new String[] { medicalRecordUid }, null, null, null);
				List<RecordContentRelation> relationship = new ArrayList<RecordContentRelation>();
				while (cursor.moveToNext()) {
					RecordContentRelation re = new RecordContentRelation();
					re.setMedicalRecordUid(medicalRecordUid);
					re.setAction(DatabaseUtil.intValue(cursor, "Action"));
					re.setContainerId(DatabaseUtil.intValue(cursor, "ContainerId"));
					re.setWindow(DatabaseUtil.stringValue(cursor, "Window"));
					re.setDataUid(DatabaseUtil.stringValue(cursor, "DataUid"));
					re.setRecordUid(DatabaseUtil.stringValue(cursor, "RecordUid"));
					relationship.add(re);
				}
				return relationship;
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
 * 查某个用户下的所有病历的UID（去重）
 */
	public List<String> loadMedicalRecordUidList(String userId) {
		synchronized (object) {
			Cursor cursor = null;
			SQLiteDatabase database = this.medChartSqliteHelper.getReadableDatabase();
			try {
				List<String> result = new ArrayList<String>();
				// The distinct keyword inside the column expression makes each uid come back once:
				// for rows holding A, A and B the result holds A and B once each, in no fixed
				// order since no ordering is requested.
				cursor = database.query("record_content_relation",
						new String[] { "distinct MedicalRecordUid" },
						"UserId=?",
						new String[] { userId }, "", "", "");
				while (cursor.moveToNext()) {
					result.add(DatabaseUtil.stringValue(cursor,
							"MedicalRecordUid"));
				}
				return result;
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
	 * 查某个用户下所有的RecordContentRelation
	 */
	public List<RecordContentRelation> findAll(String userid) {
		synchronized (object) {
			Cursor cursor = null;
			SQLiteDatabase database = this.medChartSqliteHelper.getReadableDatabase();
			try {
				List<RecordContentRelation> result = new ArrayList<RecordContentRelation>();
				// UserId is not selected; it is copied from the argument onto every relation built
				// below.
				cursor = database.query("record_content_relation",
						new String[] { "Action", "ContainerId", "MedicalRecordUid", "Window", "DataUid", "RecordUid" },
						"UserId=?",
						new String[] { userid }, "", "", "");
				while (cursor.moveToNext()) {
					RecordContentRelation relationship = new RecordContentRelation();
					relationship.setUserId(userid);
					relationship.setAction(DatabaseUtil.intValue(cursor,
							"Action"));
					relationship.setContainerId(DatabaseUtil.intValue(cursor,
							"ContainerId"));
					relationship.setMedicalRecordUid(DatabaseUtil.stringValue(
							cursor, "MedicalRecordUid"));
					relationship.setWindow(DatabaseUtil.stringValue(cursor,
							"Window"));
					relationship.setDataUid(DatabaseUtil.stringValue(cursor,
							"DataUid"));
					relationship.setRecordUid(DatabaseUtil.stringValue(cursor,
							"RecordUid"));
					result.add(relationship);
				}
				return result;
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
	 * 根据RecordUid删除RecordContentRelation
	 */
	public void deleteByRecordUid(String recordUid) {
		synchronized (object) {
			SQLiteDatabase database = null;
			try {
				database = this.medChartSqliteHelper.getWritableDatabase();
				// Removes every row with this RecordUid; zero matches is not an error, and
				// failures are only printed.
				database.delete("record_content_relation",
						"RecordUid=?",
						new String[] { recordUid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(database);
			}
		}
	}
}
