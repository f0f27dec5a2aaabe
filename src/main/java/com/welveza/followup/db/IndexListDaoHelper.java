/*
 * Deprecated pass-through that forwards tag-based record id lookups to the MedicalRecordDao
 * singleton. Apart from that, it holds only a public caseCodes list that starts empty.
 */
package com.welveza.followup.db;

import com.welveza.followup.dao.MedicalRecordDao;
import com.welveza.followup.model.MedicalRecordCaseCode;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

/**
 * Use mediaRecordDao instead .
 */
@Deprecated
public class IndexListDaoHelper {

    private static final String NO_TAG_UID = "-10";

    public ArrayList<MedicalRecordCaseCode> caseCodes = new ArrayList<>();

    /**
     * Returns exactly what the DAO returns, including its handling of an empty or null tag list.
     */
    public ArrayList<String> getMediaRecordIdByTags(ArrayList<MedicalRecord_Group> selectedTags) {
        return MedicalRecordDao.getInstance().getMediaRecordIdByTags(selectedTags);
    }
}
