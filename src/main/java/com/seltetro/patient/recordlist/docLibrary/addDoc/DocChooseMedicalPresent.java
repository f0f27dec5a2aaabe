/*
 * Presenter for an add-document patient list: it keeps PatientInfo items whose check flags decide
 * what the back action does. refresh, run by start, fills the list with five entries built in
 * place and hands it to the view. getPatientInfo and loadMore fetch pages of 20 from the patient
 * service, replacing the list on page 1 and appending after that. beforeFinishCheck closes the
 * view when nothing is checked and otherwise clears every check. Subscriptions are collected in
 * one CompositeSubscription, which stop unsubscribes.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.PatientInfo;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class DocChooseMedicalPresent implements AddDocContract.Presenter {
    private static final String TAG = "DocLibraryPresent";
    private AddDocContract.View viewer;
    private boolean isAllUnCheck = true;
    private List<PatientInfo> patientInfoList = new ArrayList<>();
    private int size = 20;
    private String projectId;
    private int classId = -1;
    private CompositeSubscription mCompositeSubscription;

    public DocChooseMedicalPresent(AddDocContract.View viewer, String projectId, int classId) {
        this.viewer = viewer;
        this.projectId = projectId;
        this.classId = classId;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void start() {
        refresh();
    }

    /**
     * Clears and refills the same list object before handing it to the view.
     */
    public void refresh() {
        if(patientInfoList != null){
            patientInfoList.clear();
        }
        patientInfoList.add(new PatientInfo(0, "hh", 10, 0, "男", new Date().getTime(), "消息", false));
        patientInfoList.add(new PatientInfo(1, "qq", 25, 0, "男", new Date().getTime(), "消息", false));
        patientInfoList.add(new PatientInfo(2, "ww", 15, 0, "男", new Date().getTime(), "消息", false));
        patientInfoList.add(new PatientInfo(3, "ee", 35, 0, "男", new Date().getTime(), "消息", false));
        patientInfoList.add(new PatientInfo(4, "rr", 45, 0, "男", new Date().getTime(), "消息", false));

        viewer.setData(patientInfoList);
    }

    public void getPatientInfo(int page) {
        // Page 1 stores a copy of the result, and later pages append and pass only the new items
        // to the view. A page under 20 items tells the view there is no more, and errors go to
        // EmptyErrorHandler.
        mCompositeSubscription.add(loadData(page).subscribe(patientInfoList -> {
            if(page == 1) {
                this.patientInfoList = new ArrayList<>(patientInfoList);
                // The view receives the response list itself, not the copy kept in the field.
                viewer.setData(patientInfoList);
            } else {
                this.patientInfoList.addAll(patientInfoList);
                viewer.showMoreData(patientInfoList);
            }

            if(patientInfoList.size() < 20) {
                viewer.showNoMoreData();
            }
        }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    Observable<List<PatientInfo>> loadData(int page) {
        return HttpClient.getPatientService().getPatientList(projectId, page, 20)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public void stop() {
        // Once unsubscribed, a CompositeSubscription unsubscribes anything added later, so
        // getPatientInfo after stop delivers no result.
        mCompositeSubscription.unsubscribe();
    }


    // 加载更多
    void loadMore(int currentPage) {
        // Integer division happens before floor, then one is added for the next page. Example: 45
        // gives page 3, and values under 20 give page 1.
        getPatientInfo((int) Math.floor(currentPage / 20) + 1);
    }

    @Override
    public void beforeFinishCheck() {
        isAllUnCheck = true;
        for(PatientInfo patientInfo: patientInfoList) {
            if(patientInfo.isCheck()) {
                isAllUnCheck = false;
                break;
            }
        }
        // 如果所有项都没有被勾选，走选择病历的回退，否则回退勾选状态都为false
        if(isAllUnCheck) {
            viewer.activityFinish();
        } else {
            for(PatientInfo patientInfo: patientInfoList) {
                patientInfo.setCheck(false);
            }
        }
    }

    @Override
    public void checkAllUnCheck() {
        isAllUnCheck = true;
        for(PatientInfo patientInfo: patientInfoList) {
            if(patientInfo.isCheck()) {
                isAllUnCheck = false;
                break;
            }
        }
    }

    @Override
    public void resetData() {
        for(PatientInfo patientInfo: patientInfoList) {
            patientInfo.setCheck(false);
        }
    }
}
