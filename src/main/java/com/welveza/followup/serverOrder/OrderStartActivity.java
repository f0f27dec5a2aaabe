/*
 * Lets the user start a follow-up flow for a patient in a project. loadData fetches the patient
 * and the flow's input fields, then adds at the top a flow-selection input with the field name
 * flowKey, built from the flow summaries, and passes the inputs to OrderInputAdapter. confirm is
 * enabled only when that selection exists. On confirm, save requires a result for every row, then
 * posts the project, the chosen flowKey, the patient and the whole result, notifies other screens
 * and closes. One XLoading dialog, created on first use, covers both requests.
 */
package com.welveza.followup.serverOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.followup.EventBus.MedicalRecordsEventBus;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.serverOrder.adapter.OrderInputAdapter;
import com.welveza.followup.serverOrder.model.OrderInput;
import com.welveza.followup.serverOrder.model.ProjectFollowupFlow;
import com.welveza.followup.serverOrder.view.OrderPatientView;
import com.welveza.followup.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;

public class OrderStartActivity extends BaseActivity {
    private static final String INTENT_KEY_PROJECT_ID = "projectId";
    private static final String INTENT_KEY_PATIENT_ID = "patientId";

    private String projectId;
    private String patientId;

    private ListView inputListView;
    private ImageView back;
    private TextView confirm;
    private OrderPatientView patientView;
    private OrderInputAdapter adapter;
    private XLoading xLoading;

    public static void start(Context context, String projectId, String patientId) {
        Intent intent = new Intent(context, OrderStartActivity.class);
        intent.putExtra(INTENT_KEY_PROJECT_ID, projectId);
        intent.putExtra(INTENT_KEY_PATIENT_ID, patientId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_order_start);
        projectId = getIntent().getStringExtra(INTENT_KEY_PROJECT_ID);
        patientId = getIntent().getStringExtra(INTENT_KEY_PATIENT_ID);
        // The views must exist before loadData runs, because its callback writes to patientView,
        // adapter and confirm.
        initView();
        loadData();
    }

    private void initView() {
        inputListView = findViewById(R.id.input_list);
        back = findViewById(R.id.back);
        confirm = findViewById(R.id.confirm);
        patientView = new OrderPatientView(this);
        // The patient view is a ListView header, so adapter.getCount in the confirm check does not
        // count it.
        inputListView.addHeaderView(patientView);
        adapter = new OrderInputAdapter(this);
        inputListView.setAdapter(adapter);
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // confirm stays disabled until loadData finds at least one flow summary, so a screen with
        // no flows can't submit.
        confirm.setEnabled(false);
        confirm.setOnClickListener(view -> {
            // Compares answered entries with rows. With the flow selector plus two fields,
            // getCount is 3: two answers show a toast, and three go on to save.
            if (adapter.getResult().entrySet().size() < adapter.getCount())
                XToast.makeText(this, "您有未确定的选项").show();
            else
                save(adapter.getResult());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Reads flowKey out of the result as a separate argument, while still sending the whole
     * result, flowKey included, as the body.
     */
    private void save(JsonObject result) {
        // The dialog is created once and reused by loadData and save. Both the success and the
        // error paths dismiss it only if it is showing.
        if (xLoading == null) {
            xLoading = new XLoading(this);
        }
        xLoading.show();
        addSubscription(HttpClient.getUFlowService()
                .createFollowupFLow(projectId, result.get("flowKey").getAsString(), patientId,
                        result)
                .compose(RxUtils.applySchedulers())
                .lift(new HttpResponseListOperator<>())
                .subscribe(ret -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    // Other screens are told the records changed before this screen closes; the
                    // patient's record list reloads on PatientEventBus's ReloadRecordEvent.
                    MedicalRecordsEventBus.notifyRecordUpdated("");
                    PatientEventBus.notifyReloadRecord();
                    finish();
                }, throwable -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    XToast.makeText(OrderStartActivity.this,
                            throwable == null ? "失败" : throwable.getMessage()).show();
                }));
    }

    private void loadData() {
        if (xLoading == null) {
            xLoading = new XLoading(this);
        }
        xLoading.show();
        addSubscription(HttpClient.getUFlowService()
                .getfollowupFlow(projectId, patientId)
                .compose(RxUtils.applySchedulers())
                .lift(new HttpResponseListOperator<>())
                .subscribe(ret -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    patientView.setPatient(ret.getPatient());
                    List<OrderInput> inputs;
                    // A null inputs list becomes an empty mutable list, so the selector can still
                    // be inserted.
                    if (ret.getInputs() == null)
                        inputs = new ArrayList<>();
                    else
                        inputs = ret.getInputs();
                    // Two summaries, for example, give one select input with two options, each
                    // with a flow key as its value and a flow name as its label, placed at row 0.
                    if (ret.getFlowSummaries() != null && ret.getFlowSummaries().size() > 0) {
                        OrderInput input = new OrderInput();
                        input.setLabel("服务流程选择");
                        input.setFieldName("flowKey");
                        List<OrderInput.SelectValuesBean> selectValuesBeans = new ArrayList<>();
                        for (ProjectFollowupFlow.FlowSummary flowSummary : ret.getFlowSummaries()) {
                            OrderInput.SelectValuesBean selectValuesBean = new OrderInput.SelectValuesBean();
                            selectValuesBean.setValue(flowSummary.getKey());
                            selectValuesBean.setLabel(flowSummary.getName());
                            selectValuesBeans.add(selectValuesBean);
                        }
                        input.setSelectValues(selectValuesBeans);
                        inputs.add(0, input);
                        confirm.setEnabled(true);
                    }

                    // The adapter receives the list even when there are no summaries, but confirm
                    // then stays disabled.
                    adapter.setDataSource(inputs);

                }, throwable -> {
                    // On failure the loader closes with no message, the adapter is not filled and
                    // confirm stays disabled.
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                }));
    }
}
