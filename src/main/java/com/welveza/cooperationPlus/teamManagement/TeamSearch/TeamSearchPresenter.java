/*
 * Runs paged patient searches and feeds the accumulated results to the view. start resets paging
 * and bumps searchGeneration, then calls the folder-wide or group search depending on groupId;
 * later pages reuse the same searchName and mode. Each current response appends to
 * patientInfoList, advances pageIndex unless the list is empty, and tells the view when paging
 * should stop.
 */
package com.welveza.cooperationPlus.teamManagement.TeamSearch;

import android.text.TextUtils;

import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.search.DefaultPresenter;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.patientMedPlus.loadData.LoadPatientDataSource;

import java.util.ArrayList;
import java.util.List;

public class TeamSearchPresenter extends DefaultPresenter implements TeamSearchContract.Presenter {
    private TeamSearchContract.View mView;
    private List<PatientInfo> patientInfoList = new ArrayList<>();
    private LoadPatientDataSource patientDataSource = new LoadPatientDataSource();
    private CooperationDataSource cooperationDataSource = new CooperationDataSource();

    private String searchName;
    /**
     * Incremented on each new search; callbacks compare it with the value captured at request time
     * and drop results or errors from an older search, so pages of two queries never mix.
     */
    private int searchGeneration;
    private int groupId;
    private int pageSize=20;
    private int pageIndex=1;// 请求页
    private String folderId="";
    public TeamSearchPresenter(TeamSearchContract.View view, int groupId, String folderId) {
        this.mView = view;
        this.groupId = groupId;
        this.folderId = folderId;
    }
    public void start(String searchName){
        this.searchName = searchName;
        searchGeneration++;
        this.pageIndex =1;
        if (groupId == -1){
            getMainSearchData();
        }else {
            getSearchData();
        }
    }
    public void getMainSearchData(){
        mView.showLoading();
        final int generation = searchGeneration;
        addSubscription(patientDataSource.searchMainPatient(searchName,folderId,pageIndex,pageSize)
        .subscribe(result -> {
            if (generation != searchGeneration) return;
            mView.hideLoading();
            // pageIndex is read when the response arrives, so the list is cleared only for the
            // first page of the current search.
            if (pageIndex==1){
                patientInfoList.clear();
                mView.setPatientCount(result.getCount());
            }
            patientInfoList.addAll(result.getList());
            mView.setPatientData(patientInfoList);
            if (patientInfoList.size() == 0){//空的搜索结果
                ToastWrapper.showText("暂无搜索结果");
                mView.setNoMoreData();
                return;
            }
            pageIndex++;
            // Stops when the accumulated total reaches the server count: with count 45 and
            // pageSize 20 the list holds 20, 40, then 45, and the third page ends paging.
            if (patientInfoList.size()>=result.getCount()){
                mView.setNoMoreData();
            }
        }, throwable -> {
            if (generation != searchGeneration) return;
            mView.hideLoading();
            // pageIndex is left as it is on failure, so the next load-more asks for the same page
            // again.
            if (!TextUtils.isEmpty(throwable.getMessage()))
                ToastWrapper.showText(throwable.getMessage());
        }));
    }

    @Override
    public void start() {

    }

    @Override
    public void getSearchData() {
        mView.showLoading();
        final int generation = searchGeneration;
        addSubscription(cooperationDataSource.searchGroupPatient(groupId,pageIndex,pageSize,searchName)
        .subscribe(result -> {
            if (generation != searchGeneration) return;
            mView.hideLoading();
            if (pageIndex == 1){
                patientInfoList.clear();
                mView.setPatientCount(result.getCount());
            }
            patientInfoList.addAll(result.getList());
            mView.setPatientData(patientInfoList);
            if (patientInfoList.size()==0){
                ToastWrapper.showText("暂无搜索结果");
                mView.setNoMoreData();
                return;
            }
            pageIndex++;
            // The group search stops on a short page rather than on a total: pages of 20, 20 and 5
            // end on the third; with exactly 40 results the third request returns 0 and ends it.
            if (result.getList().size()<pageSize){
                mView.setNoMoreData();
            }
        }, throwable -> {
            if (generation != searchGeneration) return;
            mView.hideLoading();
            if (!TextUtils.isEmpty(throwable.getMessage()))
                ToastWrapper.showText(throwable.getMessage());

        }));

    }

}
