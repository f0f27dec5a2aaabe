/*
 * Loads the tag list and search configuration for one project and checks a search before handing
 * it back to a ScreenTagContract viewer. setProjectId must be called before start or checkSearch,
 * because every request sends projectId, which is otherwise null. All requests share one
 * CompositeSubscription, which stop() unsubscribes.
 */
package com.welveza.crowd.screen;

import android.text.TextUtils;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.crowd.R;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class ScreenTagPresenter implements ScreenTagContract.Presenter {
    private ScreenTagContract.Viewer mViewer;
    private CompositeSubscription mCompositeSubscription;
    private String projectId;

    public ScreenTagPresenter(ScreenTagContract.Viewer mViewer) {
        this.mViewer = mViewer;
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * Returns this so the project can be set while the presenter is built.
     */
    public ScreenTagPresenter setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    @Override
    public void getScreenData() {
        // Unlike the patient list, a missing network here gives a toast from a string resource,
        // and neither request runs.
        if (!NetworkUtil.isNetworkAvailable(mViewer.getContext())) {
            mViewer.showToast(R.string.crowd_net_error_patient);
            return;
        }
        // The tags request and the config request run independently, so either can succeed while
        // the other reports an error.
        mCompositeSubscription.add(PatientTools.getScreenTags(mViewer.getContext(), projectId)
                .subscribe(tagsInfo -> mViewer.setTagsInfo(tagsInfo), error -> {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        mViewer.showToast(error.getMessage());
                    }
                }));
        mCompositeSubscription.add(PatientTools.getSearchConfig(mViewer.getContext(), projectId)
                .subscribe(configInfo -> mViewer.setConfigInfo(configInfo), error -> {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        mViewer.showToast(error.getMessage());
                    }
                }));
    }

    @Override
    public void checkSearch(String keyWord,ArrayList<String> tags,String timeType,Long startTime,Long endTime) {
        // No network check runs here. On success the response value is ignored and the caller's
        // own arguments are passed on to checkSuccess.
        mCompositeSubscription.add(PatientTools.checkSearch(mViewer.getContext(), projectId, keyWord,tags,timeType,startTime,endTime)
                .subscribe(success -> mViewer.checkSuccess(keyWord,tags,timeType,startTime,endTime), error -> {
                    // A null or empty error message produces no feedback at all.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        mViewer.showToast(error.getMessage());
                    }
                }));
    }

    @Override
    public void start() {
        // Starting this presenter simply loads both kinds of screen data.
        getScreenData();
    }

    @Override
    public void stop() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
