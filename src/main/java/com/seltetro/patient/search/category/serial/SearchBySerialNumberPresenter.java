/*
 * Fetches serial-number search results for the current user one page of 20 at a time and adds them
 * to a list the adapter shares. start loads the first page, resetting a non-empty list first, and
 * loadMore fetches the next page only while the last page came back full. Each response ends the
 * progress, refresh and load-more indicators before its data is checked.
 */
package com.seltetro.patient.search.category.serial;

import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.patient.search.DefaultPresenter;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;
import com.welveza.utils.RxUtils;

import java.util.LinkedList;
import java.util.List;

import rx.Subscription;

public class SearchBySerialNumberPresenter extends DefaultPresenter {

  private static final String SOURCE = "编号";
  private static final int SIZE = 20;
  private Contract.Viewer view;
  private Contract.DataSource dataSource;
  private List<SearchPatientInfo> resultList;

  private int offset;
  /**
   * True only when the last page held exactly SIZE items; reset leaves it unchanged.
   */
  private boolean canLoadMore;

  public SearchBySerialNumberPresenter(
      Contract.Viewer view, Contract.DataSource dataSource) {
    resultList = new LinkedList<>();
    this.view = view;
    this.dataSource = dataSource;
  }

  /**
   * On a first call the list is empty and offset is 0, so this fetches the first page without a
   * reset.
   */
  public void start() {
    if (resultList.size() > 0) {
      reset();
    }
    fetchData(offset);
  }

  /**
   * The list is cleared before resetList, so the view is told about the removal of size rows that
   * are already gone.
   */
  private void reset() {
    offset = 0;
    int size = resultList.size();
    resultList.clear();
    view.enableLoadMore();
    view.resetList(size);
  }

  private void fetchData(final int offset) {
    view.showProgress();
    Subscription subscription = dataSource
        .searchPatientsBySerialNumber(UserSystemUtil.getCurrentUserId(), offset, SIZE)
        .compose(RxUtils.applySchedulers())
        .subscribe(new SafetyAction1<SearchPatientResult<SearchPatientInfo>>() {

          @Override
          public void onRealCall(SearchPatientResult<SearchPatientInfo> result) {
            // Indicators are finished before the null check, so a null result still stops the
            // spinners.
            view.finishLoadingMore();
            view.finishRefreshing();
            view.hideProgress();
            if (result == null || result.getData() == null) {
              return;
            }
            List<SearchPatientInfo> dataSource = result.getData();
            if (dataSource.size() > 0) {
              // The insert position is the list size before the new rows are added.
              int total = resultList.size();
              addToDataSource(dataSource);
              view.notifyMoreData(total, dataSource.size());
              SearchBySerialNumberPresenter.this.offset += dataSource.size();
            }
            // Example: a page of 20 keeps load-more on and the next call asks for offset 20; a
            // page of 7 or 0 makes the next loadMore turn it off.
            canLoadMore = dataSource.size() == SIZE;
          }
        }, new SafetyThrowableHandler() {

          @Override
          public void onRealError(Throwable throwable) {
            view.finishLoadingMore();
            view.finishRefreshing();
            view.hideProgress();
          }
        });
    addSubscription(subscription);
  }

  /**
   * Null entries are still added, so rows line up with the page, but they get no index or source;
   * each other item's index is its position in the list, as in 0, 1, 2.
   */
  private void addToDataSource(List<SearchPatientInfo> dataSource) {
    for (int i = 0; i < dataSource.size(); i++) {
      SearchPatientInfo data = dataSource.get(i);
      if (data != null) {
        data.setIndex(resultList.size());
        data.setSource(SOURCE);
      }
      resultList.add(data);
    }
  }

  public List<SearchPatientInfo> getResultList() {
    return resultList;
  }

  /**
   * With no more data the spinner is finished and load-more is disabled rather than sending a
   * request that would bring nothing.
   */
  public void loadMore() {
    if (canLoadMore) {
      fetchData(offset);
    } else {
      view.finishLoadingMore();
      view.disableLoadMore();
    }

  }
}
