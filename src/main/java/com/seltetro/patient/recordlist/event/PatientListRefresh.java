/*
 * Empty type with no members; only its class identity carries meaning.
 */
package com.seltetro.patient.recordlist.event;

public class PatientListRefresh {
}
