/*
 * Defines the link between the status search screen and its presenter. Viewer is what the
 * presenter calls to update the list and its loading states, and DataSource supplies the two
 * remote queries as Observables.
 */
package com.seltetro.patient.search.category.status;

import com.drarorel.dossier.common.BaseView;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.search.models.SearchGetStatusList;
import com.seltetro.patient.search.models.SearchPatientInfo;

import java.util.List;

import rx.Observable;

public interface Contract {

  interface Viewer extends BaseView {

    /**
     * startPosition and size describe the range just appended to the shared result list.
     */
    void notifyMoreData(int startPosition, int size);

    void resetList(int size);

    void finishRefreshing();

    void finishLoadingMore();

    void disableLoadMore();

    void enableLoadMore();

    void notifyDataStatusList();
  }

  interface DataSource {

    Observable<HttpResult<List<SearchPatientInfo>>> searchPatientsByStatus(int status, int page, int pageSize);

    Observable<HttpResult<List<SearchGetStatusList>>> getStatusList();
  }
}
