/*
 * Collects shared strings: sort field names with descending and ascending order values, display
 * labels for the two time types, and keys for passing filter, send-type, result-mode, theme and
 * folder values between screens.
 */
package com.welveza.crowd.base;

public class CrowdConstantData {
    //排序设置中的两个字段
    public static final String TIME_CREATE = "CREATE_TIME";
    /**
     * TIME_CREATE and TIME_UPDATE hold the field names used for sorting, each paired with a DESC
     * or ASC value.
     */
    public static final String TIME_UPDATE = "UPDATE_TIME";
    //sort values
    public static final String TIME_SORT_DESC = "DESC";
    public static final String TIME_SORT_ASC = "ASC";
    //选择关联时间类型
    public static final String SELECT_TIME_UPDATE = "更新时间";
    public static final String SELECT_TIME_CREATE = "创建时间";
    /**
     * Keys for values passed between screens, such as the fragment type and the tag, time and
     * status filter selections.
     */
    public static final String KEY_FRAGMENT_TYPE = "fragmentType";
    public static final String KEY_EXTRA_SCREEN_TAGS = "screenTags";
    public static final String KEY_EXTRA_SCREEN_TIME_TYPE = "screenTimeType";
    public static final String KEY_EXTRA_SCREEN_TIME_START = "screenStartTime";
    public static final String KEY_EXTRA_SCREEN_TIME_END = "screenEndTime";
    public static final String KEY_EXTRA_SCREEN_STATUS = "screenStatus";

    public static final String KEY_EXTRA_SEND_TYPE = "type";

    public static final String KEY_IS_FOR_RESULT = "isForResult";
    public static final String KEY_THEME_COLORS = "themeColors";
    public static final String KEY_FOLDER_ID = "folderID";

}
