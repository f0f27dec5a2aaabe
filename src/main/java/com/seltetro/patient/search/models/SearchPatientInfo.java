package com.seltetro.patient.search.models;

import com.welveza.baseService.model.patient.Patient;

/**
 * A patient found by a search: identity, status, counters and times (epoch ms). keyword, source
 * and index say how it was found, for the click statistics; used marks it as already chosen.
 */
public class SearchPatientInfo extends SearchListItem {
    private int id;
    private int patientId;
    private String name;
    private String serialNumber;
    private String gender;
    private int age;
    private String ageUnit;
    private String mobile;
    private String description;
    private String lastContent;
    private String patientStatusName;
    private String projectId;
    private String followupMessageKey;
    private boolean followUp;
    private int messageCount;
    private int todoTotal;
    private long createTime;
    private long updateTime;
    private String keyword;
    private String source;
    private int index;
    private boolean used;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAgeUnit() {
        return ageUnit;
    }

    public void setAgeUnit(String ageUnit) {
        this.ageUnit = ageUnit;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getPatientStatusName() {
        return patientStatusName;
    }

    public void setPatientStatusName(String patientStatusName) {
        this.patientStatusName = patientStatusName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getFollowupMessageKey() {
        return followupMessageKey;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    public boolean isFollowUp() {
        return followUp;
    }

    public void setFollowUp(boolean followUp) {
        this.followUp = followUp;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getTodoTotal() {
        return todoTotal;
    }

    public void setTodoTotal(int todoTotal) {
        this.todoTotal = todoTotal;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    @Override
    public int getType() {
        return TYPE_PATIENT_INFO;
    }

    /** The patient this hit stands for, as the patient screens take it. */
    public Patient toPatient() {
        Patient patient = new Patient();
        patient.setId(patientId);
        patient.setName(name);
        patient.setSerialNumber(serialNumber);
        patient.setGender(gender);
        patient.setAge(age);
        patient.setAgeUnit(ageUnit);
        patient.setTelephone(mobile);
        patient.setFollowUp(followUp);
        patient.setPatientStatusName(patientStatusName);
        patient.setProjectId(projectId);
        patient.setFollowupMessageKey(followupMessageKey);
        patient.setLastContent(lastContent);
        patient.setMessageCount(messageCount);
        patient.setTodoTotal(todoTotal);
        patient.setCreateTime(createTime);
        patient.setUpdateTime(updateTime);
        return patient;
    }
}
