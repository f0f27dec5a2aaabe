/*
 * Shared file names of two SQLite databases.
 */
package com.welveza.followup.db;

public class DBConfig {

    public static final String DBNAME_DOSSIER = "dossier.db";
    public static final String DBNAME_CASES_SYSTEM = "cases_system.db";
}
