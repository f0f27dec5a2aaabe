/*
 * Drives the date-grouped patient list. A first request fetches patient counts per month and
 * derives a time window from the first and last months in the list, then fetches the first page of
 * patients in that window. Each page is turned into header and patient items, appended to a list
 * the view's adapter shares, and reported to the view as an inserted range. Later pages reuse the
 * window with an offset that counts received patients. loadMore only requests once a full page has
 * set canLoadMore.
 */
package com.seltetro.patient.search.category.date;

import androidx.collection.ArrayMap;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.http.DefaultSafetyThrowableHandler;
import com.seltetro.http.MedChartDefaultErrorHandler;
import com.seltetro.http.SafetyAction1;
import com.seltetro.patient.search.DefaultPresenter;
import com.seltetro.patient.search.models.SearchByDateGroupInfo;
import com.seltetro.patient.search.models.SearchListItem;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.patient.search.models.SearchPatientResult;
import com.welveza.utils.RxUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;

public class SearchByDatePresenter extends DefaultPresenter {

    private Contract.DataSource dataSource;

    /**
     * Maps a month key to its patient count. It is filled from the first request and read whenever
     * a header is built for that month.
     */
    private ArrayMap<String, Integer> countPerMonth = new ArrayMap<>();
    /**
     * True only when the most recent page held exactly SIZE patients.
     */
    private boolean canLoadMore;
    /**
     * Number of patients received so far, not counting headers. It is used as the offset of the
     * next page.
     */
    private int currentIndex;
    private List<SearchListItem> resultListData = new LinkedList<>();
    private Contract.Viewer view;
    /**
     * Month of the last header added. A header is emitted only when a patient's month differs, so
     * a month that continues across pages gets a single header.
     */
    private String currentGroup = "";
    private static final int SIZE = 20;
    private long startTime;
    private long endTime;
    public static final boolean IS_LOAD_MORE = true;

    public SearchByDatePresenter(Contract.Viewer view, Contract.DataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    public void startLoadData() {
        // On a refresh the list is emptied and the view drops those rows before new ones are
        // inserted.
        if (resultListData.size() > 0) {
            reset();
        }
        view.showProgress();
        dataSource.getPatientCountPerMonth(UserSystemUtil.getCurrentUserId())
                .flatMap(searchByDateGroupInfoList -> {
                    for (SearchByDateGroupInfo month : searchByDateGroupInfoList) {
                        countPerMonth.put(month.getMonth(), month.getCount());
                    }
                    if (countPerMonth.size() <= 0) {
                        // With no months there is nothing to query. A null result still reaches
                        // the result action, which stops the spinners.
                        return Observable.just(null);
                    }
                    // range runs from the last month in the list to the end of the first one
                    Calendar calendar = getDateFromString(searchByDateGroupInfoList.get(searchByDateGroupInfoList.size() - 1));
                    if (calendar != null) {
                        startTime = calendar.getTimeInMillis();
                    }
                    calendar = getDateFromString(searchByDateGroupInfoList.get(0));
                    if (calendar != null) {
                        calendar.add(Calendar.MONTH, 1);
                        endTime = calendar.getTimeInMillis();
                    }
                    Observable<SearchPatientResult<SearchPatientInfoWithIndex>> observable = dataSource.getPatientsByDate(UserSystemUtil.getCurrentUserId(),
                            startTime, endTime, 0, SIZE);
                    return observable;
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(new SearchPatientResultAction(false), new DefaultSafetyThrowableHandler() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        // On failure the result action never runs, so both the refresh indicator
                        // and the progress view are cleared here.
                        view.finishLoading();
                        view.hideProgress();
                    }
                });
    }

    public void reset() {
        currentIndex = 0;
        // Clearing currentGroup makes the first patient of the next load emit its month header
        // again.
        currentGroup = "";
        int size = resultListData.size();
        resultListData.clear();
        // The size is read before clear so the view removes exactly the rows that were shown.
        view.resetListData(size);
        // Paging is turned back on because an earlier short page may have disabled it.
        this.view.enableLoadingMore();
    }

    private Calendar getDateFromString(SearchByDateGroupInfo info) {
        if (info == null) {
            return null;
        }
        String strDate = info.getMonth();
        Date date = null;
        try {
            // A parse failure is logged and treated the same as a null date, so the method returns
            // null.
            date = TimeUtil.getDateByMonth(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public List<SearchListItem> getDataSource() {
        return resultListData;
    }

    public void loadMore() {
        // Without a full last page there is nothing more to fetch, so the load-more indicator is
        // stopped and switched off.
        if (canLoadMore) {
            loadMoreData(currentIndex, SIZE);
        } else {
            this.view.finishLoadMore();
            this.view.disableLoadMore();
        }
    }

    private void loadMoreData(int offset, int size) {
        dataSource.getPatientsByDate(UserSystemUtil.getCurrentUserId(), startTime, endTime, offset, size)
                .compose(RxUtils.applySchedulers())
                .subscribe(new SearchPatientResultAction(IS_LOAD_MORE), new MedChartDefaultErrorHandler() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        // Only the load-more indicator is stopped. canLoadMore keeps its value, so
                        // a later gesture retries the same offset.
                        view.finishLoadMore();
                    }
                });
    }

    private List<SearchListItem> groupDataSource(List<SearchPatientInfoWithIndex> list) {
        List<SearchListItem> items = new LinkedList<>();

        for (int i = 0; i < list.size(); i++) {
            SearchPatientInfoWithIndex info = list.get(i);
            if (info == null) {
                continue;
            }
            String month = TimeUtil.getMonthByTime(info.getCreateTime());
            info.setQuickIndex(month);
            if (!currentGroup.equals(info.getQuickIndex())) {
                SearchByDateGroupInfo groupInfo = new SearchByDateGroupInfo();
                groupInfo.setMonth(month);
                groupInfo.setCount(countPerMonth.get(month));
                items.add(groupInfo);
                currentGroup = info.getQuickIndex();
            }
            // The index is the list size before this page plus the position within the page. For
            // example, with 21 items shown (one header and 20 patients), the page's third patient
            // gets 21 + 2 = 23.
            info.setIndex(resultListData.size() + i);
            items.add(info);
        }
        return items;
    }

    private class SearchPatientResultAction extends SafetyAction1<SearchPatientResult<SearchPatientInfoWithIndex>> {

        private boolean isLoadMore;

        public SearchPatientResultAction(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        @Override
        public void onRealCall(SearchPatientResult<SearchPatientInfoWithIndex> result) {
            if (isLoadMore) {
                view.finishLoadMore();
            } else {
                view.finishLoading();
            }
            view.hideProgress();
            // Indicators are stopped before this check, so a null result still ends the spinner.
            if (result == null || result.getData() == null) {
                return;
            }
            // oldSize is taken before appending so the inserted range covers new headers as well
            // as patients. For example, 20 patients spanning two new months insert 22 rows
            // starting at oldSize.
            int oldSize = resultListData.size();
            List<SearchPatientInfoWithIndex> list = result.getData();
            if (list.size() > 0) {
                currentIndex += list.size();
                resultListData.addAll(groupDataSource(list));
                view.notifyMoreData(oldSize, resultListData.size() - oldSize);
            }
            // A page of exactly 20 allows another request, and 19 or fewer ends paging. A null
            // result or null data returns earlier and leaves canLoadMore unchanged.
            canLoadMore = list.size() == SIZE;
        }
    }
}
