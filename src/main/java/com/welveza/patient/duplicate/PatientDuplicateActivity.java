/*
 * Shows, as a paged list, the duplicate patient records found for one patient that is passed in as
 * JSON. start() wraps the JSON in a Parcel for the intent, and onCreate unwraps it, binds the
 * views and hands it to PatientDuplicatePresent. The presenter fetches pages and calls back
 * through the PatientDuplicateView methods implemented here. Each successful page replaces the
 * adapter's contents with the presenter's accumulated list, and the load-more listener asks for
 * the next page. With no network, the list is swapped for the no-network layout, and onDestroy
 * stops the presenter.
 */
package com.welveza.patient.duplicate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.Parcel;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;

public class PatientDuplicateActivity extends BaseActivity implements PatientDuplicatePresent.PatientDuplicateView {

    /**
     * This same list instance is handed to the adapter, which clears and refills it on every
     * setPatientData call.
     */
    private List<Patient> dataSource = new ArrayList<>();
    private PatientDuplicatePresent mPresenter;
    private PatientDuplicateAdapter mAdapter;
    /**
     * The patient JSON unwrapped from the launching intent, passed unchanged to the presenter.
     */
    private JSONObject mPatient;

    private TopBarView titleBar;
    private LoadMoreRecyclerView duplicateRecyclerView;
    private LinearLayout noNetView;
    private TextView patientEmptyView, netExcept;
    private XLoading xLoading;

    /**
     * Wraps the JSON in a Parcel so it can travel as a Serializable extra under the key "patient",
     * which onCreate reads back.
     */
    public static void start(Context context, JSONObject patient) {
        Parcel parcel = new Parcel(patient);
        Intent it = new Intent(context, PatientDuplicateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("patient", parcel);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the extra written by start(); without it the cast yields null and getObj()
        // throws.
        Parcel parcel = (Parcel) getIntent().getSerializableExtra("patient");
        mPatient = parcel.getObj();
        setContentView(R.layout.p_activity_duplicate);
        titleBar = findViewById(R.id.tar_toolbar);
        noNetView = findViewById(R.id.no_net_layout);
        netExcept = findViewById(R.id.tv_netExcept_t1);
        findViewById(R.id.tv_netExcept_t2).setVisibility(View.GONE);
        patientEmptyView = findViewById(R.id.tv_no_patient);
        duplicateRecyclerView = findViewById(R.id.duplicate_recycler_view);
        // The order matters: initView builds the adapter and listeners before initData starts the
        // presenter, whose callbacks use mAdapter.
        initTopBar();
        initView();
        initData();
    }

    private void initTopBar() {
        titleBar.setTitle("我创建的重复数据");
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    private void initView() {
        netExcept.setText("哎呀，网络错误啦");
        mAdapter = new PatientDuplicateAdapter(dataSource, patient -> {

        });
        duplicateRecyclerView.setAdapter(mAdapter);
        duplicateRecyclerView.addItemDecoration(new LoadMoreItemDecoration(() -> {
        }));
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        duplicateRecyclerView.setLayoutManager(linearLayoutManager);
        // The lambda reads mPresenter only when it fires, so assigning it later in initData is
        // enough; unlike start(), this path makes no network check and shows no loading dialog.
        duplicateRecyclerView.setLoadMoreListener(() -> {
            mPresenter.loadDuplicate();
        });
        noNetView.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));
    }

    private void initData() {
        mPresenter = new PatientDuplicatePresent(this, mPatient);
        mPresenter.start();
    }

    @Override
    public void setPatientData(List<Patient> list) {
        // A null list is ignored. notifyMoreFinish(true) marks that more pages are possible; the
        // presenter may then call setNoMoreData, whose false is applied last.
        if (list != null) {
            mAdapter.setPatient(list);
            duplicateRecyclerView.notifyMoreFinish(true);
        }
    }

    @Override
    public void setNoMoreData() {
        duplicateRecyclerView.notifyMoreFinish(false);
    }

    @Override
    public void showNoNetView() {
        // Hides both the list and the empty text so only the no-network layout remains.
        if (noNetView != null) {
            noNetView.setVisibility(View.VISIBLE);
            duplicateRecyclerView.setVisibility(View.GONE);
            patientEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mPresenter) {
            mPresenter.stop();
        }
    }

    @Override
    public Activity getActivity() {
        return PatientDuplicateActivity.this;
    }

    @Override
    public void loading() {
        // The dialog is created once and reused; the isShowing check keeps repeated calls from
        // showing it twice.
        if (xLoading == null) {
            xLoading = new XLoading(this);
        }
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }

    @Override
    public void stopLoading() {
        // Does nothing if loading() never ran or the dialog is already dismissed.
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }
}
