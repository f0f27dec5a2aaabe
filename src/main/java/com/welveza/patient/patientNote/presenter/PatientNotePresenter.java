/*
 * Drives the patient note editor. start loads the visit-status note types and, for an existing
 * note (non-empty dataUid), loads its content and subscribes to the note's MQTT content topic to
 * forward lock-release events to the view. doSave uploads local attachment images first, merges
 * the returned URLs into the note and only then persists it, keeping failed files so the next save
 * retries just those. All Rx subscriptions go into one CompositeSubscription, which stop releases
 * together with the MQTT topic.
 */
package com.welveza.patient.patientNote.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.baseService.utils.RxUtils;
import com.welveza.patient.base.ResourceUploader;
import com.welveza.patient.diagnosis.DiagnosisDao;
import com.drarorel.dossier.model.Diagnosis;
import com.welveza.patient.mqtt.PersistentConnection;
import com.welveza.patient.patientNote.module.NoteAttachModule;
import com.obleren.mqtt.manager.XSLMQTTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class PatientNotePresenter extends PatientNoteContract.Presenter{
    PatientNoteContract.View mView;
    private CompositeSubscription mCompositeSubscription;
    private ArrayList<Diagnosis> userDefinedDiagnosesList = new ArrayList<>();
    private String dataUid;
    private String patientId;
    /**
     * Files waiting to be uploaded; after a failed attempt it holds only the files that failed, so
     * the next doSave retries those instead of rebuilding the list.
     */
    private List<File> uploadImages = new ArrayList<File>();

    public PatientNotePresenter(PatientNoteContract.View view,String patientId,String dataUid) {
        this.mView = view;
        mCompositeSubscription = new CompositeSubscription();
        this.patientId = patientId;
        this.dataUid = dataUid;
    }

    @Override
    public void getNoteType() {
        mCompositeSubscription.add(PatientContentTools.getVisitStatus((Context) mView).subscribe( data -> {
            mView.setNoteType(data);
        },error -> {
        }));
    }

    @Override
    public void getDefineType(String userDefineType) {
        // The same list instance is handed to the view, so the view's reference is cleared and
        // refilled on the next lookup rather than replaced.
        userDefinedDiagnosesList.clear();
        userDefinedDiagnosesList.addAll(DiagnosisDao.getInstance((Context) mView).findTagNameByTagName(userDefineType));
        mView.setDefineType(userDefinedDiagnosesList);
    }

    @Override
    public List<String> getDiagnosis(List<Diagnosis> diagnosis) {
       List<String> userDefineTypes = new ArrayList<>();
        for (Diagnosis mdiagnosis : diagnosis) {
            userDefineTypes.add(mdiagnosis.getTagName());
        }
        return userDefineTypes;
    }

    @Override
    public void saveNoteContent(String patientId, CaseNoteRecord model) {
        mCompositeSubscription.add(PatientContentTools.savePatientNote((Context) mView, patientId, model).subscribe(view -> {
            mView.saveFinish(true);
        }, throwable -> {
            mView.showToast("保存失败");
            mView.saveFinish(false);
        }));
    }

    @Override
    public void start() {
        getNoteType();
        // Without a dataUid the note is new, so there is no stored content to load and no lock
        // topic to follow.
        if (!TextUtils.isEmpty(dataUid)) {
            getNoteContent();
            seaWaterSubscribe();
        }
    }



    private void getNoteContent() {
        mCompositeSubscription.add(PatientContentTools.getPatientNote((Context) mView,patientId,dataUid).subscribe(patientNote -> {
            mView.setNoteContent(patientNote);
        },error -> {
            mView.showToast("加载失败");
        }));
    }

    /**
     * Entries that resolve to an existing local file are reduced to their file name; anything
     * else, such as a remote URL, passes through unchanged.
     */
    public List<String> getNoteImageUrls(List<String> mAttachedImages){
        List<String> imgsUrls = new ArrayList<>();
        for (String imgUrl : mAttachedImages) {
            if (FileUtils.fileExists(imgUrl)){
                imgsUrls.add(FileUtils.getFileName(imgUrl));
            }else {
                imgsUrls.add(imgUrl);
            }
        }
        return imgsUrls;
    }


    @Override
    public void doSave(final CaseNoteRecord model, List<NoteAttachModule> mAttachmentModules) {
        // The list is rebuilt only when empty; after a partial failure it still holds the failed
        // files, which are retried without re-reading the attachments. Only the first attachment
        // module's URLs are scanned, and URLs with no local file are skipped.
        if (uploadImages.size() == 0) {
            if(mAttachmentModules.size() > 0) {
                uploadImages.clear();
                List<String> urls = mAttachmentModules.get(0).getUrls();
                for (String url : urls) {
                    if(FileUtils.fileExists(IOUtils.getLocalFilePath(mView.getContext(), url))){
                        uploadImages.add(new File(IOUtils.getLocalFilePath(mView.getContext(),url)));
                    }
                }
            }
        }
        if (uploadImages.size() == 0) {
            // nothing to upload, save directly
            saveNoteContent(String.valueOf(patientId), model);
        } else {
            // patientId must parse as an integer here. The uploader reports through a callback,
            // which this Observable turns into a single emission of the failed files.
            mCompositeSubscription.add(Observable.create(subscriber -> ResourceUploader.upload2(mView.getContext(), uploadImages, Integer.valueOf(patientId), new ResourceUploader.onUploadListener() {
                @Override
                public void onComplete(List<String> urlList, List<File> failedFiles, boolean hasAllUploadSuccessful) {
                    if (urlList != null && urlList.size() >0 ) {
                        List<String> imageUrl = new ArrayList<>();
                        // Existing image entries are kept when they contain a slash or have no
                        // local file, which drops local names that were just uploaded; the
                        // uploaded URLs are then appended. Example: existing [remoteUrl, a.jpg]
                        // with a.jpg present locally and upload result [urlA] gives [remoteUrl,
                        // urlA].
                        if(model.getContentValue()!=null && model.getContentValue().getImageUrl() != null){
                            for (String url : model.getContentValue().getImageUrl()) {
                                if((url.contains("/") || !FileUtils.fileExists(IOUtils.getLocalFilePath(mView.getContext(), url))))
                                    imageUrl.add(url);
                            }
                        }
                        imageUrl.addAll(urlList);
                        model.getContentValue().setImageUrl(imageUrl);
                    }
                    subscriber.onNext(failedFiles);
                }
            }))
                    .compose(RxUtils.applySchedulers())
                    .subscribe(o -> {
                        List<File> files = (List<File>) o;
                        // An empty failed list means every file uploaded, so the note is saved;
                        // otherwise the failed files replace the pending list for the next
                        // attempt.
                        if (files.size() == 0) {
                            saveNoteContent(String.valueOf(patientId), model);
                        } else {
                            mView.showToast("图片保存失败，请重试");
                            mView.saveFinish(false);
                            uploadImages.clear();
                            uploadImages.addAll(files);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        mView.saveFinish(false);
                    }));
        }
    }

    @Override
    public void deleteLock(CaseNoteRecord model) {
        // Both outcomes report true, so the screen may finish even when releasing the lock fails.
        mCompositeSubscription.add(PatientContentTools.deletePatientNoteLock((Context) mView,patientId,dataUid,model).subscribe(view -> {
            mView.saveFinish(true);
        }, throwable -> {
            mView.saveFinish(true);
        }));
    }

    @Override
    public void stop() {
        if (!TextUtils.isEmpty(dataUid)) {
            XSLMQTTUtils.unsubscribeToTopic(PersistentConnection.getContentTopic(dataUid));
        }
        // An unsubscribed CompositeSubscription unsubscribes anything added afterwards, so Rx
        // results requested after stop are not delivered.
        mCompositeSubscription.unsubscribe();
    }

    public void seaWaterSubscribe() {
       if(TextUtils.isEmpty(dataUid))
           return;
        XSLMQTTUtils.subscribeToTopic(PersistentConnection.getContentTopic(dataUid), (topic, message) -> {

            // Messages are JSON objects with an event field; only lock/free is acted on, telling
            // the view the note's lock was released, and other events are ignored.
            JsonObject jsonObject = new JsonParser().parse(message).getAsJsonObject();
            String event = jsonObject.get("event").getAsString();
            String data = jsonObject.get("data").toString();
            try {
                switch (event) {
                    case "lock/free":
                        mView.lockFree();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        });
    }
}
