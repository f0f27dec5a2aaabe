/*
 * Translates the five column labels, which are display strings, into tag column expressions for
 * SQL and into a short title word. Name and diagnosis compare case-insensitively through UPPER,
 * while the time tag columns are used as they are.
 */
package com.drarorel.dossier.indexlist;

@Deprecated
public class IndexListUtil {
    public static final String COLUMN_PATIENT_NAME = "患者姓名";
    public static final String COLUMN_UPDATE_TIME = "更新时间";
    public static final String COLUMN_CREATE_TIME = "创建时间";
    public static final String COLUMN_DIAGNOSE = "第一诊断";
    public static final String COLUMN_ENCOUNTER_TIME = "就诊时间";

    public static String convertToTagSqlColumnName(String columnName) {
        // A switch on a String throws NullPointerException for a null columnName.
        switch (columnName) {
            case COLUMN_PATIENT_NAME:
                return "UPPER(patientnametag)";
            case COLUMN_DIAGNOSE:
                return "UPPER(diagnosetag)";
            case COLUMN_CREATE_TIME:
                return "createtimetag";
            case COLUMN_UPDATE_TIME:
                return "updatetimetag";
            case COLUMN_ENCOUNTER_TIME:
                return "encountertimetag";
        }
        // Any unknown label falls back to the encounter time column, the same result as
        // COLUMN_ENCOUNTER_TIME.
        return "encountertimetag";
    }

    /**
     * 获取指定类型的title
     */
    public static String getTypeTitle(String type) {
        String title;
        // type.equals throws on null, unlike the constant-first check below. Any type other than
        // encounter or create time, including name and diagnosis, yields the update title.
        if (type.equals(COLUMN_ENCOUNTER_TIME)) {
            title = "就诊";
        } else if (COLUMN_CREATE_TIME.equals(type)) {
            title = "创建";
        } else {
            title = "更新";
        }
        return title;
    }
}
