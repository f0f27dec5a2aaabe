/*
 * Drives the tag search: it loads the tag list, then fetches matching records in pages of SIZE and
 * reports each change to the viewer. resultList is shared with the activity's adapter, so every
 * edit is followed by a matching notify call. offset counts the records already appended and is
 * reset together with resultList. hasMore is set from the size of the last page and decides
 * whether loadMore fetches again. getTags reads checked flags that the activity sets on the same
 * objects handed over in getTagList.
 */
package com.seltetro.patient.search.category.tag;

import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.patient.search.DefaultPresenter;
import com.seltetro.patient.search.models.SearchByTagMedicalRecord;
import com.seltetro.patient.search.models.SearchTopKeyword;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchMedicalRecordByTagPresenter extends DefaultPresenter {
    private Contract.Viewer view;
    private Contract.DataSource dataSource;
    private ArrayList<SearchByTagMedicalRecord.patientInfo> resultList;
    /**
     * Page size; a page shorter than this marks the end of the results.
     */
    private static final int SIZE = 20;

    private int offset = 0;

    private boolean hasMore = true;

    private List<SearchTopKeyword> mList;

    SearchMedicalRecordByTagPresenter(Contract.Viewer view, Contract.DataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        this.resultList = new ArrayList<>();
    }

    /**
     * Drops any earlier rows and returns offset to 0 first, so a new search begins at the first
     * page.
     */
    public void start() {
        if (!resultList.isEmpty()) {
            reset();
        }
        fetchData(offset);
    }

    /**
     * Also reached by a refresh before the tags have loaded, and then gives "". For "a" and "b"
     * with "," it gives "a,b", and "" when nothing is checked.
     */
    String getTags(String tag) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; mList != null && i < mList.size(); i++) {
            SearchTopKeyword item = mList.get(i);
            if (item.isCheck()) {
                sb.append(item.getKeyword());
                sb.append(tag);
            }
        }
        if (sb.length() > 0) {
            // Drops the final character, which is the separator appended after the last checked
            // keyword.
            return sb.subSequence(0, sb.length() - 1).toString();
        } else {
            return sb.toString();
        }
    }

    void getTagList() {
        view.showProgress();
        addSubscription(dataSource.getAllTag()
                .compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<List<SearchTopKeyword>>() {
                    @Override
                    public void onRealCall(List<SearchTopKeyword> tempKeywords) {
                        // Keeps the same list that goes to the view, so checks made on the chips
                        // show up here.
                        mList = tempKeywords;
                        view.initTagFlowLayout(mList);
                        view.hideProgress();
                    }
                }, new SafetyThrowableHandler() {
                    @Override
                    public void onRealError(Throwable throwable) {
                        view.hideProgress();
                    }
                }));
    }

    private void reset() {
        offset = 0;
        // The old size is read before clearing so the view can report that many rows removed.
        int originSize = resultList.size();
        resultList.clear();
        view.enableLoadMore();
        view.resetList(originSize);
    }

    /**
     * The offset parameter shadows the field, so the field is updated below through the qualified
     * this.
     */
    private void fetchData(int offset) {
        view.showProgress();
        addSubscription(dataSource.searchPatientsByTag(UserSystemUtil.getCurrentUserId(), offset, SIZE,
                getTags(",")).compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<SearchByTagMedicalRecord>() {
                    @Override
                    public void onRealCall(SearchByTagMedicalRecord searchByTagMedicalRecord) {
                        // Indicators are stopped first so they end even when the response has no
                        // record or no patients.
                        view.finishLoadingMore();
                        view.finishRefreshing();
                        view.hideProgress();
                        if (searchByTagMedicalRecord == null) {
                            return;
                        }
                        view.setStatusNumber(searchByTagMedicalRecord.getTotal());
                        if (searchByTagMedicalRecord.getPatients() == null) {
                            return;
                        }
                        // For example, 20 patients means another page may exist, while 13 means
                        // this was the last.
                        hasMore = searchByTagMedicalRecord.getPatients().size() >= SIZE;
                        if (!searchByTagMedicalRecord.getPatients().isEmpty()) {
                            int originSize = resultList.size();
                            resultList.addAll(searchByTagMedicalRecord.getPatients());
                            view.notifyMoreData(originSize, searchByTagMedicalRecord.getPatients().size());
                            // With 20 rows shown and 20 more appended, offset moves from 20 to 40
                            // for the next request.
                            SearchMedicalRecordByTagPresenter.this.offset +=
                                    searchByTagMedicalRecord.getPatients().size();
                        }
                    }
                }, new SafetyThrowableHandler() {
                    @Override
                    public void onRealError(Throwable throwable) {
                        // On failure only the indicators stop; the list, offset and hasMore keep
                        // their values.
                        view.finishLoadingMore();
                        view.finishRefreshing();
                        view.hideProgress();
                    }
                }));
    }

    public List<SearchByTagMedicalRecord.patientInfo> getResultList() {
        return resultList;
    }

    public void loadMore() {
        // After a short page, no request is made and the load-more indicator is simply closed.
        if (!hasMore) {
            view.finishLoadingMore();
            return;
        }
        fetchData(offset);
    }
}
