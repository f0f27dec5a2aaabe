/*
 * Declares what a serial-number search presenter needs from its screen, which is list removal and
 * insertion signals plus refresh and load-more control, and from a source that returns a user's
 * results page by page.
 */
package com.seltetro.patient.search.category.serial;

import com.drarorel.dossier.common.BaseView;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;

import rx.Observable;

public interface Contract {

  interface Viewer extends BaseView {

    void resetList(int size);

    void finishRefreshing();

    void finishLoadingMore();

    void disableLoadMore();

    void enableLoadMore();

    void notifyMoreData(int startPosition, int size);
  }

  interface DataSource {

    /**
     * userId is passed through, so each page is fetched for that user, starting at offset with at
     * most size entries.
     */
    Observable<SearchPatientResult<SearchPatientInfo>> searchPatientsBySerialNumber(
        String userId, int offset, int size
    );
  }
}
