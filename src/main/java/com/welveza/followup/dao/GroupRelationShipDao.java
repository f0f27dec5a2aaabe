/*
 * Reads and deletes rows of the medicalrecord_group_relationship table, which links chart group
 * UIDs to medical record UIDs, in the database opened through DossierBaseHelper. One lazily
 * created instance shares a single helper. Every method locks on that helper, opens the database,
 * runs its queries and closes the cursor, database and helper in finally, so calls run one at a
 * time and each reopens the database. On an exception the stack trace is printed and the method
 * returns what it built so far.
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

import java.util.ArrayList;
import java.util.List;

public class GroupRelationShipDao {
	private DossierBaseHelper dossierBaseHelper;
	private static GroupRelationShipDao instance = null;
	private static String TABLE_NAME = "medicalrecord_group_relationship";

	private GroupRelationShipDao(Context context) {
		super();
		this.dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
	}

	public static GroupRelationShipDao getInstance() {
		if (null == instance) {
			synchronized (GroupRelationShipDao.class) {
				if (null == instance) {
					// Built from the object that XSLApplicationLike.getInstance() returns as its
					// Context, so callers pass none.
					instance = new GroupRelationShipDao(XSLApplicationLike.getInstance());
				}
			}
		}
		return instance;
	}

	/**
	 *
	 * @param responsedata 子组的集合
	 */
	public ArrayList<Integer> getMedicalRecordCounts(ArrayList<MedicalRecord_Group> responsedata) {
		synchronized (dossierBaseHelper) {
			// Holds one entry per input group, in input order; if a query throws partway, the list
			// ends up shorter than the input.
			ArrayList<Integer> counts = new ArrayList<>();
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = dossierBaseHelper.getReadableDatabase();

				db.beginTransaction();

				for (int i = 0, size = responsedata.size(); i < size; i++) {
					DatabaseUtil.closeCursorQuietly(cursor);
					// Closing the previous cursor first keeps only one open, and finally closes
					// the last. The distinct query means a group linked twice to record A and once
					// to B counts 2.
					cursor =
							db.query(true, TABLE_NAME, new String[] { "MedicalRecordUID" }, "UserID = ? and ChartGroupUID = ?", new String[] {
									  UserSystemUtil.getCurrentUserId(),responsedata.get(i).getUid() }, null,
									null, null, null);
					counts.add(cursor.getCount());
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				// The transaction is ended only if it was begun, since getReadableDatabase can
				// throw before beginTransaction runs.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return counts;
		}
	}

	public List<List<String>> getMediaRecordIdByTags(ArrayList<MedicalRecord_Group> subdata) {
		List<List<String>> resultlist = new ArrayList<>();
		// The current user id is read once, before the lock, and reused for every group.
		String userlid = UserSystemUtil.getCurrentUserId();
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;

			try {
				db = dossierBaseHelper.getReadableDatabase();

				for (int i = 0, size = subdata.size(); i < size; i++) {
					List<String> medicalrecordIds = new ArrayList<String>();
					Cursor cursor =
							db.query(true, TABLE_NAME, new String[] { "MedicalRecordUID" }, "UserID = ? and ChartGroupUID = ?", new String[] {
									userlid, subdata.get(i).getUid() }, null, null, null, null);
					while (cursor.moveToNext()) {
						medicalrecordIds.add(cursor.getString(cursor.getColumnIndex("MedicalRecordUID")));
					}
					// Each group adds a list, even an empty one, so index i of the result matches
					// subdata index i as long as no query fails.
					resultlist.add(medicalrecordIds);
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return resultlist;
		}
	}

	/**
	 * @param groupUid
	 */
	public int getMedicalRecordCount(String groupUid ) {
		synchronized (dossierBaseHelper) {
			int count = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = dossierBaseHelper.getReadableDatabase();

				// Counts distinct records with status '1' linked to the group; unlike the queries
				// above it has no UserID condition. Returns 0 if the query throws.
				cursor =
						db.rawQuery("select distinct uid from medicalrecord where  status='1' and  uid in (select MedicalRecordUID from " + TABLE_NAME
								+ " where ChartGroupUID = ? )", new String[] { groupUid });
				count = cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return count;
		}
	}

	public void deleteRelationshipByGroupUid(String groupUID) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Removes every link row for the group, whatever user it belongs to.
				db.delete(TABLE_NAME, "ChartGroupUID = ?", new String[] { groupUID });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}

		}
	}

}
