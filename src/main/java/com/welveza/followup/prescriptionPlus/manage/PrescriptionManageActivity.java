/*
 * Lists a patient's prescriptions in pages of 20, fetched from the hospital online prescription
 * service with the patient id from the launching Intent. getData and setData share pageIndex and
 * total: the first load, pull-to-refresh and a returning OK result reset to page 1, while
 * load-more moves forward one page and a failed or offline attempt rolls it back. setData appends
 * each page and compares the list size with the server total to decide whether more pages remain.
 * At any time just one of four containers is shown: empty, no network, error or the list. Tapping
 * an item opens the prescription detail screen for a result.
 */
package com.welveza.followup.prescriptionPlus.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.prescriptionPlus.module.DataBaseBean;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.PrescriptionDetailActivity;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PrescriptionManageActivity extends BaseActivity {
    private TopBarView titleBar;
    private LoadMoreRecyclerView listPrescriptionManage;
    private LinearLayout emptyLayout;
    private LinearLayout noNetLayout;
    private LinearLayout errorLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by reference with the adapter, so setData changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<PrescriptionsBean> prescriptionsList = new ArrayList<>();
    private PrescriptionManageAdapter mAdapter;
    private int pageIndex = 1;
    /**
     * Server item count, taken only from a page-1 response and used to decide when load-more
     * stops.
     */
    private int total = 0;
    private String patientId;

    public static void start(Context context, String patientId) {
        Intent intent = new Intent(context, PrescriptionManageActivity.class);
        intent.putExtra("patientid", patientId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_prescription_manage);
        initView();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("处方管理");
        titleBar.setTitleLineVisible(false);
        titleBar.getLeftLayout().setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        emptyLayout = findViewById(R.id.empty_layout);
        noNetLayout = findViewById(R.id.no_net_layout);
        errorLayout = findViewById(R.id.error_layout);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.main_color);
        listPrescriptionManage = findViewById(R.id.list_prescription_manage);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listPrescriptionManage.setLayoutManager(linearLayoutManager);
        mAdapter = new PrescriptionManageAdapter(this, prescriptionsList, prescriptionsBean -> {
            // Opened for a result so that a RESULT_OK coming back reloads the list in
            // onActivityResult.
            PrescriptionDetailActivity.startForResult(PrescriptionManageActivity.this, prescriptionsBean.getAuditStatus(), prescriptionsBean.getPrescriptionNo());
        });
        listPrescriptionManage.setAdapter(mAdapter);
        listPrescriptionManage.setLoadMoreListener(() -> {
            // pageIndex moves forward before the request; getData and its error handler undo this
            // if the page cannot be fetched.
            pageIndex++;
            getData();
        });
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(() -> {
            // 2秒后停止刷新动画
            new Handler().postDelayed(() -> {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }, 2000);
            pageIndex = 1;
            getData();
        });
    }

    private void initData() {
        patientId = getIntent().getStringExtra("patientid");
        getData();
    }

    private void getData() {
        if (NetworkUtils.noNetworkConnection()) {
            showNoNetView();
            // Undoes the increment made by load-more so that the next attempt asks for the same
            // page again; page 1 is never lowered.
            if (pageIndex > 1) {
                pageIndex--;
            }
            listPrescriptionManage.notifyMoreFinish(true);
            return;
        }
        // Requests page pageIndex with 20 items per page, passing null as the second argument; the
        // response goes through HttpResponseListOperator before it reaches setData.
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService().getDocPrescriptions(patientId, null, pageIndex, 20)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(prescriptionsBeanObjectDataBaseBean -> {
                    setData(prescriptionsBeanObjectDataBaseBean);
                }, throwable -> {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    showErrorView();
                    listPrescriptionManage.notifyMoreFinish(false);
                }));
    }

    /**
     * A null response shows the empty view whatever page was asked for. On page 1 the list is
     * cleared and total is read; a total of 0 stops there. Example with total 45: pages bring 20,
     * 20 and 5 items, the size grows to 20, 40 and then 45, and only the third call passes false
     * to notifyMoreFinish.
     */
    private void setData(DataBaseBean<List<PrescriptionsBean>> prescriptionsBean) {
        if (prescriptionsBean == null) {
            showEmptyView();
            listPrescriptionManage.notifyMoreFinish(false);
            return;
        }
        if (pageIndex == 1) {
            prescriptionsList.clear();
            total = prescriptionsBean.getTotal();
            if (total == 0) {
                showEmptyView();
                listPrescriptionManage.notifyMoreFinish(false);
                return;
            }
        }
        prescriptionsList.addAll(prescriptionsBean.getResult());
        mAdapter.notifyDataSetChanged();
        showDataView();
        if (prescriptionsList.size() >= total) {
            listPrescriptionManage.notifyMoreFinish(false);
        } else {
            listPrescriptionManage.notifyMoreFinish(true);
        }
    }

    /**
     * Each of the four show methods makes one container visible and hides the other three; the
     * list sits inside swipeRefresh, so hiding swipeRefresh hides the list too.
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.GONE);
    }

    private void showNoNetView() {
        emptyLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.GONE);
    }

    private void showDataView() {
        emptyLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        emptyLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads from the first page.
        if (RESULT_OK == resultCode) {
            // 重新加载列表数据
            pageIndex = 1;
            // Reloads on RESULT_OK for any request code, including the detail screen opened from
            // an item.
            getData();
        }
    }
}
