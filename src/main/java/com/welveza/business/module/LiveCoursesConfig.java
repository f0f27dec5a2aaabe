/*
 * Holds a project's live-course settings: a restricted time window stored as two strings, a delay
 * in days, and boolean switches for time restriction, speaker certification, signing and a white
 * list. Fields keep snake_case names; Gson maps JSON keys to fields by their declared names, so
 * renaming a field changes the key that fills it when Gson reads this class.
 */
package com.welveza.business.module;

/**
 * 直播全局配置
 */

public class LiveCoursesConfig {

    private String project_uid;
    /**
     * The start and end of the window are kept as raw strings; nothing here parses them or checks
     * that start comes before end.
     */
    private String restrict_start_time;
    private String restrict_end_time;
    /**
     * Update and creation times are also plain strings whose format is whatever the source
     * supplies.
     */
    private String updatetime;
    private String createtime;
    /**
     * An int field defaults to 0, so a config with no delay set reads as zero days.
     */
    private int restrict_delay_days;
    /**
     * Every boolean switch defaults to false, so any flag that is never set leaves its feature
     * off.
     */
    private boolean enable_time_restrict;
    private boolean speaker_real_name_certification;
    private boolean speaker_certification;
    private boolean need_sign;
    private boolean enable_white_list;

    public String getProject_uid() {
        return project_uid;
    }

    public void setProject_uid(String project_uid) {
        this.project_uid = project_uid;
    }

    public String getRestrict_end_time() {
        return restrict_end_time;
    }

    public void setRestrict_end_time(String restrict_end_time) {
        this.restrict_end_time = restrict_end_time;
    }

    public String getRestrict_start_time() {
        return restrict_start_time;
    }

    public void setRestrict_start_time(String restrict_start_time) {
        this.restrict_start_time = restrict_start_time;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getRestrict_delay_days() {
        return restrict_delay_days;
    }

    public void setRestrict_delay_days(int restrict_delay_days) {
        this.restrict_delay_days = restrict_delay_days;
    }

    public boolean isEnable_time_restrict() {
        return enable_time_restrict;
    }

    public void setEnable_time_restrict(boolean enable_time_restrict) {
        this.enable_time_restrict = enable_time_restrict;
    }

    public boolean isSpeaker_real_name_certification() {
        return speaker_real_name_certification;
    }

    public void setSpeaker_real_name_certification(boolean speaker_real_name_certification) {
        this.speaker_real_name_certification = speaker_real_name_certification;
    }

    public boolean isSpeaker_certification() {
        return speaker_certification;
    }

    public void setSpeaker_certification(boolean speaker_certification) {
        this.speaker_certification = speaker_certification;
    }

    public boolean isNeed_sign() {
        return need_sign;
    }

    public void setNeed_sign(boolean need_sign) {
        this.need_sign = need_sign;
    }

    public boolean isEnable_white_list() {
        return enable_white_list;
    }

    public void setEnable_white_list(boolean enable_white_list) {
        this.enable_white_list = enable_white_list;
    }
}
