/*
 * Implements the detail screen's data contract on top of local DAOs and one HTTP call. Methods
 * that return an Observable do their work only on subscription. getMedicalRecordByUid,
 * getUserTemplateList and getPatientId move that work to the io scheduler. getCaseModelList and
 * updateVersionByStatus run on whatever scheduler the subscriber picks. The other methods run on
 * the calling thread, except deleteNote, which starts its own io subscription and returns at once.
 * None of the emitters here call onCompleted, and each emits at most once.
 */
package com.welveza.medchart.detail.model;

import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.DBOperationUtil;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.medchart.detail.MedicalRecordDetailContract;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 病历详情数据提供类
 */

public class DetailDataSource implements MedicalRecordDetailContract.DataSource{


    @Override
    public Observable<MedicalRecord> getMedicalRecordByUid(final String medicalRecordUid) {
       return Observable.create(new Observable.OnSubscribe<MedicalRecord>() {
           @Override
           public void call(Subscriber<? super MedicalRecord> subscriber) {
               // The database read happens before the unsubscribe check, so it runs even when the
               // subscriber has already gone.
               MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUid);

               if (subscriber.isUnsubscribed()) {
                   return;
               }

               // A missing record is reported as an error whose message asks the user to reopen
               // the record.
               if (medicalRecord == null) {
                   subscriber.onError(new Throwable("加载病历出错，请重新打开"));
               } else {
                   subscriber.onNext(medicalRecord);
               }
           }
       }).subscribeOn(Schedulers.io());
    }

    @Override
    public ArrayList<MedicalRecord_Group> getTagsByUid(String medicalRecordUid) {
        return MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(medicalRecordUid);
    }

    @Override
    public ArrayList<MedicalRecordDiagnosis> getDiagnoseByUid(String medicalRecordUid) {
        // Users who are not logged in are served by a separate DAO query.
        if(!UserSystemUtil.hasUserLogin()){
            return MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose(medicalRecordUid);
        }
        return MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(medicalRecordUid);
    }

    @Override
    public void saveMedicalRecord(MedicalRecord medicalRecord, String[] dirCodeArr) {
        MedicalRecordDao.getInstance().insertMedicalRecord(medicalRecord);
        // A null array leaves the record's group relationships untouched and only inserts the
        // record.
        if (dirCodeArr != null) {
            GroupRelationShipDao.getInstance().updateRelationship(medicalRecord.getUid(), dirCodeArr, UserSystemUtil.getCurrentUserId());
        }
    }

    @Override
    public ArrayList<Chart_Timeline> getNoteList(String medicalRecordUid, boolean orderDirection) {
        // orderDirection is passed straight through to the DAO.
        return  Chart_TimelineDao.getInstance().findAllGroup_Attachtype(medicalRecordUid, orderDirection);
    }

    @Override
    public Observable<ArrayList<PatientNoteModel>> getCaseModelList(final String medicalRecordUid, final boolean orderDirection) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<PatientNoteModel>>() {
            @Override
            public void call(Subscriber<? super ArrayList<PatientNoteModel>> subscriber) {
                // The record is looked up once and shared across all notes. Each
                // PatientNoteModel.init then runs its own attachment and template queries, so the
                // number of queries grows with the number of notes.
                ArrayList<Chart_Timeline> tmpList = getNoteList(medicalRecordUid, orderDirection);
                ArrayList<PatientNoteModel> lists =new ArrayList<>();
                MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUid);
                for(Chart_Timeline note : tmpList){
                    lists.add(PatientNoteModel.init(note, medicalRecord));
                }
                // The unsubscribe check comes only after all the queries have finished.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                subscriber.onNext(lists);
            }
        });
    }

    @Override
    public Observable<ArrayList<UserTemplateFieldValue>> getUserTemplateList(String patientUid, String medicalRecordUid) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<UserTemplateFieldValue>>() {
            @Override
            public void call(Subscriber<? super ArrayList<UserTemplateFieldValue>> subscriber) {
                // Here the unsubscribe check comes before any query, unlike in getCaseModelList.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // Patient-info fields come first, then medical-record fields for the current user,
                // and the output keeps this order.
                ArrayList<UserTemplateField> templateFields = new ArrayList<UserTemplateField>();
                templateFields.addAll(UserTemplateFieldsDao.getInstance().getPatientInfoTemplateFields(StringUtils.convertToInt(patientUid, 0)));
                templateFields.addAll(UserTemplateFieldsDao.getInstance().getMedicalRecordTemplateFields(StringUtils.convertToInt(UserSystemUtil.getCurrentUserId(), 0)));

                // Values are keyed by field uid. A field with no stored value gets null, and each
                // stored value is cast to String.
                HashMap<String, Object> templateFieldValues = UserTemplateFieldValueDao.getInstance().getTemplateKeyValuePairs(medicalRecordUid);

                ArrayList<UserTemplateFieldValue>  values =  new ArrayList<>();

                // Exactly one output entry is produced per field, including fields that have no
                // value.
                for(int i = 0; i < templateFields.size(); i++) {
                    UserTemplateFieldValue templateValue = new UserTemplateFieldValue();
                    templateValue.setTemplateFieldName(templateFields.get(i).getTemplateFieldName());
                    templateValue.setTemplateFieldValue((String) templateFieldValues.get(templateFields.get(i).getTemplateFieldUid()));
                    templateValue.setTemplateFieldParentId(templateFields.get(i).getTemplateFieldParentID());
                    values.add(templateValue);
                }

                subscriber.onNext(values);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void hardDeleteMedicalRecord(String uid) {
        MedicalRecordDao.getInstance().hardDelete(uid);
    }

    @Override
    public Observable<MedChartHttpJsonResult<String>> getPatientId(String medicalRecordUid) {
        // The record uid is sent under the "medicalRecordUID" key.
        HashMap<String,String> params= new HashMap<String,String>();
        params.put("medicalRecordUID",medicalRecordUid);

        return MedChartHttpClient.getServiceInstance().checkPatient(params).subscribeOn(Schedulers.io());
    }

    @Override
    public void deleteNote(String medicalRecordUid, String noteUid, boolean forceDelete) {
        // The delete is fire-and-forget, so the caller learns nothing about when it finishes or
        // whether it failed.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                DBOperationUtil.delTimeLine(medicalRecordUid, noteUid, forceDelete);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public Observable<Object> updateVersionByStatus(final String medicalRecordUid) {
        return  Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                  MedicalRecordDao.getInstance().updateVersionByStatus(medicalRecordUid);
                  // null is emitted only to signal that the update ran.
                  subscriber.onNext(null);
            }
        });
    }
}
