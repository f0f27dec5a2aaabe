/*
 * Holds app-wide constants: intent and bundle keys, broadcast action names, page sizes, on/off and
 * type flags, and Chinese text shown to users. The static final String and int fields are
 * compile-time constants, so their values are copied into callers when those compile. The few
 * non-final static fields can be reassigned anywhere at runtime and are shared across the process.
 */
package com.welveza.followup.utils;

/**
 * 存放一些常量数据 项目属性 和api时的常量
 */
public class ConstantData {

  //宽度高度在应用内默认按照4:3来确定
  public static int CONSTANT_THUMBNAIL_HEIGHT = 150;
  /**
   * Both thumbnail dimensions are non-final, so any code can change them. The 200x150 default is
   * 4:3, but nothing keeps the pair in that ratio after a change.
   */
  public static int CONSTANT_THUMBNAIL_WIDTH = 200;

  public static final String KEY_PATIENT                  = "patient";
  public static final String RN_BROADCAST_INTENT_FILTER = "react-event-filter";
  //用户系统类型 为0
  public static final String USER_SYSTEM = "0";

  public static final String COOPERATION_MEDICALRECORD_UPDATE = "cooperation_update";

  /**
   * UID, KEY_RECORD_UID and EXTRA_KEY_MEDICAL_RECORD_ID all hold "uid", so putting more than one
   * into the same Intent or Bundle makes the later value replace the earlier.
   */
  public static final String UID = "uid";
  public static final String KEY_RECORD_UID = "uid";
  public static final String EXTRA_KEY_MEDICAL_RECORD_ID = "uid";
  public static final String KEY_UIDS = "KEY_UIDS";
  public static final String FOLDER_ID = "folderID";
  public static final String RECORD_ID = "record_id";
  public static final String DATA_UID = "data_uid";

  public static final String PATIENTS_INFO = "patientsInfo";

  public static final String PATIENT_IMG = "patient_img";
  public static final String PATIENT_NAME = "patient_name";
  public static final String PHONE_NUM = "phone_num";
  public static final String PATIENT_ID = "patient_id";

  public static final String KEY_SOLUTION_INFO = "solutionInfo";

  public static final String SESSIONKEY = "sessionKey";

  /**
   * The marker is literal Chinese text in square brackets meaning duplicate.
   */
  public static final String RECORD_DUPLICATE_MARKER = "[重复]";
  public static final String KEY_MSGTYPE = "msgType";
  public static final String KEY_SET_DEFAULT_TAG = "setDefaultTag";


/**
 * PAGE_SIZE is an int kept apart from the string FOLLOWUP_GET_PATIENT_MESSAGE_PAGE_SIZE, so
 * changing one leaves the other at 20.
 */
public static final int PAGE_SIZE = 20;
public static final String LOGOUT_ACTION = "com.Aprocotforest.ACTION_LOGIN_OUT";

  /**
   * 随访相关参数
   */
  public static final String FOLLOWUP_LESS_CHAT = "less";
  public static final String FOLLOWUP_MORE_CHAT = "more";
  public static final String OFFICIAL_PATIENT_ID = "10000";
  public static final int LAST_VERSION_NOT_AVAILABLE = -1;
  public static final int FLAG_FOLLOW_UP = 1;
  public static final int FLAG_DISCOVERY = 2;
  public static final String XSL_STORE_APP_KEY = "YOUR_XSL_STORE_APP_KEY";


  public static String CONSTANTS_OF_APP_NAME = "appName";
  public static String CONSTANTS_OF_APP_CONFIG = "app_config";

  public static String FOLLOWUP_UNREAD_USER_TYPE_DOCTOR = "DOCTOR";
  public static String FOLLOWUP_UNREAD_USER_TYPE_PATIENT = "PATIENT";

  public static final String FOLLOWUP_GET_PATIENT_MESSAGE_PAGE_SIZE = "20";
  /**
   * These "0" values, like USER_SYSTEM and CONSTANTS_OF_DATA_STATUS_DELETE, are strings, so
   * comparisons need equals rather than numeric checks.
   */
  public static final String FOLLOWUP_GET_PATIENT_MESSAGE_ALL_NEW_MESSAGE = "0";
  public static final String FOLLOWUP_GET_PATIENT_MESSAGE_NO_LAST_MESSAGE = "0";
  /**
   * THEME_COLORS and KEY_THEME_COLORS share one value, so both name the same key wherever they are
   * used.
   */
  public static final String THEME_COLORS = "themeColors";
  public static final String KEY_THEME_COLORS = "themeColors";

  public static final String RN_BROADCAST_EMIT = "react-event-emit";
  public static final String LOGIN_REGISTER_ACTION = "xsl.usercenter.login.DONE";
  public static final String FOLLOW_UP_MESSAGE_COUNT = "FOLLOW_UP_MESSAGE_COUNT";

  public static final String EXTRA_FOLLOWUPMESSAGEKEY = "followupMessageKey";

  public static final String KEY_SAVE_FROM_FOLLOWUP = "SAVE_FROM_FOLLOWUP";
  public static final String KEY_IS_FROM_CHAT = "isFromChat";
  public static final String KEY_MESSAGES_DO_NOT_DISTURB = "messagesDoNotDisturb";
  public static final String KEY_RESOURCE = "resource";

  public static final String EXTRA_PATIENTID = "patientid";

  public static final String EXTRA_GROUP_ID = "groupId";

  public static final String EXTRA_KEY_EXTRA_STRING = "EXTRA_KEY_EXTRA_STRING";

  public static final String EXTRA_KEY_OPERATION_URL = "EXTRA_KEY_OPERATION_URL";
  public static final String EXTRA_KEY_IS_FOLLOWUP_SAVE_CONTENT = "isFollowupSaveContent";
  /**
   * 可见或不可见
   */
  public static final String VISIBLE = "可见";
  public static final String KEY_PROJECT_ID = "projectId";
  /**
   * VISIBLE and INVISIBLE are Chinese display strings, not android.view.View visibility ints, so
   * they cannot be passed to setVisibility.
   */
  public static final String INVISIBLE = "不可见";
  /**
   * 短信模板
   */
  public static final String SMS_TEMPLATE = "sms_template";
  public static final String IS_ACCEPT_CONSULT_HTML_TITLE="是否接受患者咨询？";
  /**
   * Share types are the strings "1" and "2", not ints.
   */
  public static final String SHARE_TYPE_NO_SAVE_PRIVACY = "1";
  public static final String SHARE_TYPE_SAVE_PRIVACY = "2";
  public static final String KEY_PUSH_MESSAGE_DEFAULT_SOLUTION = "ADD_PATIENT";

  public static final int MEDICAL_RECORD_LIMIT = 5;


  /**
   * ON_OFF_CLOSE and ON_OFF_OPEN are int 0 and 1, unlike the string flags elsewhere in this class.
   */
  public static final int ON_OFF_CLOSE = 0;
  public static final int ON_OFF_OPEN = 1;
  public static final int UPDATEDATABASEDATA = 299;
  public static final String EXTRA_ISSUE_ID = "issueId";

  public static String CONSTANTS_OF_DATA_STATUS_DELETE = "0";
  //来源页
  public static final String SENSORS_DATA_SOURCE_PAGE = "SensorsDataSourcePage";

  public static final String SOURCE_PAGE_COOPERATION_UPDATE = "协作病历更新通知";

  /**
   * 随访留言限制字数
   */
  public static int FOLLOWUP_CHAT_LENGTH_LIMIT = 800;

  public static final String KEY_IS_SELECT_ALL = "isSelectAll";

  /**
   * 随访图片聊天
   */
  public static final String KEY_FOLLOWUP_CHAT_IMAGES = "KEY_FOLLOWUP_CHAT_IMAGES";
  public static final String EXTRA_KEY_NOTE_ID = "event_uid";
  public static final String EXTRA_KEY_SEGMENT_ID = "EXTRA_KEY_SEGMENT_ID";
  public static final String JSON = "json";
  public static final String CLIENT_TYPE_VALUE = "android";
  public static final String CLIENT_TYPE = "clientType";
  public static final String CLIENT_VER = "clientVer";
  public static final String COMMA = ",";
  /**
   * PM, AM and NIGHT hold the Chinese words for afternoon, morning and evening.
   */
  public static final String PM = "下午";
  public static final String AM = "上午";
  public static final String NIGHT = "晚上";
  public static final String KEY_PATIENT_NAME = "PATIENT_NAME";

  /**
   * 患者咨询界面
   */
  public static final String KEY_PATIENT_CONSULT = "patientConsult";


}
