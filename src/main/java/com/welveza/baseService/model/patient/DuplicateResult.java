/*
 * Models the duplicate check returned before a patient is saved: a check verdict plus counts of
 * duplicates, as the sample JSON in the field comment shows. CheckResult maps its wire strings to
 * constants through a map filled once in a static block, and fromValue resolves a string back to a
 * constant. DuplicateCount is a non-static inner class, so constructing it in code needs an
 * enclosing DuplicateResult instance. The toString methods return readable dumps that nest the
 * count's text inside the result's text.
 */
package com.welveza.baseService.model.patient;

import java.util.HashMap;
import java.util.Map;

public class DuplicateResult {

    /**
     * checkResult : PASSED
     * duplicateCount : {"project":3,"creator":1}
     */

    private CheckResult checkResult;
    private DuplicateCount duplicateCount;

    public CheckResult getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(CheckResult checkResult) {
        this.checkResult = checkResult;
    }

    public DuplicateCount getDuplicateCount() {
        return duplicateCount;
    }

    public void setDuplicateCount(DuplicateCount duplicateCount) {
        this.duplicateCount = duplicateCount;
    }

    @Override
    public String toString() {
        // The check result is printed through CheckResult.toString, so it shows the raw value in
        // quotes, for example checkResult='REPEATED'.
        return "DuplicateResult{" +
                "checkResult='" + checkResult + '\'' +
                ", duplicateCount=" + duplicateCount +
                '}';
    }

    /**
     * Both counts are primitive ints, so a missing key leaves them at 0 rather than null.
     */
    public class DuplicateCount {
        /**
         * project : 3
         * creator : 1
         */

        private int project;
        private int creator;

        public int getProject() {
            return project;
        }

        public void setProject(int project) {
            this.project = project;
        }

        public int getCreator() {
            return creator;
        }

        public void setCreator(int creator) {
            this.creator = creator;
        }

        @Override
        public String toString() {
            return "DuplicateCount{" +
                    "project=" + project +
                    ", creator=" + creator +
                    '}';
        }
    }

    public enum CheckResult{
        PASSED("PASSED"),
        REPEATED("REPEATED"),
        CREATE_NOTICE("CREATE_NOTICE"),
        CREATE_DENY("CREATE_DENY");

        private final String value;
        /**
         * Filled by the static block after all constants exist, so each value string maps to its
         * own constant; the map is only read afterwards.
         */
        private final static Map<String, CheckResult> CONSTANTS = new HashMap<String, CheckResult>();

        static {
            for (DuplicateResult.CheckResult c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private CheckResult(String value) {
            this.value = value;
        }

        /**
         * Returns the wire string rather than the enum name; here the two match for all four
         * constants.
         */
        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Lookup is exact and case-sensitive: "passed" or any unknown string yields null, as does
         * a null argument, because HashMap.get(null) finds no entry.
         */
        public static DuplicateResult.CheckResult fromValue(String value) {
            DuplicateResult.CheckResult constant = CONSTANTS.get(value);
            if (constant == null) {
                return null;
            } else {
                return constant;
            }
        }
    }
}
