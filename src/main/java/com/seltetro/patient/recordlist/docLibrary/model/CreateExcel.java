package com.seltetro.patient.recordlist.docLibrary.model;

import com.seltetro.patient.search.models.SearchPatientInfo;
import java.util.List;

/**
 * A request to export patients of a project to an Excel file built from the chosen fields.
 */
public class CreateExcel {
    private String excelUid;
    private String name;
    private String projectId;
    private long userId;
    private List<String> defindUids;
    private List<SearchPatientInfo> patients;

    public String getExcelUid() {
        return excelUid;
    }

    public void setExcelUid(String excelUid) {
        this.excelUid = excelUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<String> getDefindUids() {
        return defindUids;
    }

    public void setDefindUids(List<String> defindUids) {
        this.defindUids = defindUids;
    }

    public List<SearchPatientInfo> getPatients() {
        return patients;
    }

    public void setPatients(List<SearchPatientInfo> patients) {
        this.patients = patients;
    }

}
