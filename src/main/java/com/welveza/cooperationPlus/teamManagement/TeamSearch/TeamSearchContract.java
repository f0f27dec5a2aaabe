/*
 * Pairs the search screen's view callbacks with the presenter calls that start a search and fetch
 * further pages.
 */
package com.welveza.cooperationPlus.teamManagement.TeamSearch;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.model.PatientInfo;

import java.util.List;

public class TeamSearchContract{

    public interface View extends BaseView {
        void setPatientData(List<PatientInfo> resultList);
        void setNoMoreData();
        void setPatientCount(int count);
        void showLoading();
        void hideLoading();
    }

    public interface Presenter extends BasePresenter {
        void start(String searchString);//搜索开始时初始化数据
        /**
         * Fetches the next page of the folder-wide search; getSearchData pages the group search.
         */
        void getMainSearchData();
        void getSearchData();//搜索内容分页
    }
}
