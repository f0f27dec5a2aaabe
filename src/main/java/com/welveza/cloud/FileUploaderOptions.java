/*
 * Holds the shared upload source and scene name constants, plus a Builder that turns server-issued
 * upload credentials into provider-specific options. The credential-based build reads the channel
 * type from UploadCredentials and returns Qiniu or Tencent COS options, both subclasses of
 * FileUploaderOptions. It returns null when the type is missing or not recognized. The no-argument
 * build assembles Qiniu options from values set through the Builder's deprecated setters.
 */
package com.welveza.cloud;

import android.text.TextUtils;

import com.welveza.cloud.cos.CosFileUploaderOptions;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.cloud.qiniu.QiniuFileUploaderOptions;

public class FileUploaderOptions {
    public static final String UPLOAD_SOURCE_MEDICAL = "medical";
    public static final String UPLOAD_SOURCE_CPRIVATE = "cprivate";
    public static final String UPLOAD_SOURCE_CPUBLIC = "cpublic";
    public static final String UPLOAD_SOURCE_SOCIAL = "social";
    public static final String UPLOAD_SOURCE_FOLLOWUP = "followup";
    public static final String UPLOAD_SOURCE_FEEDBACK = "feedback";

    public static final String SCENE_UTM_CONTENT_FILE = "utm.content.file";
    public static final String SCENE_CONTENT_CASEHISTORY_FILE = "content.casehistory.file";
    public static final String SCENE_CONTENT_MEDCART_DB = "content.medcart.db";
    public static final String SCENE_CONTENT_PATIENT_FILE = "content.patient.file";
    public static final String SCENE_CONTENT_GPATIENT_FILE = "content.gpatient.file";
    public static final String SCENE_ACADEMY_CONTENT_FILE = "academy.content.file";
    public static final String SCENE_FOLLOWUP_MESSAGE_FILE = "followup.message.file";
    public static final String SCENE_FEEDBACK_MESSAGE_FILE = "feedback.message.file";
    public static final String SCENE_HOSPITALONLINE_PRESCRIPTION_IMAGE = "hospitalonline.prescription.image";
    public static final String SCENE_MEDCART_CASEFOLDER_FILE = "medchart.casefolder.file";
    public static final String SCENE_UASCERT_CERTAPPLY_IMAGE = "uasCert.certApply.image";
    public static final String SCENE_UASCERT_APPEALAPPLY_IMAGE = "uasCert.appealApply.image";
    public static final String SCENE_XRTC_LIVE_IMAGE = "xrtc.live.image";
    public static final String SCENE_UASDATA_REALNAMEAURH_IDCARDIMAGE = "uasData.realnameAuth.idCardImage";


    /**
     * Only the deprecated no-argument build reads these fields. build(UploadCredentials) ignores
     * them entirely.
     */
    public static class Builder {
        protected String token;
        protected String keyRoot;
        protected String source;

        @Deprecated
        public Builder token(String token) {
            this.token = token;
            return this;
        }

        @Deprecated
        public Builder keyRoot(String key) {
            this.keyRoot = key;
            return this;
        }


        @Deprecated
        public Builder source(String source) {
            this.source = source;
            return this;
        }

        /**
         * 构造方式被废弃，直接new XXSOptoins
         */
        @Deprecated
        public QiniuFileUploaderOptions build() {
            // The token goes to the constructor, and source and keyRoot are set afterwards. Any
            // setter that was never called leaves its value null.
            QiniuFileUploaderOptions uploaderOptions = new QiniuFileUploaderOptions(token);
            uploaderOptions.setSource(source);
            uploaderOptions.setKeyRoot(keyRoot);
            return uploaderOptions;
        }

        /**
         * 根据上传凭证的渠道类型创建七牛或腾讯云的上传配置
         * @param credentials 上传凭证
         * @return 对应渠道的上传配置，渠道未知时返回 null
         */
        public FileUploaderOptions build(UploadCredentials credentials) {
            // Null credentials throw NullPointerException here. A null channel or an empty channel
            // type returns null, so callers must handle a null result.
            if (credentials.getChannel() == null ||
                    TextUtils.isEmpty(credentials.getChannel().getChannelType())) {
                return null;
            } else if ("QINIU".equals(credentials.getChannel().getChannelType())) {
                // Qiniu needs only the channel token, so region and bucket are not used on this
                // branch.
                return new QiniuFileUploaderOptions(credentials.getChannel().getToken());
            } else if ("TENCENT".equals(credentials.getChannel().getChannelType())) {
                // Tencent options draw on two sources. Region and bucket come from the credentials
                // themselves, while the temporary secret id and key, the session token and the
                // start and expiry times come from the channel.
                return new CosFileUploaderOptions(credentials.getRegion(),
                        credentials.getChannel().getTmpSecretId(),
                        credentials.getChannel().getTmpSecretKey(),
                        credentials.getChannel().getSessionToken(),
                        credentials.getChannel().getStartTime(),
                        credentials.getChannel().getExpiredTime(),
                        credentials.getBucket());
            } else {
                // Matching is exact and case-sensitive, so a type such as qiniu or COS also lands
                // here and yields null.
                return null;
            }
        }
    }

}
