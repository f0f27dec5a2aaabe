/*
 * Wraps the duplicate-check result of a patient pre-save check under a single "duplicate" field,
 * matching the sample JSON, with a toString that embeds the nested result's text.
 */
package com.welveza.baseService.model.patient;

public class SavePatientPreCheckResult {

    /**
     * duplicate : {"checkResult":"PASSED","duplicateCount":{"project":3,"creator":1}}
     */

    private DuplicateResult duplicate;

    public DuplicateResult getDuplicate() {
        return duplicate;
    }

    public void setDuplicate(DuplicateResult duplicate) {
        this.duplicate = duplicate;
    }

    @Override
    public String toString() {
        return "SavePatientPreCheckResult{" +
                "duplicate=" + duplicate +
                '}';
    }
}
