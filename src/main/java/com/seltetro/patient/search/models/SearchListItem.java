/*
 * Abstract list entry that reports its kind through getType, which picks between two constants.
 */
package com.seltetro.patient.search.models;

public abstract class SearchListItem {
    public static final int TYPE_PATIENT_INFO   = 0;
    public static final int TYPE_CATEGORY_INFO    = 1;

    public abstract int getType();
}
