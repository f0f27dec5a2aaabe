package com.welveza.followup.followupsolution;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.FollowupSolutionScheduleItem;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.utils.RxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * How far a patient's follow-up solution has run (patient id in the "patientId" extra): each
 * reminder with its day and whether it has been sent.
 */
public class FollowupSolutionScheduleListActivity extends BaseActivity {
    private static final String EXTRA_PATIENT_ID = "patientId";

    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("随访进度");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        setContentView(list);
        loadProgress();
    }

    private void loadProgress() {
        HashMap<String, String> body = new HashMap<>();
        body.put("patientGroupId", getIntent().getStringExtra(EXTRA_PATIENT_ID));
        addSubscription(MedChartHttpClientSolution.getServiceInstance().getFollowupSolutionExecutionProgress(body)
                .lift(new MedChartHttpResponseOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(items -> {
                    rows.clear();
                    if (items != null) {
                        for (FollowupSolutionScheduleItem item : items) {
                            rows.add(item.getRemindDate() + "  " + item.getName() + (item.isSent() ? "  已发送" : ""));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }, new MedChartDefaultErrorHandler()));
    }
}
