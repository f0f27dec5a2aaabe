package com.drarorel.dossier.model;

import android.text.TextUtils;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.followup.utils.PinYinUtil;

import java.util.ArrayList;

/**
 * A row of medicalrecord_diagnose: one diagnosis of a record. status "0" means deleted.
 */
public class MedicalRecordDiagnosis implements java.io.Serializable {
    private int id;
    private String uid;
    private String userid;
    private String medicalrecorduid;
    private String diagnose;
    private String diagnosename;
    private String createtime;
    private String updatetime;
    private String editstatus;
    private String uploadstatus;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMedicalrecorduid() {
        return medicalrecorduid;
    }

    public void setMedicalrecorduid(String medicalrecorduid) {
        this.medicalrecorduid = medicalrecorduid;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getDiagnosename() {
        return diagnosename;
    }

    public void setDiagnosename(String diagnosename) {
        this.diagnosename = diagnosename;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getEditstatus() {
        return editstatus;
    }

    public void setEditstatus(String editstatus) {
        this.editstatus = editstatus;
    }

    public String getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(String uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDeleted() {
        return "0".equals(status);
    }

    /**
     * Writes the record's diagnosetag from its first valid diagnosis: the pinyin initial of a
     * Chinese first character, else that character uppercased; "" when it has none.
     */
    public static void updateMedRecordDiagnoseTag(String medicalRecordUid) {
        ArrayList<MedicalRecordDiagnosis> diagnoses =
                MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(medicalRecordUid);
        String tag = "";
        if (diagnoses != null && !diagnoses.isEmpty() && !TextUtils.isEmpty(diagnoses.get(0).getDiagnose())) {
            String first = diagnoses.get(0).getDiagnose().substring(0, 1);
            tag = StringUtils.checkCh(first) ? PinYinUtil.getPinYinHeadChar(first).toUpperCase() : first.toUpperCase();
        }
        MedicalRecordDao.getInstance().updateDiagnoseTag(tag, medicalRecordUid);
    }

}
