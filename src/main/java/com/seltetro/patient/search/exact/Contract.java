/*
 * Declares the two sides of the exact patient search: Viewer is the screen a presenter drives
 * through list-range, loading, keyboard and empty-state calls, and DataSource returns one page of
 * keyword results as an Observable.
 */
package com.seltetro.patient.search.exact;

import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;

import rx.Observable;

@SuppressWarnings("WeakerAccess")
public interface Contract {

    interface Viewer extends BaseView{

        void notifyItemAdded(int positionStart, int itemCount);

        void notifyRemoveData(int positionStart, int itemCount);

        void stopLoadingMore();

        void stopRefreshing();

        void disableLoadMore();

        void enableLoadMore();

        void hideKeyboard();

        void hideEmptyView();

        void showEmptyView();
    }

    interface DataSource{

        Observable<SearchPatientResult<SearchPatientInfo>> searchPatientsByKeyword(String userId, String keyword, int index, int size);
    }
}
