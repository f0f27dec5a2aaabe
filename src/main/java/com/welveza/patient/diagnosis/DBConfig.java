/*
 * Database file names for the diagnosis package; DiagnosisDao opens DBNAME_CASES_SYSTEM.
 */
package com.welveza.patient.diagnosis;

public class DBConfig {
    public static final String DBNAME_DOSSIER = "dossier.db";
    public static final String DBNAME_MEDCHART = "medchart.db";
    public static final String DBNAME_CASES_SYSTEM = "cases_system.db";
}
