/*
 * Uploads one medical record to the sync server, after first uploading its pending attachments,
 * and reports progress through a PublishSubject. upload() chains three steps on the computation
 * scheduler: it loads the record by uid into the shared medicalRecord field, uploads its
 * attachments (skipped for deleted records), and posts the record JSON only if that step returned
 * true. Attachment files are sent through a shared thread pool, and their futures are polled in
 * submission order, with each success emitting a percentage; the record step emits 99% first. On
 * server success the record and its related tables are marked uploaded, and each server outcome is
 * reported to analytics through trackUpload.
 */
package com.welveza.synchronize;

import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.http.OkHttpClientFactory;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.SyncDataUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * 上传单条病历及其附件
 *
 * @see SingleRecordUploadProgress
 */
public class UploadSingleRecordTask {
    /**
     * Result value for failed uploads; trackUpload adds a reason entry only when it receives this
     * exact value.
     */
    private final static String FAILED = "failed";
    /**
     * Progress stream; being a PublishSubject, it delivers only the events emitted after a
     * subscriber attaches.
     */
    private PublishSubject<SingleRecordUploadProgress> progressBus;
    private String uid;
    /**
     * getMedicalRecord fills this field, and uploadMedicalRecord and trackUpload read it later, so
     * they depend on the load step having run first in the chain.
     */
    private MedicalRecord medicalRecord;
    /**
     * When true, a record with pending attachments is not uploaded at all, because uploadAffixes
     * returns false before it submits any file.
     */
    private boolean dataSaveMode;
    /**
     * Denominator for attachment progress; it is set while the upload list is being built and read
     * while the futures are polled.
     */
    private int affixesTotalCount;

    public UploadSingleRecordTask(String uid, boolean dataSaveMode) {
        progressBus = PublishSubject.create();
        this.uid = uid;
        this.dataSaveMode = dataSaveMode;
    }

    /**
     * Fire-and-forget run: results are discarded and errors go to the empty handler, while the
     * work runs on the computation scheduler set in upload().
     */
    public Subscription execute() {
        return upload().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean uploadResult) {

            }
        }, EmptyErrorHandler.getEmptyErrorHandler());
    }

    /**
     * Results and errors arrive on the main thread. onProgress gets its own subscription to
     * progressBus, which is not part of the returned Subscription, and it attaches after the
     * upload is subscribed, so it sees only progress emitted from then on.
     */
    public Subscription executeWithAction(Action1<Boolean> onNext, Action1<Throwable> onError, Action1<SingleRecordUploadProgress> onProgress) {
        Subscription subscription = upload().observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError);
        if (onProgress != null) {
            progressBus.observeOn(AndroidSchedulers.mainThread()).subscribe(onProgress);
        }
        return subscription;
    }

    /**
     * The attachments must succeed before the record is posted; a false from the attachment step
     * turns straight into false, and no record request is sent.
     */
    private Observable<Boolean> upload() {
        return getMedicalRecord(uid)
                .flatMap(new Func1<MedicalRecord, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(MedicalRecord record) {
                        return uploadAffixes(record);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean affixesUploaded) {
                        if (affixesUploaded) {
                            return uploadMedicalRecord();
                        }
                        return Observable.just(false);
                    }
                }).subscribeOn(Schedulers.computation());
    }

    /**
     * The DAO lookup runs when this is subscribed, and its result is stored in the medicalRecord
     * field as a side effect before it is emitted.
     */
    private Observable<MedicalRecord> getMedicalRecord(final String uid) {
        return Observable.create(new Observable.OnSubscribe<MedicalRecord>() {
            @Override
            public void call(Subscriber<? super MedicalRecord> subscriber) {
                medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(medicalRecord);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * A deleted record emits true without uploading attachments, so its deletion can still be
     * sent; otherwise this emits the blocking result of the String overload.
     */
    private Observable<Boolean> uploadAffixes(final MedicalRecord medicalRecord) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    if (medicalRecord.isDeleted()) {
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(uploadAffixes(medicalRecord.getUid()));
                    }
                }
            }
        });
    }

    /**
     * The 99% progress is emitted as soon as this method is called, before any request. A record
     * that is both deleted and never uploaded is removed locally with hardDelete and reported as a
     * success without contacting the server.
     */
    private Observable<Boolean> uploadMedicalRecord() {
        progressBus.onNext(new SingleRecordUploadProgress("99%"));
        if (medicalRecord.isDeleted() && medicalRecord.neverUploaded()) {
            MedicalRecordDao.getInstance().hardDelete(uid);
            return Observable.just(true);
        }
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // A null JSON emits false; the return inside try still runs the finally block,
                // which completes the subscriber.
                String jsonMedicalRecord = SyncDataUtil.setMedicalRecordJson(medicalRecord);
                Response response = null;
                try {
                    if (jsonMedicalRecord == null) {
                        subscriber.onNext(false);
                        return;
                    }
                    OkHttpClient client = OkHttpClientFactory.getDefaultClient();
                    RequestBody body = RequestBody.create(SyncDataUtil.JSON, jsonMedicalRecord);
                    Request request = new Request.Builder()
                            .url(AppUrls.MEDICAL_RECORDS_SYNC_UPLOAD)
                            .post(body)
                            .addHeader("sessionKey", UserSystemUtil.getUserToken())
                            .addHeader("clientVer", XSLApplicationLike.appVersionInfo().versionName)
                            .addHeader("clientType", "android")
                            .build();
                    // Synchronous call, so it blocks the subscribing thread, which is the
                    // computation scheduler set in upload().
                    response = client.newCall(request).execute();

                    // HTTP success alone is not enough: the body must also pass
                    // BaseJsonResult.isSuccessful, and otherwise the failure reason parsed from
                    // that body is tracked.
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        if (BaseJsonResult.isSuccessful(responseBody)) {
                            //更新病历状态,病历中影像单信息状态...
                            MedicalRecordDao.getInstance().updateUploadStatus(uid, "1");
                            // The attachment DAO gets two status codes here, while the record,
                            // diagnosis, template value, timeline and reminder tables are each set
                            // to 1 for this uid.
                            MedicalRecord_AffixDao.getInstance().updateUploadStatus(uid, "21", "11");
                            MedicalRecordDiagnosisDao.getInstance().updateUploadStatus(uid, "1");
                            UserTemplateFieldValueDao.getInstance().updateUploadStatus(uid, "1");
                            Chart_TimelineDao.getInstance().updateUploadStatus(uid, "1");
                            UserRemindsDao.getInstance().updateUploadStatus(uid, "1");
                            trackUpload("succeeded", medicalRecord, "");
                            subscriber.onNext(true);
                            // The record-updated notification is skipped for deleted records.
                            if (!medicalRecord.isDeleted()) {
                                MedicalRecordsEventBus.notifyRecordUpdated(uid, true);
                            }
                        } else {
                            trackUpload(FAILED, medicalRecord, BaseJsonResult.getFailReason(responseBody));
                            subscriber.onNext(false);
                        }
                    } else {
                        // Non-2xx response: the raw response body is tracked as the failure
                        // reason.
                        subscriber.onNext(false);
                        trackUpload(FAILED, medicalRecord, response.body().string());
                    }
                } catch (Exception e) {
                    // Any exception, including a network error, becomes a false result, and its
                    // stack trace is tracked as the reason.
                    subscriber.onNext(false);
                    trackUpload(FAILED, medicalRecord, Log.getStackTraceString(e));
                } finally {
                    // Closes the response body on every path; errors from closing are only
                    // printed, so the subscriber is still completed afterwards.
                    try {
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (subscriber != null && !subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }

    /**
     * 上传当前病历下的影像信息及所有影像文件
     */
    private boolean uploadAffixes(String chartUid) {

        // Returns false when the list cannot be loaded or data-save mode is on, and true when
        // nothing is pending; otherwise the result comes from re-querying hasAttachmentUpload, so
        // exceptions thrown in between are printed and still fall through to that check.
        try {
            List<MedicalRecord_Affix> medicalRecord_affixes;
            //找到此病历下所有未上传的影像信息
            medicalRecord_affixes = MedicalRecord_AffixDao.getInstance().loadUnUploadedAttachments(chartUid);
            // A null list is tracked as a load failure, and it stops the whole record upload.
            if (medicalRecord_affixes == null) {
                MedChartDataAnalyzerHelper.trackPreUpload("affix",
                        chartUid, "load_affix_failed");
                return false;
            }

            if (medicalRecord_affixes.isEmpty()) { // 没有附件
                MedChartDataAnalyzerHelper.trackPreUpload("affix",
                        chartUid, "no_affix_to_upload");
                return true;
            }
            // This check comes after the empty case, so a record with no pending attachments still
            // uploads in data-save mode.
            if (dataSaveMode) {
                return false;
            }
            List<Future<FileUploadResult>> futures = new ArrayList<>();
            // Walks the list backwards so that remove(i) only shifts entries that have already
            // been visited.
            for (int i = medicalRecord_affixes.size() - 1; i >= 0; i--) {
                MedicalRecord_Affix medicalRecord_Affix = medicalRecord_affixes.get(i);
                // Entries that need no upload, and deleted entries, are dropped from the list;
                // deleted ones are also marked with status 1 locally, and no file is sent for
                // them.
                if (medicalRecord_Affix.noNeedToUpload()) {
                    medicalRecord_affixes.remove(i);
                    continue;
                }
                if (medicalRecord_Affix.isDeleted()) {
                    MedicalRecord_AffixDao.getInstance().updateAttachmentUploadStatus(
                            "1", medicalRecord_Affix.getUid());
                    medicalRecord_affixes.remove(i);
                    continue;
                }
                // Set to the current list size each time a kept entry is reached; when no entries
                // are dropped, it ends equal to the number of futures.
                affixesTotalCount = medicalRecord_affixes.size();
                // Video attachments submit two tasks, the first one for the path from
                // getFilePathImageB; only the second task's future is kept, so the first does not
                // affect progress or status updates here.
                if ("vedio".equals(medicalRecord_Affix.getFiletype())) {
                    UploadFileTask uploadFileTask1 = new UploadFileTask(chartUid, medicalRecord_Affix,
                            FileUtils.getFilePathImageB(medicalRecord_Affix.getFilepath()));
                    XslExecutors.THREAD_POOL_EXECUTOR.submit(uploadFileTask1);
                    UploadFileTask uploadFileTask2 = new UploadFileTask(chartUid, medicalRecord_Affix,
                            medicalRecord_Affix.getFilepath());
                    futures.add(XslExecutors.THREAD_POOL_EXECUTOR.submit(uploadFileTask2));
                } else {
                    UploadFileTask uploadFileTask = new UploadFileTask(chartUid, medicalRecord_Affix,
                            medicalRecord_Affix.getFilepath());
                    futures.add(XslExecutors.THREAD_POOL_EXECUTOR.submit(uploadFileTask));
                }
                MedChartDataAnalyzerHelper.trackPreUpload("affix",
                        chartUid, medicalRecord_Affix.getUid());
            }
            // Busy-polls the head future, so results are handled in submission order and a slow
            // head delays all later ones. Example with 4 futures: the successes report 0%, 25%,
            // 50% and 75%, because the size is read before the finished future is removed; the
            // record step then emits 99%.
            while (!futures.isEmpty()) {
                Future<FileUploadResult> future = futures.get(0);
                if (future.isDone()) {
                    boolean result = future.get().isResult();
                    // Only a successful result marks the attachment uploaded and stores the file
                    // path the task returned; a failed result is removed without any status
                    // change.
                    if (result) {
                        String progress = (affixesTotalCount - futures.size()) * 100 / affixesTotalCount + "%";
                        SingleRecordUploadProgress uploadProgress = new SingleRecordUploadProgress(progress);
                        progressBus.onNext(uploadProgress);
                        MedicalRecord_AffixDao.getInstance().updateAttachmentUploadStatusAndFilePath(
                                "1", future.get().getAffxiUid(), future.get().getFilePath());

                    }
                    futures.remove(future);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success means the DAO finds no attachment of this record still awaiting upload, whatever
        // the individual task results were.
        return !MedicalRecord_AffixDao.getInstance().hasAttachmentUpload(chartUid);
    }

    /**
     * Records the outcome as an analytics event with the uid and an action taken from the record:
     * delete when it is deleted, update when ver is non-blank and not 2, and create otherwise. For
     * example, a blank ver or ver 2 gives create, and ver 3 gives update. Exceptions are printed,
     * so tracking never changes the upload result.
     */
    private void trackUpload(String result, MedicalRecord medicalRecord, String message) {
        String action = medicalRecord.isDeleted() ? "delete" :
                !StringUtils.isBlank(medicalRecord.getVer()) && !"2".equals(medicalRecord.getVer()) ? "update" : "create";
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("action_type", "upload");
            map.put("medrecord_type", "medicalrecord");
            if (FAILED.equals(result)) {
                map.put("reason", message);
            }
            map.put("uid", uid);
            map.put("action", action);
            MedChartDataAnalyzer.trackEvent(
                    MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
