package com.welveza.followup.domain;

/**
 * A link sent in a chat or group message. wechartMsgType tells the kind (1 form,
 * TYPE_PATIENT_EDUCATION an article), as FollowupResource.contentType does.
 */
public class Link {
    public static final int TYPE_PATIENT_EDUCATION = 2;

    private String id;
    private String title;
    private String url;
    private String imageUrl;
    private String formType;
    private String formId;
    private String placeholder;
    private int wechartMsgType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getWechartMsgType() {
        return wechartMsgType;
    }

    public void setWechartMsgType(int wechartMsgType) {
        this.wechartMsgType = wechartMsgType;
    }

}
