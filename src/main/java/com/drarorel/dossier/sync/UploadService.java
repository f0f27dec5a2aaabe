package com.drarorel.dossier.sync;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.index.events.RecordEvent;
import com.welveza.synchronize.UploadSingleRecordTask;
import com.welveza.synchronize.UploadTagsTask;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Sends the signed-in user's local changes to the server: first the folder tags, then every
 * record that is not uploaded yet, one UploadSingleRecordTask each. Nothing is sent offline, in
 * offline mode or without a signed-in user. In data-save mode on a mobile network the
 * attachments stay local (UploadSingleRecordTask holds those records back).
 */
public class UploadService {
    private static CompositeSubscription subscriptions = new CompositeSubscription();

    public static synchronized void start() {
        if (!canUpload()) {
            return;
        }
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        // The tags go first (the records name them); the records are read off the main thread.
        new UploadTagsTask().execute(() -> XslExecutors.THREAD_POOL_EXECUTOR.submit(UploadService::uploadModifiedRecords));
    }

    public static synchronized void stop() {
        subscriptions.unsubscribe();
    }

    /** Uploads the record of each event that the user made (MainTabActivity's sync subscription). */
    public static Action1<RecordEvent> getUploadAction() {
        return event -> {
            if (canUpload() && event.medicalRecordId != null) {
                upload(event.medicalRecordId);
            }
        };
    }

    private static void uploadModifiedRecords() {
        String userId = UserSystemUtil.getCurrentUserId();
        List<MedicalRecord> records = MedicalRecordDao.getInstance().loadModifiedMedicalRecords(userId);
        for (MedicalRecord record : records) {
            if (!canUpload()) {
                return;
            }
            upload(record.getUid());
        }
    }

    private static synchronized void upload(String recordUid) {
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        Subscription subscription = new UploadSingleRecordTask(recordUid, isDataSaveMode()).execute();
        subscriptions.add(subscription);
    }

    private static boolean isDataSaveMode() {
        return !AppUseStateShareService.getInstance().isSaveDataModeOff() && !NetworkUtils.isWifi();
    }

    private static boolean canUpload() {
        return UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected()
                && !AppUseStateShareService.getInstance().getOfflineModeState();
    }
}
