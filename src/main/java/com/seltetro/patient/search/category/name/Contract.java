/*
 * Declares what a name-search presenter needs from its screen and from its data source: list
 * removal and insertion signals, load-more and refresh control, side index keys, and paged patient
 * lookups.
 */
package com.seltetro.patient.search.category.name;

import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.patient.search.models.SearchPatientResult;

import rx.Observable;

public interface Contract {

  interface Viewer extends BaseView {

    void resetList(int size);

    void enableLoadMore();

    void disableLoadMore();

    void finishRefreshing();

    void finishLoadingMore();

    void notifyMoreData(int startIndex, int size);

    void showSideIndex(String[] keys);
  }

  interface DataSource {

    /**
     * Returns one page of at most size patients starting at offset, each carrying the quick index
     * the presenter groups by.
     */
    Observable<SearchPatientResult<SearchPatientInfoWithIndex>> searchPatientsByName(int offset, int size);
  }
}
