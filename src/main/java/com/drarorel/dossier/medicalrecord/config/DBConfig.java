/*
 * Holds the file names of the app's databases; DBCopyFromRaw writes its copy under
 * DBNAME_CASES_SYSTEM.
 */
package com.drarorel.dossier.medicalrecord.config;

/**
 * 存储数据库基本信息
 * 
 */
public class DBConfig
{

    /** 主要数据库名 */
    public static final String DBNAME_DOSSIER = "dossier.db";

    public static final String DBNAME_MEDCHART = "medchart.db";

    /** 案例库 */
    public static final String DBNAME_CASES_SYSTEM = "cases_system.db";

}
