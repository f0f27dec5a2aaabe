package com.welveza.bff.module.live;

/**
 * A document (PPT) of a live room and its transcoding status.
 */
public class LiveDocumentBean {
    private String documentId;
    private String documentTitle;
    private String documentStatus;

    public LiveDocumentBean() {
    }

    public LiveDocumentBean(String documentTitle, String documentId) {
        this.documentTitle = documentTitle;
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(String documentStatus) {
        this.documentStatus = documentStatus;
    }
}
