/*
 * Loads every known patient tag and saves a chosen list for one patient, handing each result back
 * to the view. Both operations check connectivity first and show a toast instead of making the
 * request when offline. Requests are registered with addSubscription, so the base presenter owns
 * their lifetime. The view is cast to Context for the requests, so it must itself be a Context.
 */
package com.welveza.patient.tag.presenter;

import android.content.Context;

import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.patient.R;
import com.welveza.patient.base.DefaultPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetTagPresenter extends DefaultPresenter implements SetTagContract.Presenter {

    private SetTagContract.View mView;
    private int patientId;

    private int groupId = -1;
    private List<File> uploadImages = new ArrayList<>();

    public SetTagPresenter(SetTagContract.View view, int patientId, int groupId) {
        this.mView = view;
        this.patientId = patientId;
        this.groupId = groupId;
    }

    public void start() {
        if (!NetworkUtils.isNetworkConnected()) {
            mView.showToast(R.string.patient_check_network_failed);
            return;
        }
        // start is the only caller here; without a network the full tag list is never requested.
        getAllTags();
    }

    @Override
    public void getAllTags() {
        // The loaded list goes straight to setAllTagView; a failure shows the error's message.
        addSubscription(PatientTools.getPatientTagAll((Context) mView)
                .subscribe(list -> mView.setAllTagView(list), throwable ->
                        mView.showToast(throwable.getMessage())));
    }

    @Override
    public void saveTags(List<String> tags, int groupId) {
        if (!NetworkUtils.isNetworkConnected()) {
            mView.showToast(R.string.patient_check_network_failed);
            return;
        }

        // Uses the groupId argument, not the field set in the constructor.
        addSubscription(PatientTools.savePatientTag((Context) mView, tags, patientId, groupId)
                .subscribe(map -> mView.saveFinish(true), throwable ->{
                    // For lists over 200 tags the error's own message is shown; otherwise a fixed
                    // failure message appears and the screen stays open.
                    if (tags != null&&tags.size()>200) {
                        mView.showToast(throwable.getMessage());
                    } else {
                        mView.showToast("保存失败");
                    }
                }));
    }
}
