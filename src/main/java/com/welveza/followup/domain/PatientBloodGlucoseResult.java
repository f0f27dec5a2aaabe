package com.welveza.followup.domain;

/**
 * A patient's blood glucose values, as the server returns them.
 */
public class PatientBloodGlucoseResult {
}
