package com.welveza.cloud.domain;

import java.util.List;

/**
 * The media centre's permission to upload: the storage channel with its keys, where the file goes
 * (filePath) and where it can be read afterwards (fileUrl, saveUrl). A batch answer lists one
 * FileInfo per file.
 */
public class UploadCredentials {
    private Channel channel;
    private String region;
    private String bucket;
    private String fileName;
    private String filePath;
    private String fileUrl;
    private String saveUrl;
    private List<FileInfo> fileInfo;

    public Channel getChannel() {
        return channel;
    }

    public String getRegion() {
        return region;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSaveUrl() {
        return saveUrl;
    }

    public List<FileInfo> getFileInfo() {
        return fileInfo;
    }

    /**
     * channelType is QINIU (token) or TENCENT (temporary COS keys).
     */
    public static class Channel {
        private String channelType;
        private String token;
        private String tmpSecretId;
        private String tmpSecretKey;
        private String sessionToken;
        private long startTime;
        private long expiredTime;

        public String getChannelType() {
            return channelType;
        }

        public String getToken() {
            return token;
        }

        public String getTmpSecretId() {
            return tmpSecretId;
        }

        public String getTmpSecretKey() {
            return tmpSecretKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }
    }

    public static class FileInfo {
        private String fileName;
        private String filePath;
        private String fileUrl;
        private String saveUrl;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getSaveUrl() {
            return saveUrl;
        }

        public void setSaveUrl(String saveUrl) {
            this.saveUrl = saveUrl;
        }
    }
}
