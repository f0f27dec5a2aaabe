/*
 * Audio record that adds a summary of URL, title and duration to the shared fields inherited from
 * BasicRecord. The no-arg constructor fixes the template id and type to the native audio values.
 * The copy constructor instead takes every listed field, including both template values, from an
 * existing BasicRecord. The static factory builds a new record from an AudioContent.
 */
package com.seltetro.patient.model.record;

import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.seltetro.patient.model.record.content.AudioContent;

public class AudioRecord extends BasicRecord {
    private SummaryBean summary;

    public AudioRecord() {
        templateId = "native-audio";
        templateType = "AUDIO";
    }

    /**
     * Summary is not read from the source record, so it stays null until setSummary is called.
     */
    public AudioRecord(BasicRecord basicRecord) {
        containerId = basicRecord.getContainerId();
        recordUid = basicRecord.getRecordUid();
        type = basicRecord.getType();
        createdTimestamp = basicRecord.getCreatedTimestamp();
        updatedTimestamp = basicRecord.getUpdatedTimestamp();
        templateType = basicRecord.getTemplateType();
        templateId = basicRecord.getTemplateId();
        dataUid = basicRecord.getDataUid();
        author = basicRecord.getAuthor();
        uploadStatus = basicRecord.getUploadStatus();
        window = basicRecord.getWindow();
    }

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summaryBean) {
        this.summary = summaryBean;
    }

    /**
     * Starts from the no-arg constructor, so the template id and type are the audio defaults. The
     * summary comes from the content's value object, which is dereferenced twice and so must not
     * be null.
     */
    public static AudioRecord getAudioRecordByContent(AudioContent audioContent, int containerId, String window) {
        AudioRecord audioRecord = new AudioRecord();
        audioRecord.setSummary(new SummaryBean(audioContent.getContentValue().getUrl(),
                audioContent.getTitle(),
                audioContent.getContentValue().getDuration()));
        audioRecord.setDataUid(audioContent.getUid());
        audioRecord.setCreatedTimestamp(audioContent.getCreatedDatetime());
        audioRecord.setContainerId(containerId);
        audioRecord.setWindow(window);
        // Each call generates a fresh record UID. Building twice from the same content gives two
        // records that share a dataUid but have different recordUids.
        audioRecord.setRecordUid(SystemUtils.generateUUID());
        audioRecord.setUploadStatus(0);

        return audioRecord;
    }

    /**
     * Immutable-by-default trio set by its constructor; the setters let each part be replaced
     * later.
     */
    public static class SummaryBean {
        private String url;
        private String title;
        private int duration;

        public SummaryBean(String url, String title, int duration) {
            this.url = url;
            this.title = title;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
