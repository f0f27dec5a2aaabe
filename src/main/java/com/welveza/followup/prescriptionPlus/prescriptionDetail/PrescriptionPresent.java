/*
 * Presenter for a prescription detail screen. It loads one prescription by its id and pushes it to
 * the view, and it submits a new or edited prescription. On submit, diagnosis proofs that are
 * still local files are uploaded first. Their server save URLs are appended after the proofs that
 * were already remote, and only then is the prescription saved. Each request is registered with
 * BasePresent through addSubscription and reports to the View callbacks after
 * RxUtils.applySchedulers. The stored prescription id decides both whether loading runs and
 * whether saving opens or modifies.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.utils.FileUtils;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.upload.ResourceUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class PrescriptionPresent extends BasePresent {

    /**
     * Callbacks this presenter drives; getContext supplies the Context the uploader needs.
     */
    interface View {
        void showToast(String msg);

        void showLoading();

        void dismissLoading();

        // 处方详情
        void setPrescriptionsBean(PrescriptionsBean prescriptionsBean);

        // 处方发送结果
        void sendPrescriptionsSuccess();

        void sendPrescriptionsFailed(String msg);

        Context getContext();
    }

    // 处方编号
    private String prescriptionId;
    private View mView;

    public PrescriptionPresent(View mView, String prescriptionId) {
        this.mView = mView;
        this.prescriptionId = prescriptionId;
    }

    @Override
    public void start() {
        loadPrescription();
    }

    /**
     * With an empty id nothing is requested, so a new prescription never reaches
     * setPrescriptionsBean; a failed request only shows the throwable's message as a toast.
     */
    public void loadPrescription() {
        if (TextUtils.isEmpty(prescriptionId)) {
            return;
        }
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService().getRecipeBeanContext(prescriptionId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(prescriptionsBean -> mView.setPrescriptionsBean(prescriptionsBean),
                        throwable -> mView.showToast(throwable.getMessage()))
        );
    }

    /**
     * A proof counts as local only when FileUtils.fileExists accepts its path. With a null proof
     * list or no local files, the upload is skipped and the bean goes straight to saveRecipe.
     */
    public void sendPrescription(final PrescriptionsBean bean) {
        List<File> files = new ArrayList<>();
        if (bean.getDiagnosisProofs() != null) {
            for (String url : bean.getDiagnosisProofs()) {
                if (FileUtils.fileExists(url)) {
                    files.add(new File(url));
                }
            }
        }

        if (files.size() == 0) {
            saveRecipe(bean);
            return;
        }

        // The uploader callback forwards only its success list downstream. The patient id must
        // parse as an int, because Integer.valueOf throws NumberFormatException otherwise.
        addSubscription(Observable.create(subscriber -> ResourceUploader.upload2(mView.getContext(), files, Integer.valueOf(bean.getPatientId()),
                (successFiles, failFiles, finished) -> subscriber.onNext(successFiles)))
                .compose(RxUtils.applySchedulers()).subscribe(result -> {
                    // Keeps the proofs that are already remote, then collects the server-side save URLs
                    // in the order the uploader reports them.
                    ArrayList<String> saveUrls = new ArrayList<>();
                    for (String url : bean.getDiagnosisProofs()) {
                        if (!FileUtils.fileExists(url)) {
                            saveUrls.add(url);
                        }
                    }
                    // remoteCount marks where uploaded URLs begin in saveUrls. Example: proofs
                    // [remote A, local B, local C] give remoteCount 1; two reported uploads make
                    // saveUrls [A, urlB, urlC], a difference of 2.
                    int remoteCount = saveUrls.size();
                    if (result != null && ((List) result).size() > 0) {
                        for (UploadCredentials.FileInfo info : (List<UploadCredentials.FileInfo>) result) {
                            saveUrls.add(info.getSaveUrl());
                            if (files.contains(info.getFileName())) {
                                files.remove(info.getFileName());
                            }
                        }
                    }
                    // The proof list is replaced and the prescription saved only when the number
                    // of appended save URLs equals files.size(). Otherwise the view gets the
                    // image-save failure message and nothing is sent to the server.
                    if (saveUrls.size() - remoteCount == files.size()) {
                        bean.setDiagnosisProofs(saveUrls);
                        saveRecipe(bean);
                    }else{
                        mView.sendPrescriptionsFailed("图片保存失败，请重试");
                    }
                }, throwable -> mView.sendPrescriptionsFailed(throwable == null ? "处方提交失败" : throwable.getMessage())));

    }

    /**
     * An empty prescription id opens a new prescription, and any other id modifies the existing
     * one. The response body is ignored; only success or the error message reaches the view.
     */
    private void saveRecipe(final PrescriptionsBean bean) {
        addSubscription((TextUtils.isEmpty(prescriptionId)
                ? HttpClient.getHospitalOnlinePrescriptionService().openPrescription(bean)
                : HttpClient.getHospitalOnlinePrescriptionService().modifyPrescription(bean))
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(response -> mView.sendPrescriptionsSuccess(),
                        throwable -> mView.sendPrescriptionsFailed(throwable == null ? "处方提交失败" : throwable.getMessage()))
        );
    }
}
