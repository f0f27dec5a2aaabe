/*
 * Defines the two sides of the tag search. The view is driven through list-change, counter, paging
 * and tag-layout callbacks. The data source returns RxJava observables for one page of tagged
 * records and for the full tag list.
 */
package com.seltetro.patient.search.category.tag;

import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.search.models.SearchByTagMedicalRecord;
import com.seltetro.patient.search.models.SearchTopKeyword;

import java.util.List;

import rx.Observable;

public interface Contract {

    interface Viewer extends BaseView {
        void notifyMoreData(int position, int count);

        void setStatusNumber(int number);

        void resetList(int count);

        void finishRefreshing();

        void finishLoadingMore();

        void disableLoadMore();

        void enableLoadMore();

        void initTagFlowLayout(List<SearchTopKeyword> mList);
    }

    interface DataSource {
        Observable<SearchByTagMedicalRecord> searchPatientsByTag(String id, int offset, int size, String condition);

        Observable<List<SearchTopKeyword>> getAllTag();
    }
}
