/*
 * Contract between the filtered-record screen's view and its presenter. The view takes full and
 * appended data, empty, error and no-network states, and single removals, and it reports its
 * activity and whether it is finished. The presenter starts or refreshes loading and receives the
 * selected template type.
 */
package com.welveza.patient.screenRecord;

import android.app.Activity;

import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.followup.common.BasePresent;
import com.welveza.patient.base.BaseView;

import java.util.List;

public interface ScreenRecordContract {
	interface Viewer extends BaseView {
		/**
		 * 加载更多
		 */
		void loadMoreData(List<BasicRecord> data);

		/**
		 * 展示数据
		 */
		void showData(List<BasicRecord> informationKeys, String orderType, boolean isRequestData);

		/**
		 * 网络错误时的刷新
		 */
		void showNetErrorView();

		/**
		 * 设置空页面
		 */
		void showEmptyView();

		/**
		 * 无网络时的页面
		 */
		void showNoNetView();

		Activity getScreenContext();

		boolean isFinish();

		void removeItemView(String recordUid);

        /**
         * 停止加载
         */
        void stopLoadMore(boolean isLoadMore);
    }

	abstract class Presenter extends BasePresent {
		abstract void start(boolean isRefresh);

		abstract void screenRecord(boolean isRefresh);
		/**
		 * 设置选择的类型
		 */
		abstract void setTemplateType(String value);

	}
}
