/*
 * Drives the search home screen: start shows progress, clears the quick-search figures and fires
 * three separate data-source requests, each pushing its result into the viewer when it arrives.
 * The keyword reply decides whether the hot-keyword area is shown, and the category replies fill
 * the serial number, month, record count and status count. The other package methods open a search
 * screen for the activity and then record a click under one shared page label.
 */
package com.seltetro.patient.search;

import android.app.Activity;
import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.http.DefaultSafetyThrowableHandler;
import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.patient.search.category.date.SearchByCreateTimeActivity;
import com.seltetro.patient.search.category.serial.SearchBySerialNumberActivity;
import com.seltetro.patient.search.category.status.SearchByStatusActivity;
import com.seltetro.patient.search.category.tag.SearchMedicalRecordByTagActivity;
import com.seltetro.patient.search.exact.ExactSearchActivity;
import com.seltetro.patient.search.models.SearchCategoryDetail;
import com.seltetro.patient.search.models.SearchTopKeyword;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHomePresenter extends DefaultPresenter {

    /**
     * Host activity, used both to launch the search screens and to read the empty-keyword message.
     */
    private Activity activity;
    private Contract.Viewer view;
    private Contract.DataSource dataSource;

    public SearchHomePresenter(Activity activity, Contract.Viewer viewer, Contract.DataSource dataSource) {
        this.activity = activity;
        this.view = viewer;
        this.dataSource = dataSource;
    }

    /**
     * Only the keyword request hides the progress indicator, on success or error, so it stays up
     * until that reply comes back even if the category replies arrive first.
     */
    public void start() {
        view.showProgress();
        // Resets the quick-search figures to zero and an empty month before any reply arrives.
        view.setQuickSearchInfo(0, "", 0);
        loadKeywords();
        loadCategoryInfo();
    }

    /**
     * “精确搜索”模块显示【编号】，【创建时间】，和【病历份数】
     */
    public void loadCategoryInfo() {
        getNumbersOfOtherCategory();
        getNumberOfStatus();
    }

    /**
     * Reads one category summary for the current user; a null result leaves the placeholder
     * figures from start unchanged.
     */
    public void getNumbersOfOtherCategory() {
        addSubscription(dataSource.getSearchCategoryInfo(UserSystemUtil.getCurrentUserId())
                .compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<SearchCategoryDetail>() {
                    @Override
                    public void onRealCall(SearchCategoryDetail result) {
                        if (result != null) {
                            // getCreateTime is passed to Date as milliseconds since the epoch and
                            // cut down to year and month, so only those two parts reach the
                            // viewer.
                            String date = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(result.getCreateTime()));
                            view.setQuickSearchInfo(result.getSerialNumber(), date, result.getMedicalRecord());
                        }
                    }
                }, new DefaultSafetyThrowableHandler()));
    }

    /**
     * Fetches the status count apart from the other figures, without a user id, and reports it
     * through its own viewer call.
     */
    private void getNumberOfStatus() {
        addSubscription(dataSource.getSearchCategoryInfoForGetStatusNum()
                .compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<SearchCategoryDetail>() {
                    @Override
                    public void onRealCall(SearchCategoryDetail result) {
                        if (result != null) {
                            view.setStatusNum(result.getCount());
                        }
                    }
                }, new DefaultSafetyThrowableHandler()));
    }

    /**
     * 热门关键词
     */
    public void loadKeywords() {
        addSubscription(dataSource.getTopKeywords(UserSystemUtil.getCurrentUserId())
                .compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<List<SearchTopKeyword>>() {
                    @Override
                    public void onRealCall(List<SearchTopKeyword> result) {
                        // A null or empty list hides the keyword area; the tag layout gets the
                        // list only when it has at least one entry.
                        if (result == null || result.isEmpty()) {
                            view.hideTopKeywords();
                            view.hideProgress();
                        } else {
                            view.showKeywords();
                            view.hideProgress();
                            view.initTagFlowLayout(result);
                        }
                    }
                }, new SafetyThrowableHandler() {
                    @Override
                    public void onRealError(Throwable throwable) {
                        view.hideProgress();
                    }
                }));
    }

    // region 外部调用

    void goExactSearch(String keyword, String source) {
        // The null-or-empty test runs first so trim is never called on null; a keyword of only
        // spaces trims to empty and also shows the message.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            view.showToast(activity.getString(R.string.errorTip_MsgIsEmpty));
            return;
        }
        view.hideKeyboard();
        ExactSearchActivity.go(activity, keyword, source);
        MedChartDataAnalyzer.trackClick("查找首页", "关键词");
    }

    /**
     * Each category entry opens its screen first and then records a click with the shared page
     * label and its own item label.
     */
    void goSearchBySerialNumber() {
        SearchBySerialNumberActivity.go(activity);
        MedChartDataAnalyzer.trackClick("查找首页", "编号");
    }

    void goSearchByStatus() {
        SearchByStatusActivity.go(activity);
        MedChartDataAnalyzer.trackClick("查找首页", "患者状态");
    }

    void goSearchByTag() {
        SearchMedicalRecordByTagActivity.go(activity);
        MedChartDataAnalyzer.trackClick("查找首页", "按标签查找通用病历");
    }

    void goSearchByTime() {
        SearchByCreateTimeActivity.go(activity);
        MedChartDataAnalyzer.trackClick("查找首页", "时间");
    }

    // endregion

}
