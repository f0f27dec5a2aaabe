package com.seltetro.patient.model.record;

/**
 * A medical record of the record module linked into a patient's records: its uid, the patient's
 * name and age, and a placeholder image and url.
 */
public class OriginMedicalRecord extends BasicRecord {
    private SummaryBean summary;

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    public OriginMedicalRecord() {
    }

    /** Copies the base fields of a parsed BasicRecord; summary stays null until set. */
    public OriginMedicalRecord(BasicRecord record) {
        this.containerId = record.getContainerId();
        this.recordUid = record.getRecordUid();
        this.type = record.getType();
        this.createdTimestamp = record.getCreatedTimestamp();
        this.updatedTimestamp = record.getUpdatedTimestamp();
        this.templateType = record.getTemplateType();
        this.templateId = record.getTemplateId();
        this.dataUid = record.getDataUid();
        this.author = record.getAuthor();
        this.uploadStatus = record.getUploadStatus();
    }

    public static class SummaryBean {
        private String uid;
        private String url;
        private String placeholderImage;
        private PatientBean patient;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPlaceholderImage() {
            return placeholderImage;
        }

        public void setPlaceholderImage(String placeholderImage) {
            this.placeholderImage = placeholderImage;
        }

        public PatientBean getPatient() {
            return patient;
        }

        public void setPatient(PatientBean patient) {
            this.patient = patient;
        }

    
            /** The patient the record belongs to. */
            public static class PatientBean {
                private String name;
                private String age;
                private String ageUnit;
    
                public String getName() {
                    return name;
                }
    
                public void setName(String name) {
                    this.name = name;
                }
    
                public String getAge() {
                    return age;
                }
    
                public void setAge(String age) {
                    this.age = age;
                }
    
                public String getAgeUnit() {
                    return ageUnit;
                }
    
                public void setAgeUnit(String ageUnit) {
                    this.ageUnit = ageUnit;
                }
            }

    }

}
