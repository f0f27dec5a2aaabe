/*
 * Opens the local SQLite file dossier.db at schema version 21 and keeps its tables in line with
 * that version through one shared helper instance. A new install gets every table in its latest
 * shape from the CREATE constants run by onCreate. An existing file is brought forward by
 * onUpgrade, which fills versionAndScripts with the SQL for each step and then has
 * execSQLForVersion run every step above the stored version in ascending order. Both paths must
 * end in the same schema: onCreate never replays the steps, so a column added by an ALTER step
 * must also appear in the matching CREATE constant.
 */
package com.welveza.followup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.PhoneInfoUtils;
import com.obleren.base.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DossierBaseHelper extends SQLiteOpenHelper {
    /**
     * Public table names. The template, relationship and push message CREATE strings below are
     * built from them through createTable.
     */
    public static final String TABLE_NAME_MEDICAL_RECORD = "medicalrecord";
    public static final String USER_TAMPLATEFIELDS = "user_templatefields";
    public static final String USER_TEMPLATEVALUES = "user_templatevalues";
    public static final String MEDICALRECORD_GROUP_RELATIONSHIP = "medicalrecord_group_relationship";
    public static String TABLE_PUSH_MESSAGE = "push_message";
    private static final String MEDICALRECORD_AFFIX = "medicalrecord_affix";
    private static final String MEDICALRECORD_DIAGNOSE = "medicalrecord_diagnose";
    private static final String MEDICALRECORD_GROUP = "medicalrecord_group";
    private static final String USER_TAG = "user_tag";
    private static final String CHART_TIMELINE = "chart_timeline";
    private static final String EVENT_ATTACH_R = "event_attach_r";
    private static final String USER_REMIND = "user_remind";
    private static final String BUDDYMESSAGE = "BuddyMessage";
    private static final String SHAREMESSAGE = "ShareMessage";
    private static final String FRIENDS = "Friends";
    private static final String USERPHONEBOOKSTORE = "UserPhonebookStore";
    private static final String LEAVEWORD = "leaveword";
    /**
     * The share and buddy group names from here down are used only by step 18, which drops those
     * tables; nothing in this class creates them.
     */
    private static final String SHAREINFO = "ShareInfo";
    private static final String BUDDYGROUP = "BuddyGroup";
    private static final String BUDDYGROUPMEMBER = "BuddyGroupMember";
    private static final String SHAREINFODETAIL = "ShareInfoDetail";
    private static final String SHAREGROUP = "ShareGroup";
    private static final String SHARECOMMENT = "ShareComment";
    private static final String SHAREINFOTAG = "ShareInfoTag";
    private static final String SHAREMEDICALRECORD = "share_medicalrecord";
    private static final String SHAREMEDICALRECORD_AFFIX = "share_medicalrecord_affix";
    private static final String SHAREMEDICALRECORD_DIAGNOSE = "share_medicalrecord_diagnose";
    private static final String SHARECHART_TIMELINE = "share_chart_timeline";
    private static final String SHARE_EVENT_ATTACH_R = "share_event_attach_r";
    /**
     * Latest medicalrecord shape for new installs. On older files the tag columns and groupid come
     * from step 2, idcardnumber from 6, wxOpenId from 7, QuanPin and JianPin from 8, TransferInfo
     * from 9 and isShare from 16. ALTER appends at the end, so column positions differ between the
     * two paths: step 2 puts groupid right after diagnosetag, but here it follows TransferInfo.
     * Columns must therefore be read by name.
     */
    private static final String CREATE_MEDICALRECORD = "CREATE TABLE IF NOT EXISTS medicalrecord (id integer primary key autoincrement, uid txt default null, userid txt default null, encountertime text default null, casecode text default null, casecodetype text default null, department text default null, patientname text default null, gender text default null, age text default null, ageunit text default null, birthday text default null, basicinformation text default null, contactpersonname text default null, cell text default null, patientoccupation text default null, introducer text default null, address text default null, email text default null, tel text default null, othermemo text default null, othercasecodetype text default null, othercasecode text default null, createtime text default null, updatetime text default null, img text default null, record text default null, ver text default null, status text default null, uploadkey text default null, clientsource text default null, editstatus text default null, uploadstatus text default null,encountertimetag text default null, createtimetag text default null, updatetimetag text default null, patientnametag text default null, diagnosetag text default null,idcardnumber text default null,wxOpenId text default null,QuanPin text default null,JianPin text default null,TransferInfo text default null,groupid text default null,isShare text default null);";
    /**
     * The OCR text columns come from step 6, originaluid from step 15 and ocrtype from step 20.
     * Because ocrtype has a default of 0, rows that already existed when step 20 ran also read 0
     * rather than null.
     */
    private static final String CREATE_MEDICALRECORD_AFFIX = "CREATE TABLE IF NOT EXISTS medicalrecord_affix (id integer primary key autoincrement, uid txt default null, userid txt default null, medicalrecorduid text default null, filesize text default null, filetype text default null, filepath text default null, timetag text default null, filetitle text default null, filedescription text default null, filenumorder text default null, timelength text default null, resolutionsize text default null, createtime text default null, updatetime text default null, attachtag text default null, attachtype text default null, editstatus text default null, uploadstatus text default null, attachmentuploadstatus text default null, isocr  text default null, ocrstatus  text default null, ocrtype  INTEGER default 0, ocrreason text default null, ocrstatusreadtime text default null, status text default null,originaluid text default null);";
    private static final String CREATE_MEDICALRECORD_DIAGNOSE = "CREATE TABLE IF NOT EXISTS medicalrecord_diagnose (id integer primary key autoincrement, uid txt default null, userid txt default null, medicalrecorduid text default null, diagnose text default null, diagnosename text default null, createtime text default null, updatetime text default null, editstatus text default null, uploadstatus text default null, status text default null);";
    /**
     * Current group shape. isDefault reads 0 for new rows and for any rows that existed when step
     * 21 added the column.
     */
    private static final String CREATE_MEDICAL_RECORD_GROUP = "CREATE TABLE IF NOT EXISTS medicalrecord_group (id integer primary key autoincrement, uid txt default null, groupname varchar default null, userid text default null, createtime text default null, updatetime text default null, priority integer default null, isDefault  INTEGER default 0, uploadstatus text default null, status text default null,QuanPin text default null,JianPin text default null);";
    /**
     * Shape without QuanPin, JianPin and isDefault, used only by step 2, so the ADD COLUMN
     * statements in steps 12 and 21 do not hit existing columns.
     */
    private static final String CREATE_MEDICAL_RECORD_GROUP_OLD = "CREATE TABLE IF NOT EXISTS medicalrecord_group (id integer primary key autoincrement, uid txt default null, groupname varchar default null, userid text default null, createtime text default null, updatetime text default null, priority integer default null, uploadstatus text default null, status text default null);";
    /**
     * From here through leaveword, the same strings serve both paths. onCreate runs them, and
     * steps 2, 3, 4 and 7 run them too. IF NOT EXISTS lets a step pass over a table that is
     * already there instead of failing.
     */
    private static final String CREATE_USER_TAG = "CREATE TABLE IF NOT EXISTS user_tag (id integer primary key autoincrement, number txt default null , userid txt default null , tagname txt default null);";
    private static final String CREATE_CHART_TIMELINE = "CREATE TABLE IF NOT EXISTS chart_timeline (id integer primary key autoincrement, uid txt default null, medicalrecorduid text default null, eventcode text default null, actioncode text default null, itemtitle text default null, itemcontent text default null, itemtag text default null, itemtype text default null, itemnumorder text default null, itemdate text default null, creator text default null, createtime text default null, updatetime text default null, editstatus text default null, uploadstatus text default null, status text default null);";
    private static final String CREATE_EVENT_ATTACH_R = "CREATE TABLE IF NOT EXISTS event_attach_r (id integer primary key autoincrement, eventuid txt default null, medicalrecorduid text default null, attachuid text default null, status text default null);";
    private static final String CREATE_USER_REMIND = "CREATE TABLE IF NOT EXISTS user_remind (id integer primary key autoincrement, uid txt default null, userid text default null, reminditemid text default null, remindcontent text default null, reminddatetime text default null, remindtimes integer default null, remindinterval text default null, createdate text default null, uploadstatus text default null, status text default null);";
    private static final String CREATE_BUDDYMESSAGE = "CREATE TABLE IF NOT EXISTS BuddyMessage (id integer primary key autoincrement, MyId txt default null, BuddyMessageUID text default null, ActiveUserID text default null, PassiveUserID text default null, Message text default null, MessageType text default null, ReadTime text default null, ServerCreateTime text default null, ServerUpdateTime text default null, ServerCreateTimestame text default null, ServerUpdateTimestame text default null, UploadStatus text default null, Status text default null);";
    private static final String CREATE_SHAREMESSAGE = "CREATE TABLE IF NOT EXISTS ShareMessage (id integer primary key autoincrement, MyId txt default null, ShareUID text default null, ActiveUserID text default null, CommentCount text default null, ImagePath text default null, MedicalRecordUID text default null, ShareMessageUID text default null, ServerCreateTime text default null, Status text default null);";
    private static final String CREATE_FRIENDS = "CREATE TABLE IF NOT EXISTS Friends (id integer primary key autoincrement, UserID text default null, MyID text default null, RemarkName text default null, Truename text default null, FriendMobile text default null, FriendPic text default null, FriendStatus text default null, University text default null, UniversitySpeciality text default null, Hospital text default null, Username text default null, MediacalSpeciality text default null, GroupUID text default null, BuddyMessageUID text default null, MessageType text default null, CreateTime text default null, UpdateTime text default null, Status text default null);";
    private static final String CREATE_USERPHONEBOOKSTORE = "CREATE TABLE IF NOT EXISTS UserPhonebookStore (id integer primary key autoincrement, MyID text default null, UserName text default null, Mobile text default null, Status text default null);";
    private static final String CREATE_LEAVEWORD = "CREATE TABLE IF NOT EXISTS leaveword (id integer primary key autoincrement, fromuser txt default null, fromusername txt default null, fromusertype text default null, createtime text default null, content text default null, status text default null, fromsource text default null, medicalrecorduid text default null, uploadstatus text default null, uid text default null);";
    /**
     * Column definition that step 17 adds to user_templatefields with ALTER; it is shared here so
     * a fresh table gets the same type and default.
     */
    private static final String DEFAULT_COLUMN_VALUE = "TemplateFieldFormat INTEGER default 0";

    /**
     * These CREATE strings are instance fields because they call the instance method createTable;
     * they are built when the helper is constructed. This is the fresh user_templatefields shape:
     * the step 11 shape plus the TemplateFieldFormat column from step 17.
     */
    final String CREATE_USER_TEMPLATE_FIELD = createTable(USER_TAMPLATEFIELDS, columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldUid TEXT ",
            "TemplateFieldName TEXT",
            "TemplateFieldParentId TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldSort INTEGER",
            "TemplateFieldUseableStatus INTEGER",
            "TemplateFieldContent TEXT",
            "UserId INTEGER",
            DEFAULT_COLUMN_VALUE));

    /**
     * Shape that step 11 creates on upgrade; step 17 later adds TemplateFieldFormat to it.
     */
    final String CREATE_USERTEMPLATE_FIELD_OLD = createTable(USER_TAMPLATEFIELDS, columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldUid TEXT ",
            "TemplateFieldName TEXT",
            "TemplateFieldParentId TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldSort INTEGER",
            "TemplateFieldUseableStatus INTEGER",
            "TemplateFieldContent TEXT",
            "UserId INTEGER"));
    /**
     * Fresh user_templatevalues shape. It holds the eight base columns, then TemplateFieldFormat
     * through UserId in the order step 17 adds them, then UploadStatus from step 19. An upgraded
     * table therefore ends with the same columns in the same order.
     */
    final String CREATE_USER_TEMPLATE_FIELD_VALUE = createTable(USER_TEMPLATEVALUES, columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldValue TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldId INTEGER",
            "TemplateFieldUid TEXT",
            "MedicalRecordUid TEXT", "ChartTimelineUid TEXT", "TemplateFieldFormat INTEGER default 0", "TemplateFieldName text", "TemplateFieldParentId INTEGER", "TemplateFieldSort INTEGER", "TemplateFieldStatus INTEGER", "UserId INTEGER", "UploadStatus Text"));

    /**
     * Eight-column shape created by step 11.
     */
    final String CREATE_USER_TEMPLATE_FIELD_VALUE_OLD = createTable(USER_TEMPLATEVALUES, columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldValue TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldId INTEGER",
            "TemplateFieldUid TEXT",
            "MedicalRecordUid TEXT", "ChartTimelineUid TEXT"));


    /**
     * Same eight columns, used by step 16 to recreate the table after the old one is renamed away.
     * The copy statement in step 16 lists exactly these columns, so both must change together.
     */
    final String CREATE_NEW_USER_TEMPLATE_FIELD_VALUE = createTable(USER_TEMPLATEVALUES, columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldValue TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldId INTEGER",
            "TemplateFieldUid TEXT",
            "MedicalRecordUid TEXT", "ChartTimelineUid TEXT"));

    /**
     * The whole column list is passed as one string, so the joiner returns it unchanged.
     * MedicalRecordUID, ChartGroupUID and UserID are NOT NULL, so an insert that leaves any of
     * them out fails. Created by onCreate and by step 12.
     */
    final String CREATE_MEDICALRECORD_GROUP_RELATIONSHIP = createTable(MEDICALRECORD_GROUP_RELATIONSHIP, columns("Id INTEGER PRIMARY KEY AUTOINCREMENT,MedicalRecordUID TEXT NOT NULL, ChartGroupUID TEXT NOT NULL, ParentGroupUID TEXT, UserID INTEGER NOT NULL"));

    /**
     * push_message table, created by onCreate and by step 13.
     */
    final String CREATE_PUSH_MESSAGE = createTable(TABLE_PUSH_MESSAGE, columns("Id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT DEFAULT NULL, Description TEXT DEFAULT NULL,MsgType TEXT DEFAULT NULL,Uid TEXT DEFAULT NULL,TabStatus TEXT DEFAULT NULL,MsgSubType TEXT DEFAULT NULL"));

    /**
     * ShareUid is the primary key, so each ShareUid has at most one draft row; inserting a second
     * row for the same ShareUid conflicts. Created by onCreate and by step 14.
     */
    final String CREATE_SHAREINFO_DRAFT = createTable("shareinfo_draft", columns("ShareUid TEXT PRIMARY KEY,MyId TEXT DEFAULT NULL,Draft TEXT DEFAULT NULL"));

    /**
     * Created by onCreate and by step 16.
     */
    final String CREATE_COOPERATION_RELATIONSHIP = createTable("cooperation_relationship", columns("Id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "MedicalRecordUid TEXT DEFAULT NULL,HolderUserId TEXT DEFAULT NULL,ShareUserId TEXT DEFAULT NULL,Status TEXT DEFAULT NULL,ServerCreateTime TEXT DEFAULT NULL,ServerUpdateTime TEXT DEFAULT NULL"));

    /**
     * For each values row, every column is filled by a scalar subquery on the fields row with the
     * same TemplateFieldUid; TemplateFieldStatus comes from TemplateFieldUseableStatus. The WHERE
     * clause compares the row's uid with a subquery that returns that same uid only when a
     * matching fields row exists. Otherwise it returns NULL, and the comparison is not true.
     * Example: a values row with uid "a" and a fields row with uid "a" gets that row's name, sort
     * and so on; a values row whose uid has no match, or is null, is left unchanged.
     */
    final String MIGRATION_FIELDS_FROM_TEMPLATE = "update user_templatevalues set  TemplateFieldFormat = (select " +
            "TemplateFieldFormat from user_templatefields where user_templatefields.TemplateFieldUid = user_templatevalues.TemplateFieldUid), " +
            "TemplateFieldName = (select TemplateFieldName from user_templatefields where user_templatefields.TemplateFieldUid = user_templatevalues.TemplateFieldUid), " +
            "TemplateFieldParentId = (select TemplateFieldParentId from user_templatefields where user_templatefields.TemplateFieldUid = user_templatevalues.TemplateFieldUid), " +
            "TemplateFieldSort = (select TemplateFieldSort from user_templatefields where user_templatefields.TemplateFieldUid = user_templatevalues.TemplateFieldUid), " +
            "TemplateFieldStatus = (select TemplateFieldUseableStatus from user_templatefields where user_templatefields.TemplateFieldUid = user_templatevalues.TemplateFieldUid), " +
            "UserId = (select UserId from user_templatefields where user_templatefields.TemplateFieldUid = user_templatevalues.TemplateFieldUid) " +
            "where user_templatevalues.TemplateFieldUid = (select TemplateFieldUid from user_templatefields where user_templatefields.TemplateFieldUid = user_templatevalues.TemplateFieldUid)";
    /**
     * Threshold compared with the number from getVersionCode() in onUpgrade. Below it, step 17
     * also runs MIGRATION_FIELDS_FROM_TEMPLATE.
     */
    private static final int TEMPLATE_FIELDS_MIGRATION_VERSION = 64;
    /**
     * Must equal the highest step key in onUpgrade. The loop stops at this value, so a step with a
     * higher key would never run.
     */
    private static final int DBVERSION = 21;
    /**
     * Shared instance handed out by getDossierBaseHelper.
     */
    private static DossierBaseHelper helper;
    private static String DB_NAME = "dossier.db";
    /**
     * Maps a target schema version to the statements that bring the file up to it. It is filled
     * anew in each onUpgrade call and read only by execSQLForVersion.
     */
    private SparseArray<List<String>> versionAndScripts;

    /**
     * Direct construction uses the given context and creates a helper separate from the shared
     * one.
     */
    public DossierBaseHelper(Context context) {
        super(context, DB_NAME, null, DBVERSION);
    }

    /**
     * 获得唯一实例
     */
    public static synchronized DossierBaseHelper getDossierBaseHelper(Context context) {
        // The method is synchronized, so concurrent first calls still create only one helper. The
        // context argument is ignored; the application instance from XSLApplicationLike is used
        // instead.
        if (helper == null) {
            helper = new DossierBaseHelper(XSLApplicationLike.getInstance());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Groups every CREATE so that a new file gets either all the tables or none of them.
            db.beginTransaction();
            db.execSQL(CREATE_MEDICALRECORD);
            db.execSQL(CREATE_MEDICALRECORD_AFFIX);
            db.execSQL(CREATE_MEDICALRECORD_DIAGNOSE);
            db.execSQL(CREATE_MEDICAL_RECORD_GROUP);
            db.execSQL(CREATE_USER_TAG);
            db.execSQL(CREATE_CHART_TIMELINE);
            db.execSQL(CREATE_EVENT_ATTACH_R);
            db.execSQL(CREATE_USER_REMIND);
            db.execSQL(CREATE_BUDDYMESSAGE);
            db.execSQL(CREATE_SHAREMESSAGE);
            db.execSQL(CREATE_FRIENDS);
            db.execSQL(CREATE_USERPHONEBOOKSTORE);
            db.execSQL(CREATE_LEAVEWORD);
            db.execSQL(CREATE_USER_TEMPLATE_FIELD);
            db.execSQL(CREATE_USER_TEMPLATE_FIELD_VALUE);
            db.execSQL(CREATE_MEDICALRECORD_GROUP_RELATIONSHIP);
            db.execSQL(CREATE_PUSH_MESSAGE);
            db.execSQL(CREATE_SHAREINFO_DRAFT);
            db.execSQL(CREATE_COOPERATION_RELATIONSHIP);
            db.execSQL(MIGRATION_FIELDS_FROM_TEMPLATE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not a statement failed; without the success mark it rolls back
            // instead of committing.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int currentVersion, int newVersion) {
        // Rebuilt on every upgrade because the content of step 17 depends on versionCode, which is
        // read at upgrade time.
        versionAndScripts = new SparseArray<>();
        int versionCode = PhoneInfoUtils.getInstance(XSLApplicationLike.getInstance()).getVersionCode();
        // Keys are the versions each list upgrades to, and keys 1, 5 and 10 have none. SparseArray
        // looks up by key, so the descending order of these puts does not affect which steps run.
        versionAndScripts.put(21, Arrays.asList(
                "ALTER TABLE medicalrecord_group ADD COLUMN isDefault  INTEGER default 0"
        ));
        versionAndScripts.put(20, Arrays.asList(
                "ALTER TABLE medicalrecord_affix ADD COLUMN ocrtype  INTEGER default 0"
        ));
        versionAndScripts.put(19, Arrays.asList(
                "ALTER TABLE user_templatevalues ADD COLUMN UploadStatus TEXT default null"
        ));
        // Step 18 drops the listed tables. IF EXISTS lets it pass over any table the file never
        // had.
        versionAndScripts.put(18, dropTables(Arrays.asList(
                SHAREINFO,
                SHAREINFODETAIL,
                SHAREGROUP,
                SHARECOMMENT,
                SHAREINFOTAG,
                BUDDYGROUP,
                BUDDYGROUPMEMBER,
                SHAREMEDICALRECORD,
                SHAREMEDICALRECORD_AFFIX,
                SHAREMEDICALRECORD_DIAGNOSE,
                SHARECHART_TIMELINE,
                SHARE_EVENT_ATTACH_R
        )));
        // Moves the old table aside so that the CREATE in step 16 builds a new table; if the old
        // name still existed, CREATE TABLE IF NOT EXISTS would do nothing.
        final String DROP_VALUE_TABLE = "ALTER TABLE user_templatevalues rename to temptable";
        // Below the threshold, step 17 also copies template metadata into the existing values rows
        // once the new columns exist. At or above it, the columns are added and left at their
        // defaults.
        if (versionCode < TEMPLATE_FIELDS_MIGRATION_VERSION) {
            // The copy is listed last because it writes to the columns added by the ALTERs before
            // it.
            versionAndScripts.put(17, Arrays.asList(
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldFormat INTEGER default 0",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldName text default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldParentId INTEGER default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldSort INTEGER default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldStatus INTEGER default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN UserId INTEGER default null",
                    "ALTER TABLE user_templatefields ADD COLUMN TemplateFieldFormat INTEGER default 0",
                    MIGRATION_FIELDS_FROM_TEMPLATE
            ));
        } else {
            versionAndScripts.put(17, Arrays.asList(
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldFormat INTEGER default 0",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldName text default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldParentId INTEGER default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldSort INTEGER default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN TemplateFieldStatus INTEGER default null",
                    "ALTER TABLE user_templatevalues ADD COLUMN UserId INTEGER default null",
                    "ALTER TABLE user_templatefields ADD COLUMN TemplateFieldFormat INTEGER default 0"
            ));
        }


        // SQLite table names are not case sensitive, so USER_TEMPLATEVALUES targets the recreated
        // user_templatevalues. Copying Id keeps each row's original id.
        final String COPY_VALUES_TO_NEW_TABLE = "insert into USER_TEMPLATEVALUES (Id,TemplateFieldValue,CreateTime,UpdateTime,TemplateFieldId,TemplateFieldUid,MedicalRecordUid,ChartTimelineUid) " +
                "select Id,TemplateFieldValue,CreateTime,UpdateTime,TemplateFieldId,TemplateFieldUid,MedicalRecordUid,ChartTimelineUid " +
                "from temptable";
        final String CREATE_COLUMN_ISSHARE = "ALTER TABLE medicalrecord ADD COLUMN isShare TEXT DEFAULT NULL";
        // The order is required: rename, recreate, copy, then drop temptable. Dropping before the
        // copy would lose every value row. The last two statements are unrelated additions that
        // belong to the same version.
        versionAndScripts.put(16, Arrays.asList(
                DROP_VALUE_TABLE,
                CREATE_NEW_USER_TEMPLATE_FIELD_VALUE,
                COPY_VALUES_TO_NEW_TABLE,
                "drop table if exists temptable",
                CREATE_COLUMN_ISSHARE,
                CREATE_COOPERATION_RELATIONSHIP
                )
        );

        // Adds originaluid to attachments.
        versionAndScripts.put(15, Arrays.asList(
                "ALTER TABLE medicalrecord_affix ADD COLUMN originaluid text default null"
        ));

        // Adds the share draft table.
        versionAndScripts.put(14, Arrays.asList(
                CREATE_SHAREINFO_DRAFT
        ));

        // Adds the push message table.
        versionAndScripts.put(13, Arrays.asList(
                CREATE_PUSH_MESSAGE
        ));
        // Adds the pinyin columns to groups and creates the group relationship table.
        versionAndScripts.put(12, Arrays.asList(
                "ALTER TABLE medicalrecord_group Add column QuanPin text default null",
                "ALTER TABLE medicalrecord_group Add column JianPin text default null",
                CREATE_MEDICALRECORD_GROUP_RELATIONSHIP
        ));
        // Creates both template tables in their old shapes.
        versionAndScripts.put(11, Arrays.asList(
                CREATE_USERTEMPLATE_FIELD_OLD,
                CREATE_USER_TEMPLATE_FIELD_VALUE_OLD
        ));
        // Adds TransferInfo to medicalrecord.
        versionAndScripts.put(9, Arrays.asList(
                "ALTER TABLE medicalrecord Add column  TransferInfo text default null"
        ));
        // Adds QuanPin and JianPin to medicalrecord.
        versionAndScripts.put(8, Arrays.asList(
                "ALTER TABLE medicalrecord Add column QuanPin text default null",
                "ALTER TABLE medicalrecord Add column JianPin text default null"
        ));
        // Adds wxOpenId and creates leaveword.
        versionAndScripts.put(7, Arrays.asList(
                "ALTER TABLE medicalrecord Add column wxOpenId text default null",
                CREATE_LEAVEWORD
        ));
        // Adds idcardnumber to medicalrecord and the four OCR text columns to attachments.
        versionAndScripts.put(6, Arrays.asList(
                "ALTER TABLE medicalrecord Add column  idcardnumber text default null",
                "ALTER TABLE medicalrecord_affix Add column  isocr text default null",
                "ALTER TABLE medicalrecord_affix Add column  ocrstatus text default null",
                "ALTER TABLE medicalrecord_affix Add column  ocrreason text default null",
                "ALTER TABLE medicalrecord_affix Add column  ocrstatusreadtime text default null"
        ));
        // Creates the message, friend and phonebook tables.
        versionAndScripts.put(4, Arrays.asList(
                CREATE_BUDDYMESSAGE,
                CREATE_SHAREMESSAGE,
                CREATE_FRIENDS,
                CREATE_USERPHONEBOOKSTORE));

        // Creates the remind, timeline and event attachment tables.
        versionAndScripts.put(3, Arrays.asList(
                CREATE_USER_REMIND,
                CREATE_CHART_TIMELINE,
                CREATE_EVENT_ATTACH_R));
        // Creates groups without the later columns, creates user_tag and adds the tag and groupid
        // columns to medicalrecord.
        versionAndScripts.put(2, Arrays.asList(
                CREATE_MEDICAL_RECORD_GROUP_OLD,
                CREATE_USER_TAG,
                "ALTER TABLE medicalrecord Add column  encountertimetag text default null",
                "ALTER TABLE medicalrecord Add column  createtimetag text default null",
                "ALTER TABLE medicalrecord Add column  updatetimetag text default null",
                "ALTER TABLE medicalrecord Add column  patientnametag text default null",
                "ALTER TABLE medicalrecord Add column  diagnosetag text default null",
                "ALTER TABLE medicalrecord Add column  groupid text default null"
        ));
        // Runs each step above the stored version in turn. Example: stored 15 and target 21 give i
        // from 15 to 20, so steps 16 through 21 run. From 9, step 10 has no entry and is skipped.
        // A throwing statement ends the loop, and the exception leaves onUpgrade.
        for (int i = currentVersion; i < newVersion; i++) {
            int version = i + 1;
            // The value printed as currentVersion is the step about to run, not the stored
            // version.
            System.out.println("currentVersion = " + version);
            System.out.println("newVersion = " + newVersion);
            execSQLForVersion(db, version);
        }
    }

    /**
     * Depends on versionAndScripts having been filled by onUpgrade in the same call.
     */
    private void execSQLForVersion(SQLiteDatabase db, int version) {
        int index = versionAndScripts.indexOfKey(version);
        // a negative index means no scripts are registered for this version
        if (index < 0) {
            return;
        }
        List<String> scripts = versionAndScripts.get(version);
        // Statements run in list order with no catch, so a failure stops the rest of this step and
        // all later steps.
        for (String script : scripts) {
            db.execSQL(script);
        }
    }

    /**
     * Wraps the varargs into a fixed-size list view for createTable.
     */
    private List<String> columns(String... columns) {
        return Arrays.asList(columns);
    }

    /**
     * Joins the column definitions with a comma and a space. Example: name "t" with "a TEXT" and
     * "b INTEGER" gives "CREATE TABLE IF NOT EXISTS t (a TEXT, b INTEGER)".
     */
    private String createTable(String name, List<String> columns) {
        return String.format("CREATE TABLE IF NOT EXISTS %s (%s)", name, Joiner.on(", ").join(columns));
    }

    /**
     * Builds one statement per name, in input order. Example: ["ShareInfo"] gives ["DROP TABLE IF
     * EXISTS ShareInfo"].
     */
    private ArrayList<String> dropTables(List<String> tables) {
        ArrayList<String> result = new ArrayList<>();
        for (String table : tables) {
            result.add(String.format("DROP TABLE IF EXISTS %s", table));
        }
        return result;
    }

}
