package io.pelvano.gopro.bean;

/**
 * The server's answer to whether a course (PPT) may be recorded or generated: the flags, and a
 * title, description and reason to show when it may not.
 */
public class CheckPPTRequestBean {
    private boolean pptVideoCheck;
    private boolean canGenerateDoctorPpt;
    private boolean isNew;
    private String title;
    private String description;
    private String reason;

    public boolean isPptVideoCheck() {
        return pptVideoCheck;
    }

    public boolean isCanGenerateDoctorPpt() {
        return canGenerateDoctorPpt;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getReason() {
        return reason;
    }
}
