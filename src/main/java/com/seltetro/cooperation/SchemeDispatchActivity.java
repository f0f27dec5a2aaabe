/*
 * Handles links with the welveza-medclips scheme by their host. After an init check and an 800 ms
 * delay it sends logged-out users to the access screen; otherwise it opens login, register, the
 * circle tab, an in-app web page or the medical record detail screen. For record creation and
 * editing, initParameters first copies the link's query values into the fields. Once the detail
 * screen returns RESULT_OK, those fields feed saveRelation, saveOriginMedicalRecord and emitRecord
 * inside an Observable composed with RxUtils.applySchedulers. The saved record then goes either to
 * the JS event module or to RecordEventBus, depending on the window type.
 */
package com.seltetro.cooperation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.Gson;
import com.seltetro.db.RecordContentRelationDao;
import com.seltetro.db.RecordDao;
import com.seltetro.db.model.RecordContentRelation;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.OriginMedicalRecord;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.obleren.kit.modules.XslRnEventModule;

import java.util.Properties;

import rx.Observable;

/**
 * 用于分发scheme事件
 */
@Deprecated
public class SchemeDispatchActivity extends BaseActivity {

    /**
     * Value of the link's type query parameter; only "group" and "patient" lead to a container id
     * being parsed and to an event in emitRecord.
     */
    private String window;

    /**
     * Group id or patient id from the link, depending on window; stays 0 when window is neither
     * type.
     */
    private int containerId;
    /**
     * Set by initParameters to 1 for an edit link and 0 otherwise, then stored on the content
     * relation.
     */
    private int action;

    /**
     * These three ids are read from the link only for medical_edit; for creation
     * onCreateMedicalRecord uses its own locals and leaves them untouched.
     */
    private String medicalRecordUid;
    private String dataUid;
    private String recordUid;

    /**
     * Event names passed to XslRnEventModule.sendEventToJS when the window is a group.
     */
    public static final String RN_EVENT_CREATE_MEDICAL = "onMedicalCreate";
    public static final String RN_EVENT_EDIT_MEDICAL = "onMedicalEdit";

    public static final String TYPE_GROUP = "group";
    public static final String TYPE_MEDICAL = "patient";

    public static final String ACTION_OPEN_CIRCLR = "open-circle";
    public static final String ACTION_CREATE_MEDICAL = "medical_create";
    public static final String ACTION_EDIT_MEDICAL = "medical_edit";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_URL_INNER = "URL_INNER";

    /**
     * Request codes matched in onActivityResult to pick what to do with the returned result.
     */
    public static final int REQUEST_CODE_CREATE_MEDICAL = 1;
    public static final int REQUEST_CODE_EDIT_MEDICAL = 2;
    public static final int REQUEST_CODE_WEBVIEW = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ExtraWorkInitHelper(this).checkInit();
        // Dispatch waits 800 ms after the init check; a logged-out user gets the access screen
        // instead and the link is dropped.
        new Handler().postDelayed(() -> {
            if (UserSystem.hasUserLogin(SchemeDispatchActivity.this)) {
                dispatch(getIntent().getData());
            } else {
                startActivity(new Intent(SchemeDispatchActivity.this, AccessControlActivity.class));
                finish();
            }
        }, 800);
    }

    private void dispatch(Uri uri) {
        // A null data uri or any other scheme closes the activity without doing anything.
        if (uri == null || !"welveza-medclips".equals(uri.getScheme())) {
            finish();
            return;
        }
        String host = uri.getHost();

        // Switching on a null String throws NullPointerException, so a missing host is mapped to
        // an empty string and lands in the default branch.
        switch (host == null ? "" : host) {
            case ACTION_LOGIN:
                NewUserSystem.goToLoginActivity(this);
                finish();
                break;
            case ACTION_REGISTER:
                UserSystemUtil.goToRegisterActivity(this);
                finish();
                break;
            case ACTION_OPEN_CIRCLR:
                String circleUrl = getCircleUrl();
                MainTabActivity.goCircleTab(this, circleUrl);
                finish();
                break;
            case ACTION_URL_INNER:
                circleUrl = getCircleUrl();
                // Only http or https pages whose host matches one of the configured url.
                // properties are opened; anything else just closes this activity.
                if (!isOwnPage(circleUrl)) {
                    finish();
                    break;
                }
                Intent intent = new Intent(this, MedclipsWebViewActivity.class);
                intent.putExtra("url", circleUrl);
                // The activity stays open for the web page's result, which is handled under
                // REQUEST_CODE_WEBVIEW.
                startActivityForResult(intent, REQUEST_CODE_WEBVIEW);
                break;
            case ACTION_CREATE_MEDICAL:
                // On a missing or non-numeric groupId or patientId, tryInitParameters has already
                // finished the activity, so nothing is started.
                if (!tryInitParameters(uri)) {
                    break;
                }
                // No record uid is passed for creation; onCreateMedicalRecord later reads
                // KEY_RECORD_UID from the result data.
                startActivityForResult(new Intent(this, MedicalRecordDetailActivity.class), REQUEST_CODE_CREATE_MEDICAL);
                break;
            case ACTION_EDIT_MEDICAL:
                if (!tryInitParameters(uri)) {
                    break;
                }
                intent = new Intent(this, MedicalRecordDetailActivity.class);
                intent.putExtra("KEY_RECORD_UID", medicalRecordUid);
                intent.putExtra("isFromChat", false);
                // The source-page extra is added only for group links.
                if (TYPE_GROUP.equals(window)) {
                    intent.putExtra("SensorsDataSourcePage", "协作群组更新");
                }
                startActivityForResult(intent, REQUEST_CODE_EDIT_MEDICAL);
                break;
            default:
                // Any other host, including an empty one, falls back to the loading screen.
                startActivity(new Intent(this, MainLoadingActivity.class));
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result closes the activity with nothing saved.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CREATE_MEDICAL:
                onCreateMedicalRecord(data);
                break;
            case REQUEST_CODE_EDIT_MEDICAL:
                onEditMedicalRecord(data);
                break;
            case REQUEST_CODE_WEBVIEW:
                // After the web page returns OK, MainTabActivity is started only when the activity
                // manager reports a stack count of exactly 2; in every case this activity then
                // finishes.
                if (XslActivityManager.getInstance().getStackCount() == 2) {
                    Intent intent = new Intent(SchemeDispatchActivity.this, MainTabActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isJump", false);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    /**
     * 编辑病例
     */
    private void onEditMedicalRecord(Intent data) {

        Observable.create((Observable.OnSubscribe<OriginMedicalRecord>) subscriber -> {
            String patientName = data.getStringExtra("PATIENT_NAME");
            String age = data.getStringExtra("age");
            String ageUnit = data.getStringExtra("ageUnit");

            // An edit link without recordUid still gets a fresh UUID for storage, but the
            // recordUid field stays blank, so emitRecord for a patient window reports the record
            // as created rather than updated.
            String uid = recordUid;
            if (StringUtils.isBlank(uid)) {
                uid = SystemUtils.generateUUID();
            }
            // The relation is written before the record, and both use the same three ids.
            saveRelation(medicalRecordUid, uid, dataUid);
            OriginMedicalRecord record = saveOriginMedicalRecord(medicalRecordUid,
                    patientName,
                    age,
                    ageUnit,
                    uid,
                    dataUid);
            // The record is emitted before the update notification is posted on
            // MedicalRecordsEventBus.
            subscriber.onNext(record);
            MedicalRecordsEventBus.notifyRecordUpdated(medicalRecordUid);
            if (subscriber != null && !subscriber.isUnsubscribed())
                subscriber.onCompleted();
        }).compose(RxUtils.applySchedulers()).subscribe(originMedicalRecord -> emitRecord(window, RN_EVENT_EDIT_MEDICAL, originMedicalRecord), this::onSaveFailed);
        // finish is called right after subscribing, without waiting for the save or for
        // emitRecord.
        finish();
    }

    /**
     * 保存已经创建好的病例内容
     */
    private void onCreateMedicalRecord(Intent data) {
        Observable.create((Observable.OnSubscribe<OriginMedicalRecord>) subscriber -> {
            // These locals shadow the fields of the same names, so the fields keep their link
            // values; the recordUid field stays unset and emitRecord treats the record as created.
            String medicalRecordUid = data.getStringExtra("KEY_RECORD_UID");
            String patientName = data.getStringExtra("PATIENT_NAME");
            String age = data.getStringExtra("age");
            String ageUnit = data.getStringExtra("ageUnit");

            // Creation always mints new record and data uids, and takes the medical record uid
            // from the detail screen's result.
            String recordUid = SystemUtils.generateUUID();
            String dataUid = SystemUtils.generateUUID();

            saveRelation(medicalRecordUid, recordUid, dataUid);
            OriginMedicalRecord record = saveOriginMedicalRecord(medicalRecordUid,
                    patientName,
                    age,
                    ageUnit,
                    recordUid,
                    dataUid);
            subscriber.onNext(record);
            MedicalRecordsEventBus.notifyRecordCreated(medicalRecordUid, false);
            if (subscriber != null && !subscriber.isUnsubscribed())
                subscriber.onCompleted();
        }).compose(RxUtils.applySchedulers()).subscribe(record -> emitRecord(window, RN_EVENT_CREATE_MEDICAL, record), this::onSaveFailed);
        finish();
    }

    /**
     * 保存原始病例
     */
    private OriginMedicalRecord saveOriginMedicalRecord(String medicalRecordUid,
                                                        String patientName,
                                                        String age,
                                                        String ageUnit,
                                                        String recordUid,
                                                        String dataUid) {
        // Builds the record from the fields containerId and window set by initParameters plus the
        // given ids and patient data, then inserts it through RecordDao and returns the same
        // object for emitting.
        OriginMedicalRecord record = new OriginMedicalRecord();
        record.setContainerId(containerId);
        record.setCreatedTimestamp(System.currentTimeMillis());
        // The updated time is set to the creation time, so every record saved here starts with
        // both equal.
        record.setUpdatedTimestamp(record.getCreatedTimestamp());
        record.setDataUid(dataUid);
        record.setRecordUid(recordUid);
        // Template id and type are both fixed to MEDICAL_RECORD for every record saved here.
        record.setTemplateId("MEDICAL_RECORD");
        record.setTemplateType("MEDICAL_RECORD");
        record.setWindow(window);

        BasicRecord.AuthorBean authorBean = new BasicRecord.AuthorBean();
        authorBean.setFullName(UserSystemUtil.getFullName());
        record.setAuthor(authorBean);
        record.setUploadStatus(0);

        OriginMedicalRecord.SummaryBean summaryBean = new OriginMedicalRecord.SummaryBean();
        summaryBean.setUid(medicalRecordUid);
        // The summary gets an empty placeholder image and url; only its uid and patient fields
        // carry data.
        summaryBean.setPlaceholderImage("");
        summaryBean.setUrl("");

        OriginMedicalRecord.SummaryBean.PatientBean patient = new OriginMedicalRecord.SummaryBean.PatientBean();
        patient.setName(patientName);
        patient.setAge(age);
        patient.setAgeUnit(ageUnit);
        summaryBean.setPatient(patient);

        record.setSummary(summaryBean);
        RecordDao.getInstance(XSLApplicationLike.getInstance()).insert(record);
        return record;
    }

    /**
     * 保存病例关系
     * 建立OriginMedicalRecord和RecordContentRelation之间的关系
     */
    private void saveRelation(String medicalRecordUid, String recordUid, String dataUid) {
        // Links the medical record uid to the record and data uids, tagged with action, container,
        // window and the current user id.
        RecordContentRelation recordContentRelation = new RecordContentRelation();
        recordContentRelation.setMedicalRecordUid(medicalRecordUid);
        recordContentRelation.setAction(action);
        recordContentRelation.setContainerId(containerId);
        recordContentRelation.setWindow(window);
        recordContentRelation.setDataUid(dataUid);
        recordContentRelation.setUserId(UserSystemUtil.getCurrentUserId());
        recordContentRelation.setRecordUid(recordUid);
        RecordContentRelationDao.getInstance(XSLApplicationLike.getInstance()).saveRecordContentRelationship(recordContentRelation);
    }

    void emitRecord(String window, String event, OriginMedicalRecord record) {
        // A group window sends the record as JSON to the JS event module, a patient window posts
        // to RecordEventBus, and any other window emits nothing.
        if (TYPE_GROUP.equals(window)) {
            XslRnEventModule.sendEventToJS(this, event, new Gson().toJson(record));
        } else if (TYPE_MEDICAL.equals(window)) {
            // This checks the recordUid field from the link, not the record's stored uid: blank
            // means created, otherwise updated.
            if (StringUtils.isBlank(recordUid)) {
                RecordEventBus.notifyRecordCreated(record);
            } else {
                RecordEventBus.notifyRecordUpdated(record);
            }
        }
    }

    void initParameters(Uri uri) {

        window = uri.getQueryParameter("type");

        if (TYPE_GROUP.equals(window)) {
            // Integer.valueOf throws NumberFormatException both for a missing parameter and for
            // non-numeric text such as groupId=abc; tryInitParameters catches it.
            containerId = Integer.valueOf(uri.getQueryParameter("groupId"));
        } else if (TYPE_MEDICAL.equals(window)) {
            containerId = Integer.valueOf(uri.getQueryParameter("patientId"));
        }

        // 1 = update an existing record, 0 = create a new one
        if (ACTION_EDIT_MEDICAL.equals(uri.getHost())) {
            // The uid parameter becomes the medical record uid passed to the detail screen as
            // KEY_RECORD_UID.
            medicalRecordUid = uri.getQueryParameter("uid");
            dataUid = uri.getQueryParameter("dataUid");
            recordUid = uri.getQueryParameter("recordUid");
            action = 1;
        } else {
            // For creation the uid fields are not reset and keep whatever they held.
            action = 0;
        }
    }

    /**
     * Returns false and finishes the activity when a container id cannot be parsed; only
     * NumberFormatException is caught.
     */
    private boolean tryInitParameters(Uri uri) {
        try {
            initParameters(uri);
            return true;
        } catch (NumberFormatException e) {
            finish();
            return false;
        }
    }

    private void onSaveFailed(Throwable e) {
        e.printStackTrace();
        // Uses the application context, which remains usable after this activity finishes, as it
        // may have done by the time the save fails.
        Toast.makeText(getApplicationContext(), "病例保存失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the url is a web page on one of the app's own hosts, those of the url settings of R.raw.app.
     */
    private static boolean isOwnPage(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        // A null url, a url without a host, or a scheme other than http or https is rejected
        // before the properties are read.
        if (uri == null || uri.getHost() == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
            return false;
        }
        Properties properties = MedclipsPropertyUtil.getInstance().getProperties();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("url.") && uri.getHost().equalsIgnoreCase(Uri.parse(properties.getProperty(key)).getHost())) {
                return true;
            }
        }
        return false;
    }

    private String getCircleUrl() {
        // Reads the url query parameter of the launching link, used by both open-circle and
        // URL_INNER; returns null when there is no link or no such parameter.
        Uri uri = getIntent().getData();
        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter("url");
    }
}
