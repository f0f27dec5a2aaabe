/*
 * Runs a drug search for SearchDrugActivity and shows a loading dialog while the request is in
 * flight. start creates the dialog on first use and reuses it afterwards, then sends the search
 * term to the medicine service. On success it hands the result list to activity.setData and shows
 * a toast when the total is zero. Either outcome dismisses the dialog, and a failure also shows
 * the error message.
 */
package com.welveza.patientMedPlus.patientRecipe.drug;

import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.DefaultPresenter;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

/**
 * 搜索药品界面
 */


class AddDrugPresenter extends DefaultPresenter {
    private SearchDrugActivity activity ;
    private XLoading xLoading;

    public AddDrugPresenter(SearchDrugActivity activity) {
        this.activity = activity;
    }

    public void start(String s) {
        if (xLoading == null) xLoading = new XLoading(activity);
        if(!xLoading.isShowing())xLoading.show();

        addSubscription(HttpClient.getHospitalOnlineMedicineService().searchDrugs(s)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        searchResult -> {
                            // The list is passed on before the total is checked, so a search with
                            // no hits still reaches setData.
                            activity.setData(searchResult.getResult());
                            if(xLoading != null && xLoading.isShowing())xLoading.dismiss();
                            if(searchResult == null || searchResult.getTotal() == 0){
                                ToastWrapper.showText("暂无搜索结果");
                            }
                        },
                        throwable -> {
                            if(xLoading != null && xLoading.isShowing())xLoading.dismiss();
                            XToast.makeText(activity,throwable == null ? "失败" : throwable.getMessage()).show();
                        }
                )
        );
    }

    @Override
    public void stop() {
        super.stop();
    }
}
