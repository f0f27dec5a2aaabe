/*
 * Loads all name-search results page by page and turns them into one flat list where a group
 * header comes before each run of patients sharing a quick index. Each page of 20 that comes back
 * full starts the next request, and a shorter page ends the chain, turns off load-more and sends
 * the collected index keys to the view. The list, the group map, the offset and the current group
 * are state shared across these chained callbacks. resetData clears all of it before a reload.
 */
package com.seltetro.patient.search.category.name;

import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.patient.search.DefaultPresenter;
import com.seltetro.patient.search.models.SearchByNameGroupInfo;
import com.seltetro.patient.search.models.SearchListItem;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.patient.search.models.SearchPatientResult;
import com.welveza.utils.RxUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.Subscription;

public class SearchByNamePresenter extends DefaultPresenter {

  private static final String SOURCE = "姓名";
  private static final int SIZE = 20;
  private Contract.Viewer viewer;
  private Contract.DataSource dataSource;
  private List<SearchListItem> patientList;
  /**
   * Quick index of the last patient added; a header is added whenever the next patient's index
   * differs.
   */
  private String currentGroup = "";
  /**
   * Maps each group key to a list position; insertion order is the order in which groups first
   * appear, and that order becomes the side bar's key order.
   */
  private LinkedHashMap<String, Integer> index;
  /**
   * Running count of patients received. Headers are not counted, so it matches the server offset.
   */
  private int offset;
  /**
   * Last position getIndex returned, used when a key is unknown or out of range; it starts at 0.
   */
  private int previousIndex;

  public SearchByNamePresenter(Contract.Viewer viewer, Contract.DataSource dataSource) {
    patientList = new LinkedList<>();
    this.index = new LinkedHashMap<>();
    this.viewer = viewer;
    this.dataSource = dataSource;
  }

  /**
   * With an empty list nothing needs resetting, and offset is still 0, so the fetch starts from
   * the first page.
   */
  public void loadData() {
    if (patientList.size() > 0) {
      resetData();
    }
    viewer.finishRefreshing();
    fetchData(offset);
  }

  /**
   * The view is told about the removal using the old size before the list is cleared, and
   * load-more is turned back on.
   */
  private void resetData() {
    int size = patientList.size();
    viewer.resetList(size);
    viewer.enableLoadMore();
    patientList.clear();
    index.clear();
    offset = 0;
    currentGroup = "";
    previousIndex = 0;
  }

  // Keeps fetching pages until a short page arrives, then shows the side index
  private void fetchData(final int offset) {
    Subscription subscription = dataSource.searchPatientsByName(offset, SIZE)
        .compose(RxUtils.applySchedulers())
        .subscribe(new SafetyAction1<SearchPatientResult<SearchPatientInfoWithIndex>>() {

          @Override
          public void onRealCall(SearchPatientResult<SearchPatientInfoWithIndex> patientResult) {
            if (patientResult == null || patientResult.getData() == null) {
              return;
            }
            List<SearchPatientInfoWithIndex> result = patientResult.getData();
            if (result.size() > 0) {
              // This local offset is the list size before the page is added; each new row, headers
              // included, is inserted starting there.
              int offset = patientList.size();
              List<SearchListItem> added = groupDataSource(result);
              patientList.addAll(added);
              viewer.notifyMoreData(offset, added.size());
              // The field is advanced by patients only. The recursive call below uses the
              // parameter plus SIZE, which has the same value when a page is full.
              SearchByNamePresenter.this.offset += result.size();
            }
            // Example: pages of 20 and then 20 ask for offsets 20 and 40; a page of 7 at offset 40
            // ends the chain. An empty page also ends it, and a null result ends it without
            // finishing the indicators.
            if (result.size() == SIZE) {
              fetchData(offset + SIZE);
            } else {
              viewer.disableLoadMore();
              viewer.showSideIndex(getIndexKeys());
              viewer.finishRefreshing();
              viewer.finishLoadingMore();
            }
          }
        }, new SafetyThrowableHandler() {

          @Override
          public void onRealError(Throwable throwable) {
            viewer.finishRefreshing();
            viewer.finishLoadingMore();
          }
        });
    addSubscription(subscription);
  }

  /**
   * Keys come out in the index map's insertion order.
   */
  private String[] getIndexKeys() {
    String[] strings = new String[index.size()];
    Set<String> indexes = index.keySet();
    return indexes.toArray(strings);
  }

  /**
   * Example: the list holds 5 items and currentGroup is A, and the page starts with a B patient. A
   * B header is added, and B maps to 5 + 1 = 6, the B patient just after the header. That
   * patient's own index is 5 + 0, because i counts page positions and skips headers. If a key
   * shows up again later, its new position overwrites the old one.
   */
  private List<SearchListItem> groupDataSource(
      List<SearchPatientInfoWithIndex> result) {
    List<SearchListItem> bundle = new LinkedList<>();
    for (int i = 0; i < result.size(); i++) {
      SearchPatientInfoWithIndex data = result.get(i);
      // A null entry is skipped, so it adds no row, though i still moves on.
      if (data == null) {
        continue;
      }
      if (!currentGroup.equals(data.getQuickIndex())) {
        bundle.add(new SearchByNameGroupInfo(data.getQuickIndex()));
        currentGroup = data.getQuickIndex();
        index.put(currentGroup, patientList.size() + bundle.size());
      }
      data.setIndex(patientList.size() + i);
      data.setSource(SOURCE);
      bundle.add(data);
    }
    return bundle;
  }

  /**
   * A position is accepted only while it is inside the current list, which keeps scrolling within
   * bounds after a reset.
   */
  public int getIndex(String key) {
    if (index.containsKey(key)) {
      int position = index.get(key);
      if (position >= 0 && position < patientList.size()) {
        previousIndex = position;
        return position;
      }
    }
    return previousIndex;
  }

  public List<SearchListItem> getPatientList() {
    return patientList;
  }
}
