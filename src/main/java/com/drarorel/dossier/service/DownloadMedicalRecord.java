/*
 * Saves and parses a downloaded record source through the shared repository. The method is
 * synchronized on the instance, so calls through the same object run one at a time.
 */
package com.drarorel.dossier.service;

import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.model.JsonMedicalRecord;

public class DownloadMedicalRecord {
    public synchronized JsonMedicalRecord save(String source){
        return MedicalRecordRepositories.getInstance().saveAndParse(source);
    }
}
