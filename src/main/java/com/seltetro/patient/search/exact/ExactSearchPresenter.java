/*
 * Runs paged keyword searches for the exact search screen and keeps the collected results in a
 * list that the view's adapter reads. loadData starts a new search: it clears earlier results,
 * rejects a blank keyword with a toast, and requests the page at offset zero. loadMore requests
 * the next page at currentIndex, but only while the last page came back full. Each page is tagged
 * with keyword, absolute position and source, appended, and reported to the view as an inserted
 * range; a first page with no results shows the empty view. Timing and result counts are tracked
 * for the first page only.
 */
package com.seltetro.patient.search.exact;

import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.patient.search.DefaultPresenter;
import com.seltetro.patient.search.SearchPatientStatisticsUtil;
import com.seltetro.patient.search.binder.ExactSearchPatientBinder;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;
import com.welveza.utils.RxUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ExactSearchPresenter extends DefaultPresenter {

	private static final int PAGE_SIZE = 20;

	private Contract.Viewer view;

	private Contract.DataSource dataSource;

	/**
	 * True only after a page came back with exactly PAGE_SIZE items.
	 */
	private boolean canLoadMore;

	/**
	 * Number of results loaded so far. It serves as the offset for the next page, and a value of 0
	 * marks the first page.
	 */
	private int currentIndex;

	private List<SearchPatientInfo> searchPatients = new LinkedList<>();

	private String keyword;

	private String source;

	/**
	 * Set at each loadData but not at loadMore, so the measured time covers the first page.
	 */
	private long startTime;

	private ExactSearchPatientBinder mBinder;

	public ExactSearchPresenter(final Contract.Viewer view, final Contract.DataSource dataSource) {
		this.view = view;
		this.dataSource = dataSource;
	}

	public ExactSearchPatientBinder getBinder() {
		return mBinder;
	}

	public void setBinder(final ExactSearchPatientBinder binder) {
		mBinder = binder;
	}

	/**
	 * setBinder must have been called first. The reset runs before the keyword check, so a blank
	 * keyword still clears the list and shows a toast. The isEmpty check comes before trim so that
	 * a null keyword never reaches trim.
	 */
	public void loadData(String keyword, String source) {
		view.hideKeyboard();
		this.keyword = keyword;
		mBinder.setKeyword(keyword);
		this.source = source;
		if (searchPatients.size() > 0) {
			resetData();
		}
		if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
			view.showToast(XSLApplicationLike.getInstance().getString(R.string.errorTip_MsgIsEmpty));
			return;
		}
		startTime = Calendar.getInstance().getTimeInMillis();
		doSearch(keyword, currentIndex);
	}

	/**
	 * Reruns the stored keyword and source, so a refresh clears the list and loads again from
	 * offset 0.
	 */
	public void refresh(){
		loadData(keyword, source);
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * The size is read before clear so the removed range is correct, e.g. 40 loaded items give
	 * notifyRemoveData(0, 40). Load-more is enabled again in case an earlier search had disabled
	 * it.
	 */
	private void resetData() {
		currentIndex = 0;
		int size = searchPatients.size();
		searchPatients.clear();
		view.notifyRemoveData(0, size);
		view.enableLoadMore();
	}

	private void doSearch(String keyword, int index) {
		view.showProgress();
		addSubscription(dataSource.searchPatientsByKeyword(UserSystemUtil.getCurrentUserId(), keyword, index, PAGE_SIZE)
				.compose(RxUtils.applySchedulers())
				.subscribe(new SafetyAction1<SearchPatientResult<SearchPatientInfo>>() {
							   @Override
							   public void onRealCall(final SearchPatientResult<SearchPatientInfo> result) {
								   // Skips all view calls once the screen has finished.
								   if (view.isFinished()) {
									   return;
								   }
								   view.stopRefreshing();
								   view.stopLoadingMore();
								   view.hideProgress();
								   if (result == null) {
									   return;
								   }
								   long track = Calendar.getInstance().getTimeInMillis() - startTime;
								   if (result.getData() == null || result.getData().size() == 0) {
									   // No results on the first page records a zero-result search
									   // and shows the empty view. On a later page it only stops
									   // further paging.
									   if (currentIndex == 0) {
										   // 搜索没有结果统计
										   SearchPatientStatisticsUtil.trackSearch(keyword, 0, track, source);
										   view.showEmptyView();
									   }
									   canLoadMore = false;
									   return;
								   }
								   view.hideEmptyView();
								   List<SearchPatientInfo> patientInfo = result.getData();
								   if (currentIndex == 0) {
									   // 搜索有结果统计
									   SearchPatientStatisticsUtil.trackSearch(keyword, patientInfo.size(), track, source);
								   }
								   // The insert start is taken before addAll. Items are tagged
								   // before currentIndex grows, so each gets its absolute
								   // position: on the second page currentIndex is 20, the items
								   // get 20 to 39, and currentIndex then becomes 40.
								   int start = searchPatients.size();
								   wrapDataForStatistics(patientInfo);
								   currentIndex += patientInfo.size();
								   searchPatients.addAll(patientInfo);
								   view.notifyItemAdded(start, patientInfo.size());
								   // A full page of 20 allows another load; a page of 13 ends
								   // paging.
								   canLoadMore = patientInfo.size() == PAGE_SIZE;
							   }
						   },
						new SafetyThrowableHandler() {
							@Override
							public void onRealError(final Throwable e) {
								// On error the results, currentIndex and canLoadMore stay as they
								// were; only the loading indicators stop.
								if (view.isFinished()) {
									return;
								}
								view.stopRefreshing();
								view.stopLoadingMore();
								view.hideProgress();
							}
						}));
	}

	private void wrapDataForStatistics(final List<SearchPatientInfo> patientInfo) {
		for (int i = 0; i < patientInfo.size(); i++) {
			SearchPatientInfo info = patientInfo.get(i);
			if (info != null) {
				info.setKeyword(keyword);
				info.setIndex(currentIndex + i);
				info.setSource(source);
			}
		}
	}

	/**
	 * When no more pages are expected, it ends the pending load-more indicator and turns load-more
	 * off.
	 */
	public void loadMore() {
		if (canLoadMore) {
			doSearch(keyword, currentIndex);
		} else {
			view.stopLoadingMore();
			view.disableLoadMore();
		}
	}

	/**
	 * Returns the live list itself, which the adapter shares.
	 */
	public List<SearchPatientInfo> getDataSource() {
		return searchPatients;
	}



}
