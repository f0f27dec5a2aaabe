/*
 * Event posted by MedicalRecordsEventBus.notifyDeleteDefaultTag; it carries no data, and
 * getDefaultTags queries the group dao afresh on each call.
 */
package com.welveza.followup.EventBus;

import com.welveza.followup.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

public class DeleteDefaultTag {

    public DeleteDefaultTag() {
    }

    public ArrayList<MedicalRecord_Group> getDefaultTags() {
        return MedicalRecord_ManageGroupDao.getInstance().findDefaultTags();
    }

}
