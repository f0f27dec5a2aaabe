package com.seltetro.patient.project.faceDetect.model;

/**
 * What the face-verification SDK needs to start, as the identity service prepares it.
 */
public class FaceVerPrepareInfo {
    private String agreementNo;
    private String faceId;
    private String keyLicence;
    private String openApiAppId;
    private String openApiAppVersion;
    private String openApiNonce;
    private String openApiSign;
    private String openApiUserId;

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getKeyLicence() {
        return keyLicence;
    }

    public void setKeyLicence(String keyLicence) {
        this.keyLicence = keyLicence;
    }

    public String getOpenApiAppId() {
        return openApiAppId;
    }

    public void setOpenApiAppId(String openApiAppId) {
        this.openApiAppId = openApiAppId;
    }

    public String getOpenApiAppVersion() {
        return openApiAppVersion;
    }

    public void setOpenApiAppVersion(String openApiAppVersion) {
        this.openApiAppVersion = openApiAppVersion;
    }

    public String getOpenApiNonce() {
        return openApiNonce;
    }

    public void setOpenApiNonce(String openApiNonce) {
        this.openApiNonce = openApiNonce;
    }

    public String getOpenApiSign() {
        return openApiSign;
    }

    public void setOpenApiSign(String openApiSign) {
        this.openApiSign = openApiSign;
    }

    public String getOpenApiUserId() {
        return openApiUserId;
    }

    public void setOpenApiUserId(String openApiUserId) {
        this.openApiUserId = openApiUserId;
    }

}
