/*
 * Runs drug searches for SearchDrugActivity and hands each page of results back to it. start first
 * checks connectivity and shows a single loading dialog, then requests a page of 20 drugs for the
 * search name. When the request completes, the callback dismisses the dialog and either replaces
 * the activity's list (page 1) or appends to it (later pages). Each request is registered through
 * addSubscription from BasePresent, and an error is shown as a toast with the throwable's message.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug;

import com.welveza.followup.R;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

class AddDrugPresenter extends BasePresent {

    /**
     * Created on the first start call and reused by later calls, so repeated searches share one
     * dialog.
     */
    private XLoading xLoading;
    private SearchDrugActivity activity;

    public AddDrugPresenter(SearchDrugActivity activity) {
        this.activity = activity;
    }

    public void start(String searchName, final int page) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        if (xLoading == null) {
            xLoading = new XLoading(activity);
        }
        // Checking isShowing avoids calling show again while an earlier request is still loading.
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
        addSubscription(
                HttpClient.getHospitalOnlineMedicineService()
                        .searchDrugs(searchName, page, 20)
                        .lift(new HttpResponseListOperator<>())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(result -> {
                            if (xLoading != null && xLoading.isShowing()) {
                                xLoading.dismiss();
                            }
                            // Page 1 means a new search, so the activity's list is replaced. A
                            // null result is passed on as setData(null) and, like a zero total,
                            // also triggers the no-results toast.
                            if(page == 1) {
                                activity.setData(result == null ? null : result.getResult());
                                if (result == null || result.getTotal() == 0) {
                                    ToastWrapper.showText("暂无搜索结果");
                                }
                            } else {
                                activity.addDrugs(result.getResult());
                            }
                        }, throwable -> {
                            if (xLoading != null && xLoading.isShowing()) {
                                xLoading.dismiss();
                            }
                            XToast.makeText(activity, throwable == null ?
                                    "失败" : throwable.getMessage())
                                    .show();
                        }));
    }

    @Override
    public void stop() {
        super.stop();
    }
}
