package com.welveza.followup.followupsolution;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The library of ready-made follow-up solutions. A tap shows the solution with its page and the
 * patients on it.
 */
public class FollowupSolutionStoreActivity extends BaseActivity {
    private static final String EXTRA_FROM_CHAT = "fromChat";

    private final List<FollowupSolution> solutions = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void go(Activity activity, boolean fromChat) {
        Intent intent = new Intent(activity, FollowupSolutionStoreActivity.class);
        intent.putExtra(EXTRA_FROM_CHAT, fromChat);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("随访方案库");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                FollowupCustomizedSolutionActivity.go(this, solutions.get(position)));
        setContentView(list);
        MedChartDataAnalyzer.trackPageView("随访方案库页",
                getIntent().getBooleanExtra(EXTRA_FROM_CHAT, false) ? "医患对话页" : "随访方案页");
        loadLibrary();
    }

    private void loadLibrary() {
        addSubscription(MedChartHttpClientSolution.getServiceInstance().getSolutionLibrary()
                .lift(new MedChartHttpResponseOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> {
                    solutions.clear();
                    names.clear();
                    if (result != null) {
                        for (FollowupSolution solution : result) {
                            solutions.add(solution);
                            names.add(solution.getDiseaseName() == null ? solution.getName()
                                    : solution.getName() + "（" + solution.getDiseaseName() + "）");
                        }
                    }
                    adapter.notifyDataSetChanged();
                }, new MedChartDefaultErrorHandler()));
    }
}
