package com.drarorel.dossier.testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import io.pelvano.gopro.activity.StateDescActivity;

/** Test support: the data many tests put in first, and the screens they open the way the app's callers do. */
public final class Seeds {

    private Seeds() {
    }

    /** The screen that the caller's start call (given the caller) starts, set up; the caller is a plain activity. */
    public static <T extends Activity> T opened(Class<T> screen, Consumer<Activity> start) {
        return opened(Activity.class, screen, start);
    }

    private static <T extends Activity> T opened(Class<? extends Activity> caller, Class<T> screen, Consumer<Activity> start) {
        Activity from = Robolectric.buildActivity(caller).setup().get();
        start.accept(from);
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The follow-up chat with this patient (name may be null), as the patient list opens it. */
    public static FollowupChatPlusActivity chat(String patientId, String key, String name) {
        FollowupPatient patient = new FollowupPatient();
        patient.setId(patientId);
        patient.setFollowupMessageKey(key);
        patient.setPatientName(name);
        return opened(FollowupChatPlusActivity.class, host -> FollowupChatPlusActivity.go(host, patient, "test"));
    }

    /** A new record (as MedicalRecord.newMedicalRecordWithUid makes it: kept, not uploaded) stored on this device. */
    public static MedicalRecord record(String uid, String patientName) {
        MedicalRecord r = MedicalRecord.newMedicalRecordWithUid(uid);
        if (patientName != null) {
            r.setPatientName(patientName);
        }
        MedicalRecordDao.getInstance().insertMedicalRecord(r);
        return r;
    }

    /** The stored record in the record screen, as the record list opens it. */
    public static MedicalRecordDetailActivity recordScreen(String uid) {
        return opened(StateDescActivity.class, MedicalRecordDetailActivity.class,
                from -> MedicalRecordDetailActivity.go(from, uid, false, "list"));
    }

    /** A patient saved through the app's PatientTools, as its patient screens save one. */
    public static Patient patient(JSONObject body) throws Exception {
        AtomicReference<Patient> saved = new AtomicReference<>();
        PatientTools.savePatient(RuntimeEnvironment.getApplication(), body).subscribe(saved::set);
        LocalApp.idleUntil(() -> saved.get() != null);
        return saved.get();
    }

    /** A patient saved through the project client's patient service; answers its id. */
    public static int patientId(JSONObject body) {
        return HttpClient.getPatientService().savePatient(body).lift(new HttpResponseListOperator<>()).toBlocking().first().getId();
    }

    /** The screen the caller has just started for a result, of the class it names, run as Android would run it. */
    public static <T extends Activity> T opened(Activity caller, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    public static void returned(Activity screen, Activity caller) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
