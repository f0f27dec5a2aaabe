/*
 * Queues a patient's locally stored record media for upload and, once the files reach the server,
 * sends each record's content. uploadLocalContents walks the records by template type. Text goes
 * straight to ContentUploader. Audio, video and picture content is loaded from ContentDao, wrapped
 * in a ResourceEntity with its local file paths, and handed to ResourceUploader under the patient
 * id. Each entity's callback runs after its files are processed and only then uploads the content
 * itself. getFileList supplies the other user folders searched when a picture file is not under
 * the current user's path.
 */
package com.seltetro.offline;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.sync.UploadService;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.db.ContentDao;
import com.seltetro.patient.model.record.AudioRecord;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.model.record.TextRecord;
import com.seltetro.patient.model.record.VideoRecord;
import com.seltetro.patient.model.record.content.AudioContent;
import com.seltetro.patient.model.record.content.PictureContent;
import com.seltetro.patient.model.record.content.TextContent;
import com.seltetro.patient.model.record.content.VideoContent;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.seltetro.patient.recordlist.upload.ResourceEntity;
import com.seltetro.patient.recordlist.upload.ResourceUploader;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers; no state is kept between calls.
 */
public class UploadCacheData {

    /**
     * Returns at once while ResourceUploader reports a run in progress, so a call made during an
     * active run is dropped, not deferred. Records whose type matches none of the four cases are
     * skipped. Files are only queued here; content is sent later from each entity's callback.
     */
    public static void uploadLocalContents(String patientId, List<BasicRecord> basicRecordList) {
        if (ResourceUploader.isRunning()) {
            return;
        }
        Global.setManualUP("手动");
        UploadService.start();
        // Built once per call and reused for every picture record in the loop.
        Map<String, File> userFolderMap = getFileList(IOUtils.FIREFLY_EXT_DIR);
        for (BasicRecord basicRecord : basicRecordList) {
            switch (basicRecord.getTemplateType()) {
                case "TEXT":
                    TextRecord textRecord = (TextRecord) basicRecord;
                    // Text has no files to send first, so its summary goes out as content at once.
                    ContentUploader.uploadText(textRecord, new TextContent(textRecord.getSummary()));
                    break;
                case "AUDIO": {
                    final AudioRecord audioRecord = (AudioRecord) basicRecord;
                    final AudioContent audioContent = (AudioContent) ContentDao
                            .getInstance(XSLApplicationLike.getInstance()).findContent(basicRecord.getDataUid());
                    final AudioContent.ContentValueBean contentValueBean = audioContent.getContentValue();
                    // Audio already marked uploaded is skipped entirely, so neither the file nor
                    // the content is sent again.
                    if (!contentValueBean.isUploaded()) {
                        ResourceEntity entity = new ResourceEntity<>(audioContent, audioRecord,
                                (uploadSuccess, uploadFailure, isSuccess) -> {
                                    if (isSuccess) {
                                        ContentUploader.uploadAudioContent(audioRecord, audioContent);
                                    }
                                });
                        entity.addPath(IOUtils.getLocalFilePath(contentValueBean.getUrl()));
                        ResourceUploader.addResource(patientId, entity);
                    }
                    break;
                }
                case "VIDEO": {
                    final VideoRecord videoRecord = (VideoRecord) basicRecord;
                    final VideoContent videoContent = (VideoContent) ContentDao
                            .getInstance(XSLApplicationLike.getInstance())
                            .findContent(basicRecord.getDataUid());
                    final VideoContent.ContentValueBean contentValueBean = videoContent.getContentValue();
                    if (!contentValueBean.isUploaded()) {
                        ResourceEntity entity = new ResourceEntity<>(videoContent, videoRecord,
                            (uploadSuccess, uploadFailure, isSuccess) -> {
                                if (isSuccess) {
                                    ContentUploader.uploadVideoContent(videoRecord, videoContent);
                                }
                            });
                        // Video queues two files, the video and its screenshot, in one entity, so
                        // its single callback covers both.
                        entity.addPath(IOUtils.getLocalFilePath(contentValueBean.getUrl()));
                        entity.addPath(IOUtils.getLocalFilePath(contentValueBean.getScreenshotsUrl()));
                        ResourceUploader.addResource(patientId, entity);
                    }
                    break;
                }
                case "PICTURE": {
                    PictureRecord pictureRecord = (PictureRecord) basicRecord;
                    final PictureContent pictureContent = (PictureContent) ContentDao
                            .getInstance(XSLApplicationLike.getInstance())
                            .findContent(basicRecord.getDataUid());

                    // Only URLs not yet uploaded remain; for example, URLs {a, b, c} with uploaded
                    // {b} leave {a, c} to queue.
                    Set<String> fileUrlSet = pictureContent.getFileUrlSet();
                    fileUrlSet.removeAll(pictureContent.getFileUploadedUrlSet());
                    final PictureRecord recordFinal = pictureRecord;
                    ResourceUploader.track("step1-1 uploadLocalContents picture", "成功", "patientid=" + pictureRecord.getContainerId() + " fileUrlSet=" + fileUrlSet);
                    // Unlike audio and video, a picture entity is built and queued even when
                    // fileUrlSet is empty.
                    ResourceEntity entity = new ResourceEntity<>(pictureContent, pictureRecord,
                        (uploadSuccess, uploadFailure, isSuccess) -> {
                                    ResourceUploader.track("step4 ResourceEntity back", "成功", "patientid=" + recordFinal.getContainerId() + " uploadSuccess=" + uploadSuccess + " uploadFailure=" + uploadFailure);

                            List<PictureContent.ContentValueBean> list = pictureContent.getContentValue();
                            for (int j = 0; j < list.size(); j++) {
                                PictureContent.ContentValueBean bean = list.get(j);
                                // Each bean is checked against every successfully uploaded file;
                                // for example, URL "a.jpg" matches a file named "A.JPG", since
                                // case is ignored.
                                for (int i = 0; i < uploadSuccess.size(); i++) {
                                    if (bean.getUrl().equalsIgnoreCase(uploadSuccess.get(i).getName())) {
                                        bean.setFileUploaded(true);
                                    }
                                }
                            }
                            pictureContent.setContentValue(list);
                            // Saved before the failure check, so the upload marks persist even
                            // when some files failed.
                            ContentDao.getInstance(XSLApplicationLike.getInstance()).saveContent(pictureContent, pictureContent.getPatientId());
                                    ResourceUploader.track("step5 ResourceEntity back success", "成功", "patientid=" + recordFinal.getContainerId() + "uploadFailure=" + uploadFailure + " uploadSuccess=" + uploadSuccess.size());
                            // Picture content is sent only when no file failed; a single failure
                            // holds back the whole record.
                            if (uploadFailure.size() == 0) {
                                ContentUploader.uploadPictureContent(recordFinal, pictureContent);
                            }
                        });
                    for (String url : fileUrlSet) {
                        File file = new File(IOUtils.getLocalFilePath(url));

                        // 本地路径不存在时，到其他用户目录下查找同名文件
                        if (!file.exists()) {
                            for (Map.Entry<String, File> entry : userFolderMap.entrySet()) {
                                // The URL is resolved as a path relative to each folder, and
                                // folders are tried in the map's order, so the first folder
                                // holding it wins.
                                File f = new File(entry.getValue(), url);
                                if (f.exists()) {
                                    file = f;
                                    break;
                                }
                            }
                        }

                        // A file that is still missing is only tracked; its path is added anyway
                        // and left to the uploader.
                        if (!file.exists()) {
                            ResourceUploader.track("step1-2 file not exists", "!file.exists", "patientid=" + recordFinal.getContainerId() + "file=" + file);
                        }
                        entity.addPath(file);
                    }
                    ResourceUploader.addResource(patientId, entity);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Returns the subdirectories of dir keyed by folder name, in listFiles order. Returns an empty
     * map when dir is null or cannot be listed.
     */
    private static Map<String, File> getFileList(File dir) {
        Map<String, File> list = new LinkedHashMap<>();
        if (dir != null) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        list.put(children[i].getName(), children[i]);
                    }
                }
            }
        }
        // Drops the folders named cache, -1 and http and the current user's own folder, leaving
        // only the candidates searched when a picture file is missing locally.
        list.remove("cache");
        list.remove("-1");
        list.remove("http");
        list.remove(UserSystemUtil.getCurrentUserId());
        return list;
    }
}
