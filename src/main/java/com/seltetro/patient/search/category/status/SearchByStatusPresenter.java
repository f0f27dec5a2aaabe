/*
 * Drives the status search: it loads the status choices, then pages through patients of the chosen
 * status 20 at a time, keeping both lists that the screen's adapters display. offset is the next
 * page to request, starting at 1; start resets it when results exist, and each non-empty page
 * advances it. canLoadMore records whether the last page was full, which decides whether loadMore
 * fetches or turns load-more off. Every request shows progress and hides it on success or error.
 */
package com.seltetro.patient.search.category.status;

import com.seltetro.http.HttpResult;
import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.patient.search.DefaultPresenter;
import com.seltetro.patient.search.models.SearchGetStatusList;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchByStatusPresenter extends DefaultPresenter {

  private static final int SIZE = 20;
  /**
   * Set as the source on every non-null patient added.
   */
  private static final String SOURCE = "编号";

  private Contract.Viewer view;

  private Contract.DataSource dataSource;

  private List<SearchGetStatusList> statusLists = new ArrayList<>();

  private List<SearchPatientInfo> resultList = new LinkedList<>();

  private int offset = 1;

  private boolean canLoadMore;
  private String patientStatusName;
  private int patientStatus;


  public SearchByStatusPresenter(Contract.Viewer view, Contract.DataSource dataSource) {
    this.view = view;
    this.dataSource = dataSource;
  }

  public SearchByStatusPresenter setPatientStatus(int patientStatus, String name) {
    this.patientStatus = patientStatus;
    this.patientStatusName = name;
    return this;
  }

  public void getStatusList() {
    view.showProgress();
    addSubscription(dataSource.getStatusList()
      .compose(RxUtils.applySchedulers())
      .subscribe(new SafetyAction1<HttpResult<List<SearchGetStatusList>>>() {
        @Override
        public void onRealCall(HttpResult<List<SearchGetStatusList>> result) {
          statusLists.clear();
          // Clears and refills the same list object, since the status adapter keeps this list by
          // reference.
          statusLists.addAll(result.getData());
          view.notifyDataStatusList();
          view.hideProgress();
        }
      }, new SafetyThrowableHandler() {
        @Override
        public void onRealError(Throwable e) {
          view.hideProgress();
        }
      }));
  }

  public void start(){
    // Only a non-empty list needs resetting; an empty list means offset is still 1.
    if (resultList.size() > 0) {
      reset();
    }
    fetchData(offset);
  }

  private void reset() {
    offset = 1;
    // The size is taken before clear so the view can remove exactly the old rows.
    int size = resultList.size();
    resultList.clear();
    // Re-enables load-more, which loadMore may have turned off at the end of the previous results.
    view.enableLoadMore();
    view.resetList(size);
  }

  private void fetchData(int page) {
    view.showProgress();
    addSubscription(dataSource.searchPatientsByStatus(patientStatus,page,SIZE)
      .compose(RxUtils.applySchedulers())
      .subscribe(new SafetyAction1<HttpResult<List<SearchPatientInfo>>>() {
        @Override
        public void onRealCall(HttpResult<List<SearchPatientInfo>> results) {
          view.finishLoadingMore();
          view.finishRefreshing();
          view.hideProgress();
          // The loading indicators end before these checks, so a null result still stops them but
          // leaves the list and canLoadMore unchanged.
          if (results == null) {
            return;
          }
          if (results.getData() == null) {
            return;
          }

          List<SearchPatientInfo> searchPatientInfo = results.getData();
          for(int j = 0; j < searchPatientInfo.size(); j++) {
            // Copies id into patientId and tags each row with the chosen status name.
            searchPatientInfo.get(j).setPatientId(searchPatientInfo.get(j).getId());
            searchPatientInfo.get(j).setPatientStatusName(patientStatusName);
          }
          if (searchPatientInfo.size() > 0) {
            int start = resultList.size();
            addToDataSource(searchPatientInfo);
            view.notifyMoreData(start, searchPatientInfo.size());
            offset++;
          }

          // A full page of 20 suggests more may follow; a page of 7 sets this false, so the next
          // loadMore disables loading.
          canLoadMore = searchPatientInfo.size() == SIZE;

        }
      }, new SafetyThrowableHandler() {
        @Override
        public void onRealError(Throwable error) {
          view.finishLoadingMore();
          view.finishRefreshing();
          view.hideProgress();
        }
      }));
  }

  private void addToDataSource(List<SearchPatientInfo> side) {
    for (int i = 0; i < side.size(); i++) {
      SearchPatientInfo patientInfo = side.get(i);
      if (patientInfo != null) {
        // Index is the item's position in resultList, e.g. the first item of page two gets 20;
        // null entries are still added but get no index or source.
        patientInfo.setIndex(resultList.size());
        patientInfo.setSource(SOURCE);
      }
      resultList.add(patientInfo);
    }
  }

  public List<SearchPatientInfo> getResultList() {
    return resultList;
  }

  public List<SearchGetStatusList> getStatusLists() {
    return statusLists;
  }

  public void loadMore() {
    if (canLoadMore) {
      fetchData(offset);
    } else {
      view.finishLoadingMore();
      view.disableLoadMore();
    }
  }
}
