package com.drarorel.dossier.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.drarorel.dossier.BuildConfig;
import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.medchart.index.events.RecordUpdated;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;

/**
 * Record sync both ways: a record with a photo goes up (the photo to cloud storage first), and a
 * device that does not hold it brings it down again with the photo's stored path, and then the photo
 * itself from the record's folder on the server. The sync keeps the server's time, and the next one lists only
 * what changed since.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /** The application as the app start makes it, with the version name that the sync calls send. */
    private static Application started() {
        Application app = RuntimeEnvironment.getApplication();
        com.welveza.followup.application.XSLApplicationLike.init(app);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.versionName == null) {
            info.versionName = BuildConfig.VERSION_NAME;
        }
        return app;
    }

    @Test
    public void recordWithPhotoGoesUpAndComesBackDown() throws Exception {
        Application app = started();
        try (LocalApp local = LocalApp.start()) {
            local.signIn("13800004002", "secret02");
            AppUseStateShareService.getInstance().setOfflineModeState(false);
            // on Wi-Fi: on a mobile network the data saver keeps attachments (and so their record) local
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Seeds.record("dl-1", "Zhao Liu");
            File photo = new File(IOUtils.getExternalDirForRecord(), "dl-photo.jpg");
            byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(jpeg);
            }
            MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
            affix.setUid("dl-1-a");
            affix.setMedicalrecorduid("dl-1");
            affix.setFiletype("image");
            affix.setFilepath(photo.getPath());
            MedicalRecordRepositories.getInstance().saveAttachmentInfo(affix, "dl-1-e");
            MedicalRecordRepositories.getInstance().updateChart_Timeline("dl-1-e", "dl-1", "");

            upload("dl-1");
            assertEquals("1", MedicalRecordDao.getInstance().findUploadStatus("dl-1"));
            String remote = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("dl-1-a").getFilepath();
            assertTrue(remote, !remote.equals(photo.getPath()) && remote.endsWith("dl-photo.jpg"));

            // another device: nothing local, never synced
            assertTrue(app.deleteDatabase("dossier.db"));
            MySharedPreferences.setLastSynchronizeTime("");
            DownloadService.start();
            // the download's end: the list's server time is kept as the last sync time once every record is saved
            LocalApp.idleUntil(() -> !MySharedPreferences.getLastSynchronizeTime().isEmpty());
            assertEquals("Zhao Liu", MedicalRecordDao.getInstance().findMedicalRecord("dl-1").getPatientName());
            assertEquals(remote, MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("dl-1-a").getFilepath());
            // the next sync sends that time and, nothing changed since, lists nothing
            MedChartHttpJsonResult<List<MedicalRecordStatus>> again = new Gson().fromJson(
                    HttpServese.downloadRecordListFromService(UserSystemUtil.getUserToken()),
                    new TypeToken<MedChartHttpJsonResult<List<MedicalRecordStatus>>>() {
                    }.getType());
            assertTrue(again.isResult());
            assertEquals(0, again.getObj().size());

            // the record's viewer fetches the photo, which this device doesn't hold, by {userId}/{recordUid}/{name}
            assertTrue(photo.delete());
            boolean[] fetched = new boolean[1];
            new DownloadFileTask(MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("dl-1-a"), photo.getPath(),
                    new DownloadFileTask.DownloadCallBack() {
                        public void onSuccess() {
                            fetched[0] = true;
                        }

                        public void onFail() {
                        }
                    }).run();
            assertTrue(fetched[0]);
            assertArrayEquals(jpeg, Files.readAllBytes(photo.toPath()));
        }
    }

    /** Uploads the record and waits for the upload's end: its last step announces the record (after it, nothing of the upload writes the database). */
    private static void upload(String uid) throws Exception {
        List<String> updated = new CopyOnWriteArrayList<>();
        Subscription updates = MedicalRecordsEventBus.eventsOfType(RecordUpdated.class).subscribe(e -> updated.add(e.medicalRecordId));
        UploadService.start();
        LocalApp.idleUntil(() -> updated.contains(uid));
        updates.unsubscribe();
    }

    @Test
    public void uploadedRecordOpensFromTheServerAndItsEditReplacesItOnAnotherPhone() throws Exception {
        started();
        try (LocalApp local = LocalApp.start()) {
            local.signIn("13800004003", "secret03");
            AppUseStateShareService.getInstance().setOfflineModeState(false);
            Seeds.record("ed-1", "Qian Qi");
            upload("ed-1");

            // another phone, not holding it, opens the record: from the server
            MedicalRecordDao.getInstance().hardDelete("ed-1");
            TextView name = Seeds.recordScreen("ed-1").findViewById(R.id.patient_name);
            LocalApp.idleUntil(() -> "Qian Qi".contentEquals(name.getText()));

            // this phone edits the record and uploads it again, while that phone keeps the version it opened
            MedicalRecord otherPhone = MedicalRecordDao.getInstance().findMedicalRecord("ed-1");
            MedicalRecord record = MedicalRecordDao.getInstance().findMedicalRecord("ed-1");
            record.setPatientName("Qian Qiqi");
            record.setChanged(); // as the record's edit screen saves it
            MedicalRecordDao.getInstance().update(record, "ed-1");
            upload("ed-1");
            MedicalRecordDao.getInstance().update(otherPhone, "ed-1"); // that phone syncs

            MySharedPreferences.setLastSynchronizeTime("");
            DownloadService.start();
            LocalApp.idleUntil(() -> !MySharedPreferences.getLastSynchronizeTime().isEmpty());
            assertEquals("Qian Qiqi", MedicalRecordDao.getInstance().findMedicalRecord("ed-1").getPatientName());
            assertEquals(record.getVer(), MedicalRecordDao.getInstance().findMedicalRecord("ed-1").getVer());
        }
    }
}
