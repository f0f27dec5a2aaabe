/*
 * Shows one follow-up order: a header view with the order, agreement and patient, above a list of
 * phases. The order is fetched by the project and flow ids from the start extras each time the
 * screen resumes, so both the first display and every return refresh it. The phase adapter can
 * also ask for a reload through its refreshData callback. A failed fetch only shows a toast and
 * leaves the earlier content on screen.
 */
package com.welveza.followup.serverOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.serverOrder.adapter.OrderPhaseAdapter;
import com.welveza.followup.serverOrder.model.PhasesBean;
import com.welveza.followup.serverOrder.view.OrderDetailHeadView;
import com.welveza.followup.utils.RxUtils;
import com.obleren.xDesign.XToast;

public class OrderDetailActivity extends BaseActivity {
    private static final String INTENT_KEY_PROJECT_ID = "projectId";
    private static final String INTENT_KEY_FLOW_ID = "flowId";
    private static final String INTENT_KEY_PATIENT_ID = "patientId";
    private ImageView back;
    private ListView listView;
    private OrderDetailHeadView headView;
    private OrderPhaseAdapter adapter;
    private String projectId;
    private String flowId;
    private String patientId;

    /**
     * Puts the three ids under the keys that onCreate reads; an extra that was not put comes back
     * null there.
     */
    public static void start(Context context, String projectId, String flowId, String patientId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(INTENT_KEY_PROJECT_ID, projectId);
        intent.putExtra(INTENT_KEY_FLOW_ID, flowId);
        intent.putExtra(INTENT_KEY_PATIENT_ID, patientId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_order_detail);
        projectId = getIntent().getStringExtra(INTENT_KEY_PROJECT_ID);
        flowId = getIntent().getStringExtra(INTENT_KEY_FLOW_ID);
        patientId = getIntent().getStringExtra(INTENT_KEY_PATIENT_ID);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        listView = findViewById(R.id.list_view);
        headView = new OrderDetailHeadView(this);
        // The adapter's refreshData callback runs the same loadData that onResume uses.
        adapter = new OrderPhaseAdapter(this,flowId,projectId, new OrderPhaseAdapter.Listener() {
            @Override
            public void refreshData() {
                loadData();
            }
        });
        // The header is added before setAdapter, which is the order ListView requires on releases
        // before API 19.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        addSubscription(HttpClient.getUFlowService()
                .getOrderDetail(projectId, flowId)
                .compose(RxUtils.applySchedulers())
                .lift(new HttpResponseListOperator<>())
                .subscribe(ret -> {
                    headView.setOrder(ret);
                    headView.setAgreement(ret.getAgreement());
                    headView.setPatient(ret.getPatient());
                    // The header is filled from the response first; the phases are then converted
                    // to view models before the adapter receives them.
                    adapter.setDataSource(PhasesBean.toViewModel(ret.getPhases()));

                }, throwable -> {
                    // A null throwable falls back to a fixed failure text.
                    XToast.makeText(this, throwable == null ? "失败" : throwable.getMessage()).show();
                }));
    }
}
