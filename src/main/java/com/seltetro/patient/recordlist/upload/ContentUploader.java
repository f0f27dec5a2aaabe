/*
 * Sends patient record content to the server once any media files it points to are uploaded, then
 * marks the record as uploaded in RecordDao and reports the outcome as a note_save analytics
 * event. Text and medical-template content are posted directly. Audio and video first upload their
 * single local file unless it is already flagged, persist that flag through ContentDao, then post
 * the content. Pictures are batched into a ResourceEntity and queued on ResourceUploader, whose
 * completion listener posts the content and saves per-picture upload flags. Every method returns
 * at once: results and failures reach the caller only as local record flags and analytics events.
 */
package com.seltetro.patient.recordlist.upload;

import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.seltetro.db.ContentDao;
import com.seltetro.db.RecordContentRelationDao;
import com.seltetro.db.RecordDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.AudioRecord;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.model.record.TextRecord;
import com.seltetro.patient.model.record.VideoRecord;
import com.seltetro.patient.model.record.content.AudioContent;
import com.seltetro.patient.model.record.content.MedicalRecordContent;
import com.seltetro.patient.model.record.content.PictureContent;
import com.seltetro.patient.model.record.content.TextContent;
import com.seltetro.patient.model.record.content.VideoContent;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;

public class ContentUploader {
    /**
     * 上传文字Content
     * <p>
     * 新增病历
     */
    public static void uploadText(TextRecord textRecord, TextContent textContent) {
        // Posts the content for the record's container and uid. On success the record is flagged
        // uploaded locally and a "新增" note_save event is sent. On error only a failure event with
        // the stack trace is sent, so the record stays unflagged.
        HttpClient.getPatientContentService()
                .saveTextContent(textRecord.getContainerId(), textRecord.getRecordUid(), textContent)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applyComputationSchedulers())
                .subscribe(objectHttpResult -> {
                    RecordDao.getInstance(XSLApplicationLike.getInstance())
                            .setRecordUploaded(textRecord.getRecordUid());
                    trackNoteSave("文本", "新增", String.valueOf(textRecord.getContainerId()), "成功", "");
                }, throwable -> trackNoteSave("文本", "新增", String.valueOf(textRecord.getContainerId()), "失败",
                        Log.getStackTraceString(throwable)));
    }

    /**
     * 上传编辑Content
     * <p>
     * 编辑病历
     */
    public static void uploadEditText(TextRecord textRecord, TextContent textContent) {
        // The service call is identical to uploadText; only the "编辑" label in the analytics event
        // differs.
        HttpClient.getPatientContentService()
                .saveTextContent(textRecord.getContainerId(), textRecord.getRecordUid(), textContent)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applyComputationSchedulers())
                .subscribe(objectHttpResult -> {
                    RecordDao.getInstance(XSLApplicationLike.getInstance())
                            .setRecordUploaded(textRecord.getRecordUid());
                    trackNoteSave("文本", "编辑", String.valueOf(textRecord.getContainerId()), "成功", "");
                }, throwable -> trackNoteSave("文本", "编辑", String.valueOf(textRecord.getContainerId()), "失败",
                        Log.getStackTraceString(throwable)));
    }

    /**
     * 上传音频Content
     *
     */
    public static void uploadAudioContent(final AudioRecord audioRecord, AudioContent audioContent) {
        HttpClient.getPatientContentService()
                .saveAudioContent(audioRecord.getContainerId(), audioRecord.getRecordUid(), audioContent)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applyComputationSchedulers())
                .subscribe(objectHttpResult -> {
                    // Unlike text, audio also signals a record list reload before the local
                    // uploaded flag is set.
                    RecordEventBus.notifyRecordReload();
                    RecordDao.getInstance(XSLApplicationLike.getInstance())
                            .setRecordUploaded(audioRecord.getRecordUid());
                    trackNoteSave("语音", "新增", String.valueOf(audioRecord.getContainerId()), "成功", "");
                }, throwable -> trackNoteSave("语音", "新增", String.valueOf(audioRecord.getContainerId()), "失败",
                        Log.getStackTraceString(throwable)));
    }

    /**
     * 上传音频
     *
     */
    public static void uploadAudio(final AudioRecord audioRecord, final AudioContent audioContent) {
        // An uploaded flag on the content value skips the file transfer, so a retry after a failed
        // content post does not resend the audio file.
        if (audioContent.getContentValue().isUploaded()) {
            uploadAudioContent(audioRecord, audioContent);
        } else {
            ResourceUploader.uploadFile("content.casehistory.file",
                    IOUtils.getLocalFilePath(audioContent.getContentValue().getUrl()),
                    new UploadCallback() {
                        @Override
                        public void onSuccess() {
                            // The flag is set and persisted before the content post so that, if
                            // the post fails, a later call takes the branch above instead of
                            // uploading the file again.
                            audioContent.getContentValue().setUploaded();
                            ContentDao.getInstance(XSLApplicationLike.getInstance())
                                    .updateContent(audioContent, audioRecord.getContainerId());
                            uploadAudioContent(audioRecord, audioContent);
                        }

                        @Override
                        public void onFailure(String message) {
                            // A failed file upload only reports an error; the content is never
                            // posted and nothing is retried here.
                            MedChartDataAnalyzerHelper.trackFileUploadError(message,
                                    String.valueOf(audioRecord.getContainerId()));
                        }
                    });
        }
    }

    /**
     * 上传图片
     *
     */
    public static void uploadPicture(final PictureRecord pictureRecord, final PictureContent pictureContent) {

        List<PictureContent.ContentValueBean> contentValues = pictureContent.getContentValue();

        // The stored copy of this content is looked up by uid so its uploaded-URL set can be
        // checked alongside each bean's own flag.
        PictureContent fileUploadedUrlSetPictureContent = (PictureContent) ContentDao
                .getInstance(XSLApplicationLike.getInstance())
                .findContent(pictureContent.getUid());

        // Stays empty when nothing is stored for this uid, so each picture is then judged only by
        // its own flag.
        Set<String> fileUploadedSet = new HashSet<>();

        if (fileUploadedUrlSetPictureContent != null) {
            fileUploadedSet = fileUploadedUrlSetPictureContent.getFileUploadedUrlSet();
        }
        // A final copy is needed because fileUploadedSet is reassigned above, and the anonymous
        // listener can only capture effectively final locals.
        final Set<String> uploadedUrlSet = fileUploadedSet;

        // The listener runs when ResourceUploader finishes this batch, receiving the successful
        // and failed File lists and whether none failed.
        ResourceEntity resourceEntity = new ResourceEntity(pictureContent, pictureRecord,
                new ResourceUploader.onUploadListener() {
                    @Override
                    public void onComplete(List<File> successList, List<File> failureList, boolean allSuccess) {
                        //如果上传成功通知服务器
                        if (allSuccess) {
                            // Posted only when no file in the batch failed. An empty batch is
                            // reported as success at once, so content whose pictures were all
                            // uploaded earlier is still posted.
                            uploadPictureContent(pictureRecord, pictureContent);
                        }
                        //保存本地标识
                        List<PictureContent.ContentValueBean> contentValues = pictureContent.getContentValue();
                        for (int i = 0; i < contentValues.size(); i++) {
                            PictureContent.ContentValueBean bean = contentValues.get(i);
                            // A picture counts as uploaded if it was already flagged, is in the
                            // stored URL set, or its local File is among this batch's successes.
                            // File equality compares paths, so the same getLocalFilePath mapping
                            // used when queueing must be used here. Example: with three beans,
                            // where the first is in the stored set, the second's file is missing
                            // and the third uploads, the flags end as true, false (unless already
                            // flagged), true.
                            boolean isUploaded = bean.isFileUploaded() || uploadedUrlSet.contains(bean.getUrl())
                                    || successList.contains(new File(IOUtils.getLocalFilePath(bean.getUrl())));
                            bean.setFileUploaded(isUploaded);
                            contentValues.set(i, bean);
                        }
                        pictureContent.setContentValue(contentValues);

                        // Saved even when some uploads failed, so the next uploadPicture call
                        // skips the files that did succeed.
                        ContentDao.getInstance(XSLApplicationLike.getInstance())
                                .saveContent(pictureContent, pictureContent.getPatientId());
                    }
                });

        // Only pictures not yet uploaded by either measure go into the batch.
        for (PictureContent.ContentValueBean box : contentValues) {
            if (fileUploadedSet.contains(box.getUrl())) {
                continue;
            }
            if (box.isFileUploaded()) {
                continue;
            }

            // A missing local file is reported and left out of the batch. It therefore neither
            // fails the batch nor blocks the content post, and its bean stays unflagged unless
            // flagged before.
            if (!FileUtils.fileExists(IOUtils.getLocalFilePath(box.getUrl()))) {
                MedChartDataAnalyzerHelper.trackFileUploadError("file not exist", String.valueOf(pictureRecord
                        .getContainerId()));
            } else {
                resourceEntity.addPath(IOUtils.getLocalFilePath(box.getUrl()));
            }
        }
        // Queued for ResourceUploader's single worker; this method returns before any file is
        // sent.
        ResourceUploader.addResource("medchart.casefolder.file", resourceEntity);
    }

    /**
     * 上传图片Content
     *
     */
    public static void uploadPictureContent(final BasicRecord basicRecord, final PictureContent pictureContent) {
        ResourceUploader.track("step12 uploadPictureContent in", "成功", "patientid=" + basicRecord.getContainerId());
        HttpClient.getPatientContentService()
                .savePictureContent(basicRecord.getContainerId(),
                        basicRecord.getRecordUid(),
                        pictureContent)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applyComputationSchedulers())
                .subscribe(objectHttpResult -> {
                    RecordDao.getInstance(XSLApplicationLike.getInstance())
                            .setRecordUploaded(basicRecord.getRecordUid());
                    // Both outcomes go through onPictureContentUploadCompleted, which labels the
                    // event as new or edit from the stored record's timestamps.
                    onPictureContentUploadCompleted(basicRecord.getContainerId(), basicRecord.getRecordUid(),
                            "成功", "");
                }, throwable -> {
                    throwable.printStackTrace();
                    onPictureContentUploadCompleted(basicRecord.getContainerId(), basicRecord.getRecordUid(),
                            "失败",
                            Log.getStackTraceString(throwable));
                });
    }

    /**
     * 上传视频
     *
     */
    public static void uploadVideo(final VideoRecord videoRecord, final VideoContent videoContent) {
        LogUtil.d("上传开始", videoRecord.getRecordUid());
        // Same skip-on-flag rule as uploadAudio.
        if (videoContent.getContentValue().isUploaded()) {
            LogUtil.d("上传重复", videoRecord.getRecordUid());
            uploadVideoContent(videoRecord, videoContent);
        } else {

            ResourceUploader.uploadFile("content.casehistory.file",
                    IOUtils.getLocalFilePath(videoContent.getContentValue().getUrl()), new UploadCallback() {
                        @Override
                        public void onSuccess() {
                            // The screenshot upload has a null callback, so its outcome is ignored
                            // and the content is posted without waiting for it. The uploaded flag
                            // set next covers only the main video file.
                            ResourceUploader.uploadFile("content.casehistory.file",
                                    IOUtils.getLocalFilePath(videoContent.getContentValue().getScreenshotsUrl()), null);
                            videoContent.getContentValue().setUploaded();
                            ContentDao.getInstance(XSLApplicationLike.getInstance())
                                    .updateContent(videoContent, videoRecord.getContainerId());
                            uploadVideoContent(videoRecord, videoContent);
                        }

                        @Override
                        public void onFailure(String message) {
                            MedChartDataAnalyzerHelper.trackFileUploadError(message,
                                    String.valueOf(videoRecord.getContainerId()));
                        }
                    });


        }
    }

    /**
     * 上传视频Content
     *
     */
    public static void uploadVideoContent(final VideoRecord videoRecord, VideoContent videoContent) {

        HttpClient.getPatientContentService()
                .saveVideoContent(videoRecord.getContainerId(), videoRecord.getRecordUid(), videoContent)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applyComputationSchedulers())
                .subscribe(objectHttpResult -> {
                    RecordEventBus.notifyRecordReload();
                    RecordDao.getInstance(XSLApplicationLike.getInstance())
                            .setRecordUploaded(videoRecord.getRecordUid());
                    // Video posts are always labelled "新增"; there is no edit variant of this
                    // method.
                    trackNoteSave("视频", "新增", String.valueOf(videoRecord.getContainerId()), "成功", "");
                }, throwable -> trackNoteSave("视频", "新增", String.valueOf(videoRecord.getContainerId()), "失败",
                        Log.getStackTraceString(throwable)));

    }

    /**
     * 上传病历模板Content
     */
    public static void uploadMedicalRecordContent(String from, final String type, final String recordUid,
            MedicalRecordContent medicalRecordContent) {
        // from selects the endpoint: "group" posts to the group service and "patient" to the
        // patient service. Any other value, null included, sends nothing. type is passed through
        // unchanged as the event label.
        if ("group".equals(from)) {
            HttpClient.getPatientContentService()
                    .saveMedicalContentToGroup(medicalRecordContent.getPatientId(),
                            recordUid,
                            medicalRecordContent)
                    .compose(RxUtils.applyComputationSchedulers())
                    .subscribe(objectHttpResult -> {
                        // On success the local record-content relation rows for this record are
                        // deleted before the record is flagged uploaded. On failure both are left
                        // as they were.
                        RecordContentRelationDao.getInstance(XSLApplicationLike.getInstance())
                                .deleteByRecordUid(recordUid);
                        RecordDao.getInstance(XSLApplicationLike.getInstance()).setRecordUploaded(recordUid);
                        trackNoteSave("病历模板", type, String.valueOf(medicalRecordContent.getPatientId()), "成功",
                                "");
                    }, throwable -> trackNoteSave("病历模板", type,
                            String.valueOf(medicalRecordContent.getPatientId()), "失败",
                            Log.getStackTraceString(throwable)));
        } else if ("patient".equals(from)) {
            HttpClient.getPatientContentService()
                    .saveMedicalContent(medicalRecordContent.getPatientId(), recordUid, medicalRecordContent)
                    .compose(RxUtils.applyComputationSchedulers())
                    .subscribe(objectHttpResult -> {
                        RecordContentRelationDao.getInstance(XSLApplicationLike.getInstance())
                                .deleteByRecordUid(recordUid);
                        RecordDao.getInstance(XSLApplicationLike.getInstance()).setRecordUploaded(recordUid);
                        trackNoteSave("病历模板", type, String.valueOf(medicalRecordContent.getPatientId()), "成功",
                                "");
                    }, throwable -> trackNoteSave("病历模板", type,
                            String.valueOf(medicalRecordContent.getPatientId()), "失败",
                            Log.getStackTraceString(throwable)));
        }
    }

    /**
     * Builds the five-field note_save event. The callers here pass result as "成功" or "失败", with
     * reason empty on success and the stack trace on failure.
     */
    public static void trackNoteSave(String itemType, String type, String itemNid, String result, String reason) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("item_type", itemType);
        map.put("type", type);
        map.put("item_nid", itemNid);
        map.put("result", result);
        map.put("reason", reason);
        MedChartDataAnalyzer.trackEvent("note_save", map);
    }

    private static void onPictureContentUploadCompleted(final int patientId, final String recordUid,
            final String result, final String reason) {

        // The record lookup and event are wrapped in an Observable subscribed through
        // RxUtils.applySchedulers, with no result or error handlers.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                BasicRecord record =
                        RecordDao.getInstance(XSLApplicationLike.getInstance()).getRecordById(recordUid);
                // A record missing from RecordDao sends no event at all.
                if (record != null) {
                    // Equal created and updated timestamps label the event "新增", any difference
                    // "编辑". For example, created 1000 with updated 1000 gives "新增", and updated
                    // 2000 gives "编辑".
                    String type = record.getCreatedTimestamp() == record.getUpdatedTimestamp() ? "新增" : "编辑";
                    trackNoteSave("图片", type, String.valueOf(patientId),
                            result, reason);
                }
                // Completion is signalled on both paths so the subscription ends even when no
                // event was sent.
                subscriber.onCompleted();
            }
        })
                .compose(RxUtils.applySchedulers())
                .subscribe();
    }
}
