/*
 * Plain data holder for one check result: a pass flag, a message text, and a type string, with
 * toString printing all three.
 */
package com.welveza.followup.model;

public class InquiryPreCheckBean {
    private String toast;
    private boolean passed;
    /**
     * Expected to match one of the PRE_CHECK_TYPE_ strings below, but the setter accepts any text.
     */
    private String type;

    public final static String PRE_CHECK_TYPE_PIN = "PIN";
    public final static String PRE_CHECK_TYPE_CERT = "CERT";
    public final static String PRE_CHECK_TYPE_INQUIRY = "INQUIRY";

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "InquiryPreCheckBean{" +
                "toast='" + toast + '\'' +
                ", passed=" + passed +
                ", type='" + type + '\'' +
                '}';
    }
}
