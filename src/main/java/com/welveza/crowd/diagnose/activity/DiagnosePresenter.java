/*
 * Runs a paged diagnosis query and hands the rows to the activity: page 0 replaces its list, and
 * any other page is appended. No scheduler is set, so the query and the callback run on the thread
 * that calls loadData.
 */
package com.welveza.crowd.diagnose.activity;

import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.welveza.crowd.diagnose.database.DiagnoseDBHelp;
import com.obleren.xDesign.XToast;

import java.util.List;

import rx.Observable;

public class DiagnosePresenter {

    public static final int PAGE_START = 0;
    /**
     * Rows per query; the activity also uses it to compute the next page and to decide whether
     * more pages may exist.
     */
    public static final int PAGE_SIZE = 50;

    private DiagnoseActivity diagnoseActivity;

    public DiagnosePresenter(DiagnoseActivity activity) {
        this.diagnoseActivity = activity;
    }

    public void loadData(String key) {
        loadData(key, PAGE_START);
    }

    public void loadData(String key, int page) {
        Observable.create(
                (Observable.OnSubscribe<List<DiagnoseBean>>) subscriber -> {
                    // An exception thrown here goes to the error handler below, which shows its
                    // message as a toast.
                    List<DiagnoseBean> beans = DiagnoseDBHelp.queryDiagnose(key, page, PAGE_SIZE);
                    subscriber.onNext(beans);
                })
                .subscribe(
                        beans -> {
                            if (page == 0) {
                                diagnoseActivity.setDiagnoseBeans(beans);
                            } else {
                                diagnoseActivity.addDiagnoseBeans(beans);
                            }
                        },
                        (e) ->
                                XToast.makeText(diagnoseActivity, e.getMessage()).show());
    }
}
