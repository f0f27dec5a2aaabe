/*
 * Keeps the follow-up app's local data in one SQLite database, through a helper object created
 * once on first use: patients, chat messages, solutions, family contacts, group notifications,
 * resources and quick replies. onCreate builds the full current schema in one pass, while
 * onUpgrade replays numbered script lists from the stored version up to DB_VERSION. The data
 * methods each run inside a synchronized block on one shared lock, open a readable or writable
 * handle, and close the cursor and handle in finally. Most queries are scoped to
 * UserSystemUtil.getCurrentUserId(), read afresh on every call. Exceptions are printed and
 * swallowed, so writers just return and readers return whatever they had built, often an empty
 * list or a default object.
 */
package com.welveza.followup.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.FollowupChatMessageObj;
import com.welveza.followup.domain.FollowupChatMessageResult;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.FollowupPatientDetails;
import com.welveza.followup.domain.FollowupPatientScaleRecyclingInfo;
import com.welveza.followup.domain.FollowupUpdatePatient;
import com.welveza.followup.domain.PatientContact;
import com.welveza.followup.domain.QuickReplyItem;
import com.welveza.followup.domain.SolutionInfo;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.obleren.base.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends SQLiteOpenHelper so the platform calls onCreate on a fresh install and onUpgrade when
 * the stored schema version is below DB_VERSION; the constructor is private, so getInstance is the
 * only way to obtain the helper.
 */
public class FollowupDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "followup.db";

    /**
     * Must equal the highest key registered in onUpgrade's script map, currently 20. Raising it
     * without a matching entry runs nothing new for that step. Any column that a new script adds
     * must also go into onCreate, because fresh installs use onCreate instead of the scripts.
     */
    private static final int DB_VERSION = 20;

    private static final String TABLE_PATIENTS = "patients";

    private static final String TABLE_MESSAGES = "messages";

    private static final String TABLE_SOLUTIONS = "solutions";

    private static final String FAMILY_MEMBER = "family_member";

    private static final String GROUP_NOTIFICATION = "groupnotification";

    private static final String TABLE_RESOURCES = "resources";

    private static final String TABLE_SPEEDY_REPLY = "speedy_reply";

    /**
     * Monitor shared by every data method, so reads and writes on the single helper run one at a
     * time. A method that calls another, like loadPatientDetails calling loadFamilyList, re-enters
     * it freely because Java monitors are reentrant.
     */
    private static final Object object = new Object();

    /**
     * Builds the helper on first call from the application object, which serves as the Context,
     * then hands back the same instance. SQLiteOpenHelper opens the database file only when a data
     * method first asks for a handle.
     */
    public static FollowupDao getInstance() {
        if (instance == null) {
            instance = new FollowupDao(XSLApplicationLike.getInstance());
        }
        return instance;
    }

    /**
     * Kept for the life of the process once created; the helper holds no per-user state, since
     * each query reads the current user id when it runs.
     */
    private static FollowupDao instance;

    private FollowupDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Full current schema of all seven tables. A fresh install gets every column here directly
        // and onUpgrade does not run, so this list and the upgrade scripts have to describe the
        // same end state. In patients, Id is UNIQUE, the same rule the version 17 script adds as
        // an index.
        List<String> sql = Arrays.asList(
                createTable(
                        TABLE_PATIENTS,
                        columns(
                                "Id TEXT NOT NULL UNIQUE",
                                "PatientName TEXT",
                                "CreateTime TEXT",
                                "HeadImgURL TEXT",
                                "UserId TEXT",
                                "ValidateStatus TEXT",
                                "MedicalRecordUID TEXT",
                                "SolutionInfo TEXT",
                                "RecyclingInfo TEXT",
                                "RegisterType INT",
                                "PatientFormCount INT",
                                "OptionName TEXT",
                                "LastMessage TEXT",
                                "Clicked INT",
                                "NoReadMsgCount INT"
                        )
                ),
                createTable(
                        TABLE_MESSAGES,
                        columns(
                                "PatientId TEXT NOT NULL",
                                "HasSolution INT",
                                "MedicalRecordUid TEXT",
                                "CodeStatus TEXT",
                                "Reason TEXT",
                                "MemberCount INT",
                                "Id TEXT",
                                "CreateTime TEXT",
                                "FromSource TEXT",
                                "FromUser INT",
                                "FromUserName TEXT",
                                "FromUserType TEXT",
                                "HashId INT",
                                "Status TEXT",
                                "ToUser TEXT",
                                "ToUserName TEXT",
                                "ToUserType TEXT",
                                "WeChartMsgId INT",
                                "HeadUrl TEXT",
                                "UserId TEXT",
                                "Content TEXT",
                                "ContentType TEXT",
                                "IsImage INT",
                                "SolutionUid TEXT",
                                "BaseDateType TEXT",
                                "BaseDate TEXT"
                        )
                ),
                createTable(
                        TABLE_SOLUTIONS,
                        columns(
                                "UserId TEXT",
                                "Solutions TEXT",
                                "Items TEXT",
                                "Name TEXT",
                                "PatientsCount TEXT",
                                "Remark TEXT",
                                "SolutionUID TEXT",
                                "TemplateURL TEXT",
                                "SolutionType INT",
                                "IsDefault INT",
                                "BaseDateType TEXT",
                                "IsSelectDateType TEXT"
                        )
                ),
                createTable(
                        FAMILY_MEMBER,
                        columns(
                                "UserId TEXT NOT NULL",
                                "PatientId TEXT NOT NULL",
                                "PatientName TEXT",
                                "RelationShip TEXT",
                                "Mobile TEXT",
                                "HeadImgURL TEXT",
                                "ID INT"
                        )
                ),
                createTable(
                        GROUP_NOTIFICATION,
                        columns(
                                "UID TEXT NOT NULL",
                                "MyID INT NOT NULL",
                                "Patients TEXT NOT NULL",
                                "Content TEXT",
                                "CreateTime TEXT",
                                "SelectAll INT",
                                "TimeLength TEXT"
                        )
                ),
                createTable(
                        TABLE_RESOURCES,
                        columns(
                                "Id INT NOT NULL",
                                "ResourceName TEXT",
                                "Source TEXT",
                                "Link TEXT",
                                "Introduction TEXT",
                                "UseCondition INT",
                                "SolutionLibraryStatus INT",
                                "DiseaseName TEXT",
                                "UserId INT",   //制定资源列表的行为归属
                                "ResourceType INT"     //患教资源 与 方案资源的区分
                        )
                ),
                createTable(
                        TABLE_SPEEDY_REPLY,
                        columns(
                                "Id INT NOT NULL",
                                "UID TEXT",
                                "UserId TEXT",
                                "Content TEXT",
                                "CreateTime TEXT",
                                "OrderNum INT",
                                "Status INT",
                                "Title TEXT"
                        )
                )
        );
        // The statements run in one transaction: if any throws, setTransactionSuccessful is
        // skipped, endTransaction rolls back every table created so far, and the exception is only
        // printed.
        db.beginTransaction();
        try {
            for (String sqlStatement : sql) {
                db.execSQL(sqlStatement);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Wraps the column definitions as a fixed-size list for createTable; each entry is a complete
     * definition, with type and constraints, copied verbatim into the SQL.
     */
    private List<String> columns(String... args) {
        return Arrays.asList(args);
    }

    /**
     * Joins the definitions with comma-space inside parentheses. For example, createTable("t",
     * columns("A TEXT", "B INT")) gives CREATE TABLE IF NOT EXISTS t (A TEXT, B INT). IF NOT
     * EXISTS makes the upgrade scripts that reuse this harmless when the table already exists.
     */
    private String createTable(String tableName, List<String> fields) {
        return String.format("CREATE TABLE IF NOT EXISTS %s (%s)", tableName, Joiner.on(", ").join(fields));
    }

    /**
     * 数据库升级，基于原有版本的自增变动
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /**
         * 以下为各版本依次执行的脚本
         */
        String createSolutionTable = createTable(TABLE_SOLUTIONS,
                columns(
                        "UserId TEXT",
                        "Solutions TEXT"
                )
        );
        // These create statements carry only the columns a table had when it was introduced. Later
        // numbered scripts add the rest with ALTER TABLE, so the final column set is reached only
        // by running every step in order; for instance, HeadImgURL reaches family_member in
        // version 10.
        String createFamilyList = createTable(
                FAMILY_MEMBER,
                columns(
                        "UserId TEXT NOT NULL",
                        "PatientId TEXT NOT NULL",
                        "PatientName TEXT",
                        "RelationShip TEXT",
                        "Mobile TEXT"
                )
        );
        String createResourceTable = createTable(
                TABLE_RESOURCES,
                columns(
                        "Id INT NOT NULL",
                        "ResourceName TEXT",
                        "Source TEXT",
                        "Link TEXT",
                        "Introduction TEXT",
                        "UseCondition INT",
                        "SolutionLibraryStatus INT",
                        "DiseaseName TEXT",
                        "UserId INT",   //制定资源列表的行为归属
                        "ResourceType INT"     //患教资源 与 方案资源的区分
                )
        );
        String createGroupNotificationTable = createTable(
                GROUP_NOTIFICATION,
                columns(
                        "UID TEXT NOT NULL",
                        "MyID INT NOT NULL",
                        "Patients TEXT NOT NULL",
                        "Content TEXT",
                        "CreateTime TEXT",
                        "SelectAll INT",
                        "TimeLength TEXT"
                )
        );
        // The speedy_reply table is created in its full form in one step, version 14, and no later
        // script alters it.
        String createDBProposal = createTable(
                TABLE_SPEEDY_REPLY,
                columns(
                        "Id INT NOT NULL",
                        "UID TEXT",
                        "UserId TEXT",
                        "Content TEXT",
                        "CreateTime TEXT",
                        "OrderNum INT",
                        "Status INT",
                        "Title TEXT"
                )
        );

        // Rebuilt on every upgrade call. Each key is a target schema version, and its list holds
        // the statements that move the schema from the version before it. Keys run from 2 through
        // 20 with no gaps; a missing key would be skipped by execSQLForVersion.
        versionAndScripts = new SparseArray<>();
        //添加方案表
        versionAndScripts.put(2, Arrays.asList(
                "ALTER TABLE messages Add column SolutionUid text default null",
                "ALTER TABLE messages Add column BaseDateType text default null",
                "ALTER TABLE messages Add column BaseDate text default null",
                createSolutionTable
        ));

        versionAndScripts.put(3, Arrays.asList(
                "ALTER TABLE solutions Add column Items text default null",
                "ALTER TABLE solutions Add column Name text default null",
                "ALTER TABLE solutions Add column PatientsCount text default null",
                "ALTER TABLE solutions Add column Remark text default null",
                "ALTER TABLE solutions Add column SolutionUID text default null",
                "ALTER TABLE solutions Add column TemplateURL text default null"
        ));

        versionAndScripts.put(4, Arrays.asList(
                "ALTER TABLE patients Add column ValidateStatus text default null",
                createFamilyList
        ));

        // Versions 5 and 7 carry the same ALTER. On a database that already has SolutionType, the
        // second attempt fails inside SQLite, and execSQLForVersion prints the error and moves on,
        // leaving the schema as it was.
        versionAndScripts.put(5, Arrays.asList(
                "ALTER TABLE solutions Add column SolutionType text default null"
        ));

        versionAndScripts.put(6, Arrays.asList(
                "ALTER TABLE family_member Add column solutionInfo text default null"
        ));

        versionAndScripts.put(7, Arrays.asList(
                "ALTER TABLE solutions Add column SolutionType text default null"
        ));

        versionAndScripts.put(8, Arrays.asList(
                "ALTER TABLE patients Add column MedicalRecordUID text default null",
                createGroupNotificationTable

        ));

        versionAndScripts.put(9, Arrays.asList(
                createResourceTable
        ));

        versionAndScripts.put(10, Arrays.asList(
                "ALTER TABLE patients Add column SolutionInfo TEXT default null",
                "ALTER TABLE patients Add column RecyclingInfo TEXT default null",
                "ALTER TABLE patients Add column RegisterType INT default 0",
                "ALTER TABLE patients Add column PatientFormCount INT default 0",
                "ALTER TABLE family_member Add column HeadImgURL TEXT default null"

        ));
        versionAndScripts.put(11, Arrays.asList(
                "ALTER TABLE patients Add column CreateTime TEXT default null"
        ));

        versionAndScripts.put(12, Arrays.asList(
                "ALTER TABLE solutions Add column IsDefault INT default 0",
                "ALTER TABLE solutions Add column BaseDateType TEXT default null",
                "ALTER TABLE solutions Add column IsSelectDateType TEXT default null"
        ));

        versionAndScripts.put(13, Arrays.asList(
                "ALTER TABLE patients Add column OptionName TEXT default null"
        ));

        versionAndScripts.put(14, Arrays.asList(
                createDBProposal
        ));

        // Existing patient rows receive Clicked -1 here and, from version 16, NoReadMsgCount 0
        // through the column defaults, so old rows read the same as rows written without those
        // values.
        versionAndScripts.put(15, Arrays.asList(
                "ALTER TABLE patients Add column LastMessage TEXT default null",
                "ALTER TABLE patients Add column Clicked INT default -1"
        ));

        versionAndScripts.put(16, Arrays.asList(
                "ALTER TABLE patients Add column NoReadMsgCount INT default 0"
        ));

        // Creates the unique index on patients.Id that onCreate declares inline. If existing rows
        // already share an Id, CREATE UNIQUE INDEX fails, the error is printed, and the upgrade
        // continues without the index.
        versionAndScripts.put(17, Arrays.asList(
                "CREATE UNIQUE INDEX unique_index_uid ON patients (id)"
        ));

        versionAndScripts.put(18, Arrays.asList(
                "ALTER TABLE messages Add column ContentType TEXT default null "
        ));

        // Versions 19 and 20 each empty the messages table, so any upgrade that crosses either
        // step discards the locally stored chat messages. An upgrade from 18 runs the DELETE
        // twice, and the second run removes nothing.
        versionAndScripts.put(19, Arrays.asList(
                "DELETE FROM "+TABLE_MESSAGES
        ));

        versionAndScripts.put(20, Arrays.asList(
                "DELETE FROM "+TABLE_MESSAGES
        ));

        // Steps one version at a time, starting just above oldVersion. Upgrading from 15 to 20
        // runs the scripts for 16, 17, 18, 19 and 20 in that order, so each ALTER finds the
        // columns added before it.
        int currentVersion = oldVersion;

        while (currentVersion < newVersion) {
            currentVersion++;
            System.out.println("currentVersion = " + currentVersion);
            System.out.println("newVersion = " + newVersion);

            execSQLForVersion(db, currentVersion);
        }
    }

    /**
     * Filled only inside onUpgrade; execSQLForVersion reads it without a null check, so it may be
     * called only after onUpgrade has built the map.
     */
    private SparseArray<List<String>> versionAndScripts;

    /**
     * Looks up the scripts for one version and runs them in list order. indexOfKey is negative
     * when the key is absent, so a version with no entry, such as 1, runs nothing. Each statement
     * has its own try, so a failing statement does not stop the rest of that version or the later
     * versions.
     */
    private void execSQLForVersion(SQLiteDatabase db, int currentVersion) {
        boolean isContains = versionAndScripts.indexOfKey(currentVersion) >= 0;
        if (isContains) {
            List<String> sqlVersion = versionAndScripts.get(currentVersion);

            for (String sql : sqlVersion) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 患者保存方案
     */
    public void updatePatientSolutionInfo(String patientUid, SolutionInfo solutionInfo) {
        // Serializes solutionInfo to JSON text and overwrites it on the current user's row for
        // patientUid. The key is written in lower case but still targets the SolutionInfo column,
        // because SQLite column names are case-insensitive. If no row matches, update changes
        // nothing and no row is created.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                ContentValues values = new ContentValues();
                values.put("solutionInfo", JSON.toJSONString(solutionInfo));
                db.update(
                        TABLE_PATIENTS,
                        values,
                        "UserId=? AND Id=?",
                        new String[]{userId, patientUid}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 保存用户方案列表
     */
    public void insertFollowupSolutions(List<FollowupSolution> followupSolutions) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // All rows go in inside one transaction, so the list is committed together; each
                // row is stamped, through asContentValues, with the current user id that
                // loadFollowupSolutions filters on. A plain insert appends, so an existing row
                // with the same SolutionUID stays alongside the new one.
                db.beginTransaction();
                for (FollowupSolution followupSolution : followupSolutions) {
                    db.insert(TABLE_SOLUTIONS, null, followupSolution.asContentValues(userId));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 更新用户方案
     */
    public void updateFollowupSolution(FollowupSolution followupSolution) {
        // Matches on SolutionUID alone, with no UserId condition, so a row with that UID is
        // rewritten whichever user it was stored under. Every column that asContentValues(userId)
        // supplies is overwritten, and a UID with no stored row changes nothing.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                final String solutionUID = followupSolution.getSolutionUID();
                db.update(
                        TABLE_SOLUTIONS,
                        followupSolution.asContentValues(userId),
                        "SolutionUID=?",
                        new String[]{solutionUID}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 获取用户方案列表
     */
    public List<FollowupSolution> loadFollowupSolutions() {
        // Reads only the current user's solutions, using the ten-column projection below, and
        // passes the cursor to FollowupSolution.toList. The Solutions column is not read back. No
        // ORDER BY is given, so rows come back in SQLite's own order; on any exception the empty
        // list made first is returned.
        synchronized (object) {
            List<FollowupSolution> list = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                final String[] fields = {
                        "Name",
                        "SolutionUID",
                        "SolutionType",
                        "PatientsCount",
                        "Items",
                        "Remark",
                        "TemplateURL",
                        "IsDefault",
                        "BaseDateType",
                        "IsSelectDateType"
                };
                cursor = db.query(
                        TABLE_SOLUTIONS,
                        fields,
                        "UserId=?",
                        new String[]{UserSystemUtil.getCurrentUserId()},
                        null,
                        null,
                        null
                );
                list = FollowupSolution.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return list;
        }
    }

    /**
     * Deletes every solution row stamped with the current user id and leaves other users' rows;
     * following it with insertFollowupSolutions replaces the user's whole list.
     */
    public void clearFollowupSolutions() {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                db.delete(
                        TABLE_SOLUTIONS,
                        "UserId=?",
                        new String[]{userId}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * to remove the solution with the given SolutionUID
     */
    public void removeFollowupSolution(String solutionUid) {
        // Deletes by SolutionUID across all users, unlike clearFollowupSolutions and
        // getFollowupSolutionById, which also match UserId.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.delete(
                        TABLE_SOLUTIONS,
                        "SolutionUID=?",
                        new String[]{solutionUid}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 根据 SolutionUID 获取方案
     */
    public List<FollowupSolution> getFollowupSolutionById(String solutionUID) {
        // Returns a list rather than one object because nothing in the solutions table makes
        // SolutionUID unique. An unknown UID gives an empty list, and several stored copies all
        // come back.
        synchronized (object) {
            List<FollowupSolution> list = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                final String[] fields = {
                        "Name",
                        "SolutionUID",
                        "SolutionType",
                        "PatientsCount",
                        "Items",
                        "Remark",
                        "TemplateURL",
                        "IsDefault",
                        "BaseDateType",
                        "IsSelectDateType"
                };

                final String userId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(
                        TABLE_SOLUTIONS,
                        fields,
                        "UserId=? and SolutionUID=?",
                        new String[]{userId, solutionUID},
                        null,
                        null,
                        null
                );

                list = FollowupSolution.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return list;
        }
    }

    /**
     * 与患者表格是一一对应的关系，在患者表中有添加了方案的字段
     */
    public FollowupPatientDetails loadPatientDetails(String patientUid) {
        // Builds details in two reads. Contacts come first from loadFamilyList, which takes the
        // same lock and opens and closes its own handle before this method opens one. The
        // remaining fields come from the current user's patients row. RecyclingInfo and
        // SolutionInfo are stored as JSON text and parsed back with fastjson into their classes;
        // when no row matches, the result carries only the contacts and its defaults.
        synchronized (object) {
            FollowupPatientDetails details = new FollowupPatientDetails();
            details.setContacts(loadFamilyList(patientUid));
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                final String[] fields = {
                        "MedicalRecordUID",
                        "RecyclingInfo",
                        "RegisterType",
                        "PatientFormCount",
                        "SolutionInfo",
                        "ValidateStatus"
                };
                cursor = db.query(
                        TABLE_PATIENTS,
                        fields,
                        "UserId=? AND Id=?",
                        new String[]{userId, patientUid},
                        null,
                        null,
                        null
                );
                // Only the first matching row is read; patients.Id is declared UNIQUE, so at most
                // one row can match.
                if (cursor.moveToNext()) {
                    String medicalRecordUID = DatabaseUtil.stringValue(cursor, "MedicalRecordUID");
                    details.setMedicalRecordUID(medicalRecordUID);
                    int patientFormCount = DatabaseUtil.intValue(cursor, "PatientFormCount");
                    details.setPatientFormCount(patientFormCount);
                    int registerType = DatabaseUtil.intValue(cursor, "RegisterType");
                    details.setRegisterType(registerType);
                    String recyclingInfo = DatabaseUtil.stringValue(cursor, "RecyclingInfo");
                    FollowupPatientScaleRecyclingInfo followupPatientScaleRecyclingInfo = JSON.parseObject(recyclingInfo, FollowupPatientScaleRecyclingInfo.class);
                    details.setPatientScaleRecyclingInfo(followupPatientScaleRecyclingInfo);
                    String info = DatabaseUtil.stringValue(cursor, "SolutionInfo");
                    SolutionInfo solutionInfo = JSON.parseObject(info, SolutionInfo.class);
                    details.setSolutionInfo(solutionInfo);
                    String validateStatus = DatabaseUtil.stringValue(cursor, "ValidateStatus");
                    details.setValidateStatus(validateStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return details;
        }
    }

    /**
     * 获取成员列表
     */
    public List<PatientContact> loadFamilyList(String patientUid) {
        // Returns the contacts stored for this patient under the current user; rows saved under
        // another user id are not returned, even for the same patient id. A failure while querying
        // or converting yields the empty list made first.
        synchronized (object) {
            List<PatientContact> list = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                String[] familyMemberFiled = {
                        "ID",
                        "UserId",
                        "PatientId",
                        "PatientName",
                        "HeadImgURL",
                        "RelationShip",
                        "Mobile"
                };
                cursor = db.query(FAMILY_MEMBER,
                        familyMemberFiled,
                        "UserId=? AND PatientId=?",
                        new String[]{userId, patientUid}, null, null, null);
                list = PatientContact.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return list;
        }
    }

    /**
     * 更新 Patient Details
     * Update patient details
     */
    public void updatePatientDetails(FollowupPatientDetails details, String patientUid) {
        // Writes five detail fields onto the current user's patient row, JSON-encoding the two
        // object fields with fastjson, the form loadPatientDetails parses back. ValidateStatus and
        // contacts are not written here; contacts go through clearFamilyList and insertFamilyList.
        // Nothing is created when the patient row is absent.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                String[] clause = new String[]{userId, patientUid};
                ContentValues values = new ContentValues();
                values.put("SolutionInfo", JSON.toJSONString(details.getSolutionInfo()));
                values.put("RecyclingInfo", JSON.toJSONString(details.getPatientScaleRecyclingInfo()));
                values.put("RegisterType", details.getRegisterType());
                values.put("PatientFormCount", details.getPatientFormCount());
                values.put("MedicalRecordUID", details.getMedicalRecordUID());
                db.update(TABLE_PATIENTS, values, "UserId=? AND Id=?", clause);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 保存关系人
     */
    public void insertFamilyList(List<PatientContact> siblings, String patientUid) {
        // Inserts every contact in one transaction, each stamped with patientUid and the current
        // user id so that loadFamilyList's UserId and PatientId filter finds them. Existing rows
        // are not removed here; clearFamilyList is the method that removes them.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                db.beginTransaction();
                for (PatientContact patientContact : siblings) {
                    db.insert(FAMILY_MEMBER, null, patientContact.asContentValues(patientUid, userId));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * @参数1 当前用户
     * @参数2 需要清除的联系人
     * @参数3 其他患者名下无此联系人
     */
    public void clearFamilyList(String patientId) {
        // One delete removes two groups of the current user's contacts: those of patientId, and
        // those whose PatientId no longer appears among the user's patients. Example: with
        // patients P1 and P2 stored and contacts for P1, P2 and P3, clearFamilyList(P1) deletes
        // the P1 and P3 contacts and keeps P2's.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                String where = "UserId = ? and (PatientId = ? or PatientId not in (select Id from patients where UserId = ?))";
                String[] clause = new String[]{userId, patientId, userId};
                db.delete(FAMILY_MEMBER, where, clause);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }


    /**
     * 获取患教资源
     * 1 资源类型
     * 2 资源的查询语句，参照的是 资源表中 SolutionLibraryStatus 字段
     */
    public List<FollowupResource> loadFollowupResources(int resourceTypeId, int UseCondition) {
        // Filters on three columns: UserId, ResourceType equal to resourceTypeId, and
        // SolutionLibraryStatus equal to the second argument. Despite its name, that argument is
        // not compared with the UseCondition column. UserId is declared INT, so SQLite's integer
        // affinity converts the bound text id, for example "42" to 42, before comparing.
        synchronized (object) {
            List<FollowupResource> list = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                final String[] fields = {
                        "Id ",
                        "ResourceName",
                        "Source",
                        "Link",
                        "Introduction",
                        "UseCondition",
                        "SolutionLibraryStatus",
                        "DiseaseName",
                        "ResourceType"
                };
                cursor = db.query(
                        TABLE_RESOURCES,
                        fields,
                        "UserId=? AND ResourceType=? AND SolutionLibraryStatus=?",
                        new String[]{userId, String.valueOf(resourceTypeId), String.valueOf(UseCondition)},
                        null,
                        null,
                        null
                );
                list = FollowupResource.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return list;
        }
    }

    /**
     * 删除当前用户指定 ResourceType 与 SolutionLibraryStatus 的资源
     */
    public void removeFollowResourceByResourceType(int resourceTypeId, int useCondition) {
        // Uses the same three-column filter as loadFollowupResources, so a load and a remove with
        // the same arguments touch exactly the same rows; removing and then inserting refreshes
        // one group.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                db.delete(
                        TABLE_RESOURCES,
                        "UserId=? AND ResourceType=? AND SolutionLibraryStatus=?",
                        new String[]{userId, String.valueOf(resourceTypeId), String.valueOf(useCondition)}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 保存资源列表，冲突的记录忽略
     */
    public void insertFollowupResource(List<FollowupResource> followupResources) {
        // Inserts in one transaction with CONFLICT_IGNORE, so a row that breaks a constraint is
        // skipped and the loop goes on instead of aborting. In the table as created, the only
        // constraint is NOT NULL on Id. Unlike the other inserts, no user id is passed to
        // asContentValues here.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();

                db.beginTransaction();
                for (FollowupResource followupResource : followupResources) {
                    db.insertWithOnConflict(TABLE_RESOURCES, null, followupResource.asContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 从原始数据中移除 followupResource
     */
    public void removeFollowResourceById(int followupResourceId) {
        // Deletes the current user's resource rows with this Id. The int is bound as text and
        // matched against the INT column through integer affinity, and every row with that Id is
        // removed.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                db.delete(
                        TABLE_RESOURCES,
                        "UserId=? AND Id=?",
                        new String[]{userId, String.valueOf(followupResourceId)}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }


    /**
     * 搜索关键字
     * ResourceType 患教
     * SolutionLibraryStatus 在方案库中 - 1
     * ResourceName  DiseaseName
     */
    public List<FollowupResource> searchPatientEducation(String searchText) {
        synchronized (object) {
            List<FollowupResource> list = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            // searchText is wrapped in % on both sides, so "flu" matches any value containing flu,
            // and SQLite's LIKE ignores case for ASCII letters. A null searchText becomes the
            // pattern %null%.
            String sqlSearchText =  "%" + searchText + "%";
            try {
                db = getReadableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                final String[] fields = {
                        "Id ",
                        "ResourceName",
                        "Source",
                        "Link",
                        "Introduction",
                        "UseCondition",
                        "SolutionLibraryStatus",
                        "DiseaseName",
                        "ResourceType"
                };
                // The search is fixed to ResourceType 2 and SolutionLibraryStatus 1, which are the
                // same columns loadFollowupResources takes as arguments, and it matches either
                // ResourceName or DiseaseName.
                cursor = db.query(
                        TABLE_RESOURCES,
                        fields,
                        "UserId=? AND ResourceType=? AND SolutionLibraryStatus=? AND (ResourceName Like ? OR DiseaseName Like ?)",
                        new String[]{userId, String.valueOf(2), String.valueOf(1), sqlSearchText, sqlSearchText},
                        null,
                        null,
                        null
                );
                list = FollowupResource.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return list;
        }
    }


    //region Chat Message
    public List<FollowupChatMessageObj> loadImageMessages(List<String> medicalRecordUids) {
        // Runs one query per medical record uid and appends one FollowupChatMessageObj per uid, in
        // the order of medicalRecordUids. Each holds only rows whose ContentType is
        // native-picture, oldest CreateTime first. If a query throws midway, the list returned
        // holds the uids finished so far.
        synchronized (object) {
            List<FollowupChatMessageObj> messageObjList = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String[] fields = {
                        "PatientId",
                        "HasSolution",
                        "MedicalRecordUid",
                        "CodeStatus",
                        "Reason",
                        "MemberCount",
                        "Id",
                        "CreateTime",
                        "FromSource",
                        "FromUser",
                        "FromUserName",
                        "FromUserType",
                        "HashId",
                        "Status",
                        "ToUser",
                        "ToUserName",
                        "ToUserType",
                        "WeChartMsgId",
                        "HeadUrl",
                        "UserId",
                        "Content",
                        "ContentType",
                        "SolutionUid",
                        "BaseDateType",
                        "BaseDate",
                };
                for (String uid : medicalRecordUids) {
                    cursor = db.query(TABLE_MESSAGES,
                            fields,
                            "UserId=? AND MedicalRecordUid=? AND ContentType=?",
                            new String[]{UserSystemUtil.getCurrentUserId(), uid, "native-picture"},
                            null,
                            null,
                            "CreateTime ASC");
                    // Each cursor is closed right after conversion, so only one is open at a time;
                    // the close in finally covers a query or conversion that throws.
                    FollowupChatMessageObj messageResult = FollowupChatMessageResult.toList(cursor);
                    DatabaseUtil.closeCursorQuietly(cursor);

                    messageObjList.add(messageResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return messageObjList;
        }
    }

    /**
     * Same picture-only query, keyed by PatientId instead of MedicalRecordUid and returning a
     * single object; if the query fails, the empty FollowupChatMessageObj created first is
     * returned.
     */
    public FollowupChatMessageObj loadImageMessages(String patientId) {
        synchronized (object) {
            FollowupChatMessageObj chatMessageObj = new FollowupChatMessageObj();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String[] fields = {
                        "PatientId",
                        "HasSolution",
                        "MedicalRecordUid",
                        "CodeStatus",
                        "Reason",
                        "MemberCount",
                        "Id",
                        "CreateTime",
                        "FromSource",
                        "FromUser",
                        "FromUserName",
                        "FromUserType",
                        "HashId",
                        "Status",
                        "ToUser",
                        "ToUserName",
                        "ToUserType",
                        "WeChartMsgId",
                        "HeadUrl",
                        "UserId",
                        "Content",
                        "ContentType",
                        "SolutionUid",
                        "BaseDateType",
                        "BaseDate",
                };
                cursor = db.query(TABLE_MESSAGES,
                        fields,
                        "UserId=? AND PatientId=? AND ContentType=?",
                        new String[]{UserSystemUtil.getCurrentUserId(), patientId, "native-picture"},
                        null,
                        null,
                        "CreateTime ASC");
                chatMessageObj = FollowupChatMessageResult.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return chatMessageObj;
        }
    }

    /**
     * xx or yy
     */
    private String getQueryRecordUid(List<String> chatMessageByPatientUid) {
        String uid = "";
        for (String string : chatMessageByPatientUid) {
            //「第一个」之前不加 or
            uid = TextUtils.isEmpty(uid) ? "" : uid + " or ";
            uid = uid + string;
        }
        return uid;
    }

    /**
     * Loads every stored message of one patient for the current user, of all content types, into
     * one object through FollowupChatMessageResult.toList; a failure returns the empty object made
     * first.
     */
    public FollowupChatMessageObj loadMessagesByPatientId(String patientUid) {
        synchronized (object) {
            FollowupChatMessageObj chatMessageObj = new FollowupChatMessageObj();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String[] fields = {
                        "PatientId",
                        "HasSolution",
                        "MedicalRecordUid",
                        "CodeStatus",
                        "Reason",
                        "MemberCount",
                        "Id",
                        "CreateTime",
                        "FromSource",
                        "FromUser",
                        "FromUserName",
                        "FromUserType",
                        "HashId",
                        "Status",
                        "ToUser",
                        "ToUserName",
                        "ToUserType",
                        "WeChartMsgId",
                        "HeadUrl",
                        "UserId",
                        "Content",
                        "ContentType",
                        "SolutionUid",
                        "BaseDateType",
                        "BaseDate",
                };
                // Id is a TEXT column, so without the cast SQLite compares strings: Ids 9, 10 and
                // 100 would sort as 10, 100, 9, while cast to INTEGER they sort as 9, 10, 100.
                cursor = db.query(TABLE_MESSAGES,
                         fields,
                         "UserId=? AND PatientId=?",
                        new String[]{UserSystemUtil.getCurrentUserId(), patientUid},
                        null,
                        null,
                        "CAST(Id as INTEGER) ASC");                    //这个地方，必须要带着 "CAST", 不然无法正序排列


                chatMessageObj = FollowupChatMessageResult.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return chatMessageObj;
        }
    }



    /**
     * 更新患者的 CreateTime、MedicalRecordUID 与 HeadImgURL
     */
    public void updateFollowupPatient(FollowupUpdatePatient updatePatient) {
        // Updates the current user's row for getPatientGroupId. Id is written with the same value
        // it is matched on, so the key does not change. CreateTime, MedicalRecordUID and
        // HeadImgURL are put only when not blank, so an empty value from the caller keeps the
        // stored one rather than erasing it.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                String[] clause = new String[]{userId, updatePatient.getPatientGroupId()};
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("Id", updatePatient.getPatientGroupId());
                String updateTime = updatePatient.getUpdateTime();
                if (StringUtils.isNotBlank(updateTime)) {
                    values.put("CreateTime", updateTime);
                }
                String medicalRecord = updatePatient.getMedicalRecordUID();
                if (StringUtils.isNotBlank(medicalRecord)) {
                    values.put("MedicalRecordUID", medicalRecord);
                }
                String headImgUrl = updatePatient.getHeadImgUrl();
                if (StringUtils.isNotBlank(headImgUrl)) {
                    values.put("HeadImgURL", headImgUrl);
                }
                db.update(TABLE_PATIENTS, values, "UserId=? AND Id=?", clause);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 在 patients 表更新未读消息数目、最后一条消息与时间
     */
    public void updateNoReadMsgCountAndLastMessage(FollowupChatMessageResult chatResultMsg, int newMsgCount) {
        // NoReadMsgCount is always replaced with newMsgCount, zero included, while LastMessage and
        // CreateTime change only when the message supplies non-blank text. Example: a count of 3
        // with blank content sets the count to 3 and keeps the old last message. Writing the
        // message time into CreateTime moves the patient up in loadNormalPatients and
        // loadPatientsByRecordUIDs, which order by CreateTime desc.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                String[] clause = new String[]{userId, chatResultMsg.getPatientGroupId()};
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("NoReadMsgCount", newMsgCount);

                String message = chatResultMsg.getContent();
                if (StringUtils.isNotBlank(message)) {
                    values.put("LastMessage", message);
                }
                String updateTime = chatResultMsg.getCreateTime();
                if (StringUtils.isNotBlank(updateTime)) {
                    values.put("CreateTime", updateTime);
                }
                db.update(TABLE_PATIENTS, values, "UserId=? AND Id=?", clause);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 保存聊天消息
     */
    public void insertFollowupChatMessage(FollowupChatMessageObj followupChatMessageObj) {
        // Inserts each entry of getMessageBody as one messages row inside one transaction;
        // asContentValues also receives the enclosing object. The messages table declares no
        // unique constraint, so a message inserted twice is stored twice.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                for (FollowupChatMessageResult followupChatMessage : followupChatMessageObj.getMessageBody()) {
                    db.insert(TABLE_MESSAGES, null, followupChatMessage.asContentValues(followupChatMessageObj));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 删除消息
     */
    public void removeFollowupMessage(FollowupChatMessageObj followupChatMessageObj) {
        // Deletes each listed message by Id for the current user, one delete per message and
        // without a transaction, so an exception partway leaves the earlier deletes done and the
        // later ones not attempted.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                for (FollowupChatMessageResult messageResult : followupChatMessageObj.getMessageBody()) {
                    db.delete(
                            TABLE_MESSAGES,
                            "UserId=? AND Id=?",
                            new String[]{UserSystemUtil.getCurrentUserId(), messageResult.getId()}
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }
    //endregion

    //region Speedy Reply
    public void insertGroupNotification(FollowupGroupNotification group) {
        // Inserts one notification row from group.asContentValues; loadGroupNotifications finds it
        // later only if the row's MyID equals the current user id.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                db.insert(GROUP_NOTIFICATION, null, group.asContentValues());
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Returns the current user's quick replies, newest CreateTime first, using a fixed
     * eight-column projection; a failure returns an empty list.
     */
    public ArrayList<QuickReplyItem> loadAllSpeedyReply() {
        synchronized (object) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                String[] cursorField = {
                        "Id",
                        "UID",
                        "UserId",
                        "Content",
                        "Title",
                        "CreateTime",
                        "OrderNum",
                        "Status",
                };
                cursor = db.query(TABLE_SPEEDY_REPLY,
                        cursorField,
                        "UserId=?",
                        new String[]{userId},
                        null,
                        null,
                        "CreateTime desc");

                // The return expression is evaluated before finally closes the cursor, so
                // QuickReplyItem.toList has to copy the rows out rather than keep the cursor.
                return QuickReplyItem.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<>();
        }
    }

    public ArrayList<QuickReplyItem> searchSpeedyReplyByTitle(String searchText) {

        // The LIKE pattern is built before taking the lock because it touches no shared state;
        // "abc" becomes %abc%, which matches any title containing abc, ignoring case for ASCII.
        String sqlSearchText =  "%" + searchText + "%";

        synchronized (object) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                // SELECT * returns every speedy_reply column in table order, unlike the fixed
                // projection in loadAllSpeedyReply, and has no ORDER BY, so matches come back in
                // SQLite's own order; QuickReplyItem.toList receives both cursor shapes.
                cursor = db.rawQuery(
                        " SELECT * FROM " + TABLE_SPEEDY_REPLY + " where UserId = ? and Title like ? ",
                        new String[]{UserSystemUtil.getCurrentUserId(), sqlSearchText});
                return QuickReplyItem.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<>();
        }
    }

    /**
     * remove quick reply by id
     */
    public void removeQuickReplyById(int speedyReplyId) {
        // Deletes the current user's reply rows with this Id; Id is an INT column, and integer
        // affinity converts the bound string, so "7" matches 7.
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                db.delete(
                        TABLE_SPEEDY_REPLY,
                        "UserId = ? AND Id = ?",
                        new String[]{ userId, String.valueOf(speedyReplyId)}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Removes all quick replies stamped with the current user id and leaves other users' rows.
     */
    public void clearSpeedyReply() {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                db.delete(
                        TABLE_SPEEDY_REPLY,
                        "UserId=?",
                        new String[]{userId}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Inserts every reply in one transaction. The user id comes only from each item's
     * asContentValues, and loadAllSpeedyReply and searchSpeedyReplyByTitle show a row only when
     * that UserId equals the current user.
     */
    public void insertSpeedyReply(List<QuickReplyItem> quickReplyItems) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                for (QuickReplyItem item : quickReplyItems) {
                    db.insert(TABLE_SPEEDY_REPLY, null, item.asContentValues());
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }
    //endregion

    public List<FollowupGroupNotification> loadGroupNotifications() {
        // Filters on MyID, not UID, using the current user id; MyID is an INT column, so the text
        // id is converted before comparing. No ORDER BY is given, and a failure returns an empty
        // list.
        synchronized (object) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String[] groupFiled = {
                        "UID",
                        "MyID",
                        "Patients",
                        "Content",
                        "CreateTime",
                        "SelectAll",
                        "TimeLength"
                };
                cursor = db.query(
                        GROUP_NOTIFICATION,
                        groupFiled,
                        "MyID=?",
                        new String[]{UserSystemUtil.getCurrentUserId()},
                        null,
                        null,
                        null
                );
                List<FollowupGroupNotification> followupGroupNotifications = FollowupGroupNotification.toList(cursor);
                return followupGroupNotifications;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<>();
        }
    }

    /**
     * Deletes by the notification's UID across all users, since no MyID condition is added.
     */
    public void removeGroupNotification(String uid) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.delete(
                        GROUP_NOTIFICATION,
                        "UID=?",
                        new String[]{uid}
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    //region Patient List
    public FollowupPatient getPatientByPatientID(String patientID) {
        // Returns the current user's patient row with this Id, read through the same ten-column
        // projection that the other patient loaders use.
        synchronized (object) {
            FollowupPatient followupPatient = new FollowupPatient();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String[] groupProjection = {
                        "Id",
                        "PatientName",
                        "HeadImgURL",
                        "CreateTime",
                        "ValidateStatus",
                        "MedicalRecordUID",
                        "OptionName",
                        "LastMessage",
                        "Clicked",
                        "NoReadMsgCount"
                };
                cursor = db.query(
                        TABLE_PATIENTS,
                        groupProjection,
                        "UserId=? AND Id=?",
                        new String[]{UserSystemUtil.getCurrentUserId(), patientID},
                        null,
                        null,
                        null
                );
                List<FollowupPatient> followupPatients = FollowupPatient.toList(cursor);
                // When nothing matches, get(0) throws IndexOutOfBoundsException, which the catch
                // absorbs, so the blank FollowupPatient made first is returned rather than null.
                followupPatient = followupPatients.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return followupPatient;
        }
    }

    /**
     * Same lookup by MedicalRecordUID, which is not declared unique. With several matches, the
     * first row SQLite returns is used because no ORDER BY is given, and a miss returns the blank
     * object.
     */
    public FollowupPatient getPatientByRecordUID(String recordUID) {
        synchronized (object) {
            FollowupPatient followupPatient = new FollowupPatient();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String[] groupProjection = {
                        "Id",
                        "PatientName",
                        "HeadImgURL",
                        "CreateTime",
                        "ValidateStatus",
                        "MedicalRecordUID",
                        "OptionName",
                        "LastMessage",
                        "Clicked",
                        "NoReadMsgCount"
                };

                cursor = db.query(
                        TABLE_PATIENTS,
                        groupProjection,
                        "UserId=? AND MedicalRecordUID=?",
                        new String[]{UserSystemUtil.getCurrentUserId(), recordUID},
                        null,
                        null,
                        null
                );
                List<FollowupPatient> followupPatients = FollowupPatient.toList(cursor);
                followupPatient = followupPatients.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return followupPatient;
        }
    }

    /**
     * Deletes each listed id for the current user inside one transaction, so the batch commits
     * together; an empty list commits nothing. Contacts of removed patients stay until
     * clearFamilyList runs, which removes contacts whose PatientId has no patients row.
     */
    public void removeFollowupPatientsById(List<String> followupPatients) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                for (String id : followupPatients) {
                    db.delete(
                            TABLE_PATIENTS,
                            "UserId=? AND Id=?",
                            new String[]{UserSystemUtil.getCurrentUserId(), id}
                    );
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Counts the current user's patients that have a non-null MedicalRecordUID, the same filter
     * loadNormalPatients uses. queryNumEntries returns a long, which is cast to int.
     */
    public int getPatientsCount() {
        synchronized (object) {
            int count = 0;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                long id = DatabaseUtils.queryNumEntries(db, TABLE_PATIENTS, "UserId=? AND MedicalRecordUID is not null", new String[]{UserSystemUtil.getCurrentUserId()});
                count = (int) id;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return count;
        }
    }

    //region Tags

    /**
     * 返回每组 MedicalRecordUID 对应的 病例 个数
     */
    public ArrayList<Integer> getPatientsTagCounts(List<List<String>> itemsList) {
        // Produces one count per inner list, in the same order. An empty inner list adds 0 without
        // a query; a non-empty one is split into chunks of chunkSize, each chunk is counted with
        // queryNumEntries, and the chunk totals are summed. Example: 1000 uids become chunks of
        // 800 and 200, and if 650 and 150 rows match, 800 is added. An exception midway returns
        // only the counts added so far, so the result can be shorter than itemsList.
        ArrayList<Integer> countsArray = new ArrayList<>();

        synchronized (object) {
            SQLiteDatabase db = null;

            try {
                db = getReadableDatabase();
                String cUserId = UserSystemUtil.getCurrentUserId();
                int count = 0;
                for (List<String> items : itemsList) {
                    if (items.isEmpty()) {
                        countsArray.add(0);
                    } else {
                        // count restarts for each non-empty group, so chunk totals from one group
                        // never carry into the next.
                        count = 0;
                        List<List<String>> itemChunks = splitList(items, chunkSize);
                        for (List<String> list : itemChunks) {
                            int listSize = list.size();
                            // 第一个参数为当前用户，其余为 MedicalRecordUID
                            String[] args = new String[listSize + 1];
                            // args holds the user id at index 0 and the chunk's uids from index 1,
                            // in the order of the ? marks: UserId first, then the
                            // makePlaceholders(listSize) marks for the IN list. A uid repeated
                            // within one chunk still matches each row only once, because IN tests
                            // membership.
                            args[0] = String.valueOf(cUserId);
                            System.arraycopy(list.toArray(new String[listSize]), 0, args, 1, listSize);
                            long id = DatabaseUtils.queryNumEntries(
                                    db,
                                    TABLE_PATIENTS,
                                    " UserId=? " + "AND MedicalRecordUID in (" + DatabaseUtil.makePlaceholders(listSize) + ")",
                                    args
                            );

                            count = count + (int) id;
                        }
                        countsArray.add(count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
        return countsArray;
    }

    /**
     * Largest number of MedicalRecordUID values bound in one query; with the user id, each query
     * binds at most 801 arguments, below 999, the default SQLite host-parameter limit on older
     * builds.
     */
    private static final int chunkSize = 800;

    /**
     * Splits list into consecutive sublists of groupSize, the last taking the remainder. num is
     * the ceiling of length / groupSize: for 1700 items and 800, (1699 + 800) / 800 = 3, giving
     * ranges 0 to 800, 800 to 1600 and 1600 to 1700. Each piece is a subList view backed by list,
     * so the source must not be structurally changed while the pieces are in use. Null or empty
     * input gives an empty list; groupSize must be positive, since 0 throws ArithmeticException.
     */
    public static <T> List<List<T>> splitList(List<T> list, int groupSize) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }

        int length = list.size();
        int num = (length - 1 + groupSize) / groupSize;
        List<List<T>> newList = new ArrayList<List<T>>(num);
        for (int i = 0; i < num; i++) {
            int fromIndex = i * groupSize;
            int toIndex = (i + 1) * groupSize < length ? (i + 1) * groupSize : length;
            newList.add(list.subList(fromIndex, toIndex));
        }
        return newList;
    }

    /**
     * Fetches the current user's patients whose MedicalRecordUID is in recordUids, one query per
     * chunk of chunkSize, and appends each chunk's results. Each chunk is sorted by CreateTime
     * desc on its own, so with more than 800 uids the list is newest first within each chunk, not
     * across chunks. Null or empty input gives an empty list, and any exception discards the
     * partial results and returns an empty list.
     */
    public List<FollowupPatient> loadPatientsByRecordUIDs(ArrayList<String> recordUids) {
        synchronized (object) {
            List<FollowupPatient> patientList = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();

                String[] groupProjection = {
                        "Id",
                        "PatientName",
                        "HeadImgURL",
                        "CreateTime",
                        "ValidateStatus",
                        "MedicalRecordUID",
                        "OptionName",
                        "LastMessage",
                        "Clicked",
                        "NoReadMsgCount"
                };
                //数组太大，拆分成数组
                List<List<String>> tempList = splitList(recordUids, chunkSize);
                List<FollowupPatient> tempA = null;
                String[] temp = null;
                int size = 0;
                for (List<String> strings : tempList) {
                    size = strings.size();
                    if (size > 0) {
                        temp = strings.toArray(new String[strings.size()]);
                        // 第一个参数为当前用户，其余为 MedicalRecordUID
                        String[] args = new String[temp.length + 1];
                        args[0] = String.valueOf(userId);
                        System.arraycopy(temp, 0, args, 1, temp.length);
                        cursor = db.query(
                                TABLE_PATIENTS,
                                groupProjection,
                                " UserId=? " + "AND MedicalRecordUID in (" + DatabaseUtil.makePlaceholders(temp.length) + ")",
                                args,
                                null,
                                null,
                                "CreateTime desc"
                        );
                        tempA = FollowupPatient.toList(cursor);
                        patientList.addAll(tempA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                patientList = new ArrayList<>();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return patientList;
        }

    }

    /**
     * Lists the current user's patients that have a MedicalRecordUID, newest CreateTime first;
     * rows without one are left out here and from getPatientsCount.
     * updateNoReadMsgCountAndLastMessage also rewrites CreateTime, so recent chat activity moves a
     * patient up. A failure returns an empty list.
     */
    public List<FollowupPatient> loadNormalPatients() {
        synchronized (object) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                String[] groupProjection = {
                        "Id",
                        "PatientName",
                        "HeadImgURL",
                        "CreateTime",
                        "ValidateStatus",
                        "MedicalRecordUID",
                        "OptionName",
                        "LastMessage",
                        "Clicked",
                        "NoReadMsgCount"
                };
                cursor = db.query(
                        TABLE_PATIENTS,
                        groupProjection,
                        "UserId=? AND MedicalRecordUID is not null",
                        new String[]{userId},
                        null,
                        null,
                        "CreateTime desc"
                );

                return FollowupPatient.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<>();
        }
    }

//endregion
}
