/*
 * Talks to the prescription service for RecipeActivity: start fetches the prescription by id and
 * passes it to setData, and save uploads any attachments that exist as local files before updating
 * the prescription. The activity is held for the presenter's lifetime and is finished after a
 * successful update. A single loading dialog is shared by the upload and update steps and
 * dismissed on every outcome.
 */
package com.welveza.patientMedPlus.patientRecipe;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.IOUtils;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.recordlist.upload.ResourceUploader;
import com.welveza.patientMedPlus.patientRecipe.model.RecipeBean;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RecipePresent implements BasePresenter {

    /**
     * Holds the load and update subscriptions so stop can cancel them together.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private RecipeActivity activity;
    private String id;
    private XLoading xLoading;

    public RecipePresent(RecipeActivity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void start() {
        // Fetches the prescription for the id given at construction; an error shows its message as
        // a toast and leaves the form empty.
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService()
                .getRecipeBean(id)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(recipeBean -> {
                    activity.setData(recipeBean);
                }, e -> {
                    ToastWrapper.showText(e.getMessage());
                }));

    }

    public void save(RecipeBean recipeBean) {
        // Built once and reused, so repeated saves show the same dialog.
        if (xLoading == null) {
            xLoading = new XLoading(activity);
        }
        xLoading.show();
        // Only attachment names that resolve to an existing file in the local file directory are
        // uploaded; other names are sent as they are in the bean.
        List<File> uploadFiles = new ArrayList<>();
        if (recipeBean.getAttachments() != null) {
            for (String s : recipeBean.getAttachments()) {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(s))) {
                    uploadFiles.add(new File(IOUtils.getLocalFilePath(s)));
                }
            }
        }

        // With nothing to upload the update request is sent straight away.
        if (uploadFiles.size() == 0) {
            saveRecipe(recipeBean);
        } else {

            Observable.create(subscriber -> {
                // The patient id must parse as an integer; the upload listener emits the list of
                // files that failed to upload.
                ResourceUploader.upload2("hospitalonline.prescription.image", uploadFiles, Integer.valueOf(recipeBean.getPatientId()), new ResourceUploader.onUploadListener() {
                    @Override
                    public void onComplete(List<File> failCompressList, List<File> failUploadList, boolean isRetry) {
                        subscriber.onNext(failUploadList);
                    }
                });
            }).compose(RxUtils.applySchedulers()).subscribe(failUploadList -> {
                List<File> failUploads = (List<File>) failUploadList;
                // The update is sent only when no upload failed; otherwise the dialog is dismissed
                // and a retry toast is shown.
                if (failUploads.size() == 0) {
                    saveRecipe(recipeBean);
                } else {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    ToastWrapper.showText("图片保存失败，请重试");
                    uploadFiles.clear();
                    uploadFiles.addAll(failUploads);
                }
            }, e -> {
                if (xLoading != null && xLoading.isShowing()) {
                    xLoading.dismiss();
                }
                ToastWrapper.showText("图片保存失败，请重试");
            });


        }

    }

    private void saveRecipe(RecipeBean recipeBean) {
        // Sends the whole bean for the stored id; success finishes the activity, while failure
        // keeps it open with the error message so the user can save again.
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService()
                .updateRecipeBean(id, recipeBean)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(recipeBean1 -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    XToast.makeText(activity, "成功").show();
                    activity.finish();
                }, e -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    XToast.makeText(activity, e == null ? "失败" : e.getMessage()).show();
                })
        );
    }

    protected void addSubscription(Subscription subscription) {
        this.compositeSubscription.add(subscription);
    }

    @Override
    public void stop() {
        // Cancels every subscription added through addSubscription; once unsubscribed, later
        // additions are cancelled immediately by CompositeSubscription.
        if (!compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }
}
