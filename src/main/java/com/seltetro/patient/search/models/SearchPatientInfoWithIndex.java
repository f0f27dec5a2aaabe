package com.seltetro.patient.search.models;

/**
 * Adds a single string, quickIndex, with a getter and setter, to the SearchPatientInfo fields.
 */
public class SearchPatientInfoWithIndex extends SearchPatientInfo{
    private String quickIndex;

    public String getQuickIndex() {
        return quickIndex;
    }

    public void setQuickIndex(String quickIndex) {
        this.quickIndex = quickIndex;
    }
}
