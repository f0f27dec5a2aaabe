/*
 * Models a record of picture content. Each record carries a summary that holds the picture count,
 * a title and one ImagesBean per image URL. A record can be built in two ways. The copy
 * constructor takes the shared fields from an existing BasicRecord and leaves the summary null.
 * The static factory builds a new record from a PictureContent, with upload status 0 and both
 * timestamps set to the content's creation time.
 */
package com.seltetro.patient.model.record;

import com.seltetro.patient.model.record.content.PictureContent;

import java.util.ArrayList;
import java.util.List;

public class PictureRecord extends BasicRecord {

    private SummaryBean summary;

    /**
     * Copies eleven inherited fields, including window, from the given record. The summary is not
     * copied, so it stays null until setSummary is called.
     */
    public PictureRecord(BasicRecord record) {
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
        this.window = record.getWindow();
    }

    public PictureRecord() {
    }

    /**
     * The caller supplies the record uid rather than the method generating one. Precondition:
     * pictureContent.getContentValue() must be non-null, because both the count and the loop call
     * size() on it. For example, content with entries [u1, u2, u3] gives count 3 and images [u1,
     * u2, u3] in the same order.
     */
    public static PictureRecord getRecordByContent(int containerId, PictureContent pictureContent, String window, String recordId) {
        PictureRecord pictureRecord = new PictureRecord();
        pictureRecord.setContainerId(containerId);
        pictureRecord.setDataUid(pictureContent.getUid());
        pictureRecord.setTemplateId(pictureContent.getTemplateId());
        pictureRecord.setTemplateType("PICTURE");
        pictureRecord.setCreatedTimestamp(pictureContent.getCreatedDatetime());
        // The updated timestamp is set to the creation time, so a freshly built record reads as
        // never edited.
        pictureRecord.setUpdatedTimestamp(pictureContent.getCreatedDatetime());
        pictureRecord.setUploadStatus(0);
        pictureRecord.setWindow(window);
        pictureRecord.setRecordUid(recordId);
        SummaryBean summaryBean = new SummaryBean();
        // The count is the number of content entries at build time. It is not recomputed if the
        // images list is later replaced.
        summaryBean.setCount(pictureContent.getContentValue().size());
        summaryBean.setTitle(pictureContent.getTitle());
        List<PictureContent.ContentValueBean> contentValueBeans = pictureContent.getContentValue();
        List<SummaryBean.ImagesBean> imagesBeanList = new ArrayList<>();
        // Only the URL of each entry is carried into the summary. The per-file upload flag on
        // ContentValueBean is not copied.
        for (int i = 0; i < contentValueBeans.size(); i++) {
            SummaryBean.ImagesBean imagesBean = new SummaryBean.ImagesBean(contentValueBeans.get(i).getUrl());
            imagesBeanList.add(imagesBean);
        }
        summaryBean.setImages(imagesBeanList);
        pictureRecord.setSummary(summaryBean);
        return pictureRecord;
    }

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }


    /**
     * Summary payload for a picture record. Nothing here ties count to images.size(), so callers
     * that set them separately can make them disagree.
     */
    public static class SummaryBean {

        private int count;
        private String title;
        private List<ImagesBean> images;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * Holds a single image URL. It has no no-argument constructor, so it is always built with
         * a URL.
         */
        public static class ImagesBean {

            private String url;

            public ImagesBean(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
