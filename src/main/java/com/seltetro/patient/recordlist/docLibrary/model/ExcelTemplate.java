/*
 * Plain serializable data holder: each private field has a getter and setter that only read or
 * assign it, with no validation or conversion, so the ints start at 0 and the strings and list at
 * null until set.
 */
package com.seltetro.patient.recordlist.docLibrary.model;

import java.io.Serializable;
import java.util.List;

public class ExcelTemplate implements Serializable {
    private String ctime;
    private String excel;
    private String excelUid;
    /**
     * Four int fields share this one declaration; none is range-checked, so each setter accepts
     * any int, negatives included.
     */
    private int id, fieldUidRowNum, firstline, nameRowNum;
    private String name;
    private String projectId;
    private int status;
    /**
     * The declared type is the List interface, so serializing an instance succeeds only if the
     * list actually stored here is of a serializable class.
     */
    private List<String> defindUids;
    private String excelUrl;

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getExcel() {
        return excel;
    }

    public void setExcel(String excel) {
        this.excel = excel;
    }

    public String getExcelUid() {
        return excelUid;
    }

    public void setExcelUid(String excelUid) {
        this.excelUid = excelUid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getDefindUids() {
        return defindUids;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through getDefindUids.
     */
    public void setDefindUids(List<String> defindUids) {
        this.defindUids = defindUids;
    }

    public String getExcelUrl() {
        return excelUrl;
    }

    public void setExcelUrl(String excelUrl) {
        this.excelUrl = excelUrl;
    }

    public int getFieldUidRowNum() {
        return fieldUidRowNum;
    }

    public void setFieldUidRowNum(int fieldUidRowNum) {
        this.fieldUidRowNum = fieldUidRowNum;
    }

    public int getFirstline() {
        return firstline;
    }

    public void setFirstline(int firstline) {
        this.firstline = firstline;
    }

    public int getNameRowNum() {
        return nameRowNum;
    }

    public void setNameRowNum(int nameRowNum) {
        this.nameRowNum = nameRowNum;
    }
}
