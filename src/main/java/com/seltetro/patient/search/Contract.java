/*
 * Pairs the search screen's data calls with the view callbacks that show their results.
 */
package com.seltetro.patient.search;

import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.search.models.SearchCategoryDetail;
import com.seltetro.patient.search.models.SearchTopKeyword;

import java.util.List;

import rx.Observable;

public interface Contract {
    public interface DataSource {
        /**
         * The count is passed as a string and SearchHomeDataSource hands it on unchanged.
         */
        Observable<List<SearchTopKeyword>> getTopKeywords(String count);

        Observable<SearchCategoryDetail> getSearchCategoryInfo(String phoneNumber);

        Observable<SearchCategoryDetail> getSearchCategoryInfoForGetStatusNum();

    }

    /**
     * Callbacks for filling the quick-search hints and keyword chips and for toggling the keyboard
     * and keyword area.
     */
    public interface Viewer extends BaseView {
        void setStatusNum(int statusNum);

        void setQuickSearchInfo(int patientCount,String lastPatientTime,int recordCount);

        void hideKeyboard();

        void initTagFlowLayout(List<SearchTopKeyword> SearchTopKeywords);

        void hideTopKeywords();

        void showKeywords();
    }
}
