/*
 * Presenter for the tag screen that loads all tags and saves a patient's tags through
 * LoadPatientDataSource, then passes the results to the view. Each request is registered with
 * addSubscription from DefaultPresenter. Both start and saveTags check connectivity first, and
 * when offline they show a toast and do nothing else.
 */
package com.welveza.patientMedPlus.tag.presenter;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Diagnosis;
import com.drarorel.dossier.model.User_Tag;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.search.DefaultPresenter;
import com.welveza.patientMedPlus.loadData.LoadPatientDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetTagPresenter extends DefaultPresenter implements SetTagContract.Presenter {

    private SetTagContract.View mView;
    private LoadPatientDataSource dataSource = new LoadPatientDataSource();

    private ArrayList<User_Tag> userTags = new ArrayList<>();
    private ArrayList<Diagnosis> userDefinedDiagnosesList = new ArrayList<>();
    private int patientId;
    /**
     * Holds the group given to the constructor; saveTags sends the groupId passed to it rather
     * than this field.
     */
    private int groupId = -1;
    private List<File> uploadImages = new ArrayList<>();

    public SetTagPresenter(SetTagContract.View view, int patientId, int groupId) {
        this.mView = view;
        this.patientId = patientId;
        this.groupId = groupId;
    }

    @Override
    public void start() {
        // Tags are loaded only when a network connection is present.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        getAllTags();
    }


    @Override
    public void getAllTags() {
        // A load error only toasts the throwable's message; the view is not told about the
        // failure.
        addSubscription(dataSource.loadPatientAllTag()
                .subscribe(tags -> mView.setAllTagView(tags),
                        throwable -> ToastWrapper.showText(throwable.getMessage())));
    }

    @Override
    public void saveTags(List<String> tag, int groupId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }

        // On success saveFinish(true) is called. On failure the raw error message is shown only
        // when more than 200 tags were sent, otherwise a fixed save-failed text is shown, and
        // saveFinish is not called.
        addSubscription(dataSource.savePatientTag(tag, patientId,  groupId)
                .subscribe(o -> mView.saveFinish(true),
                        throwable -> {
                            if (tag != null && tag.size() > 200) {
                                ToastWrapper.showText(throwable.getMessage());
                            } else {
                                ToastWrapper.showText("保存失败");
                            }
                        }));
    }
}
