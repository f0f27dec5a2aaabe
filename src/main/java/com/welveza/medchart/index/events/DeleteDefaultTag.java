/*
 * Signal with no payload posted on the event bus; a receiver calls getDefaultTags to load the
 * default tag groups through the group DAO at that moment.
 */
package com.welveza.medchart.index.events;

import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

public class DeleteDefaultTag {
    public DeleteDefaultTag() {

    }

    public ArrayList<MedicalRecord_Group> getDefaultTags() {

        return MedicalRecord_ManageGroupDao.getInstance().findDefaultTags();
    }
}
