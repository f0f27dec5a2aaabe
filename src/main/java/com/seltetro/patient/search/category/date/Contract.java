/*
 * Splits the date-grouped patient search into a data source that returns Rx observables for month
 * counts and paged patients in a time range, and a view the presenter drives for list changes and
 * loading states.
 */
package com.seltetro.patient.search.category.date;

import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.search.models.SearchByDateGroupInfo;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.patient.search.models.SearchPatientResult;

import java.util.List;

import rx.Observable;

public interface Contract {
    interface DataSource {
        Observable<List<SearchByDateGroupInfo>> getPatientCountPerMonth(String userId);

        Observable<SearchPatientResult<SearchPatientInfoWithIndex>> getPatientsByDate(String userId, long
                start, long end, int offset, int size);
    }

    interface Viewer extends BaseView {
        void notifyMoreData(int positionStart, int itemCount);

        void disableLoadMore();

        void finishLoading();

        void finishLoadMore();

        void enableLoadingMore();

        /**
         * Receives the number of rows that were just cleared, so the list can remove that many
         * rows starting at position 0.
         */
        void resetListData(int size);
    }
}
