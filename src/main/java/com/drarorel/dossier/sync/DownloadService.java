package com.drarorel.dossier.sync;

import android.text.TextUtils;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.service.DownloadMedicalRecord;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welveza.medchart.index.MedicalRecordsEventBus;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Brings the signed-in user's records down from the server. It asks for the records changed since
 * the last sync (uid and server version), downloads each one whose server version is newer than
 * the local one and that has no local change waiting for upload, and saves it through
 * MedicalRecordRepositories. The server time of the list becomes the next sync's timestamp.
 * One run at a time; nothing runs offline, in offline mode or without a signed-in user.
 */
public class DownloadService {
    private static Subscription subscription;

    public static synchronized void start() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            return;
        }
        if (!UserSystemUtil.hasUserLogin() || NetworkUtils.noNetworkConnection()
                || AppUseStateShareService.getInstance().getOfflineModeState()) {
            return;
        }
        subscription = Observable.fromCallable(DownloadService::synchronize)
                .subscribeOn(Schedulers.io())
                .subscribe(count -> finish(), error -> {
                    error.printStackTrace();
                    finish();
                });
    }

    public static synchronized void stop() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        finish();
    }

    private static synchronized void finish() {
        subscription = null;
        Global.setLastSynchronizeTime("");
    }

    /** Returns the number of records saved. */
    private static int synchronize() {
        Global.setLastSynchronizeTime(TimeUtil.gettimeYMDkkms());
        String listJson = HttpServese.downloadRecordListFromService(UserSystemUtil.getUserToken());
        if (TextUtils.isEmpty(listJson)) {
            return 0;
        }
        MedChartHttpJsonResult<List<MedicalRecordStatus>> result = new Gson().fromJson(listJson,
                new TypeToken<MedChartHttpJsonResult<List<MedicalRecordStatus>>>() {
                }.getType());
        if (result == null || !result.isResult()) {
            return 0;
        }
        List<MedicalRecordStatus> changed = result.getObj();
        int saved = 0;
        boolean complete = true;
        if (changed != null && !changed.isEmpty()) {
            HashMap<String, String> localVersions = MedicalRecordDao.getInstance().findAllVer(changed);
            MedicalRecordsEventBus.notifyRecordSyncProgress(changed.size());
            DownloadMedicalRecord downloader = new DownloadMedicalRecord();
            for (MedicalRecordStatus status : changed) {
                if (Thread.currentThread().isInterrupted()) {
                    return saved;
                }
                String localVersion = localVersions.get(status.getUid());
                if (localVersion != null && (StringUtils.convertToInt(localVersion, 0) >= status.getVer()
                        || "0".equals(MedicalRecordDao.getInstance().findUploadStatus(status.getUid())))) {
                    continue;
                }
                String recordJson = HttpServese.getMedicalRecord(status.getUid());
                if (TextUtils.isEmpty(recordJson)) {
                    complete = false;
                    continue;
                }
                JsonMedicalRecord record = downloader.save(recordJson);
                if (record == null) {
                    MedicalRecordsEventBus.notifyRecordDeleted(status.getUid(), true);
                } else if (localVersion == null) {
                    MedicalRecordsEventBus.notifyRecordCreated(status.getUid(), true);
                } else {
                    MedicalRecordsEventBus.notifyRecordUpdated(status.getUid(), true);
                }
                saved++;
            }
        }
        // A partial run keeps the old timestamp, so the missed records come again next time.
        if (complete && !TextUtils.isEmpty(result.getServerTime())) {
            MySharedPreferences.setLastSynchronizeTime(result.getServerTime());
        }
        return saved;
    }
}
