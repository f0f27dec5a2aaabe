/*
 * Shows a patient's cooperation members, both individual users and teams, in a vertical list, and
 * lets the user share the patient to a team. The activity reads the patient, group, project and
 * theme colours from its launching intent, builds the adapter, and then creates the presenter. The
 * presenter's callbacks push users, teams and the cooperation flag into the adapter. Team sharing
 * opens ShareToTeamActivity, and a successful result for request code 505 reloads the teams and
 * broadcasts a patient refresh.
 */
package com.welveza.cooperationPlus.cooperationManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.PatientUpdatedEvent;
import com.welveza.cooperationPlus.cooperationManagement.shareToTeam.ShareToTeamActivity;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.User;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.List;

public class CooperationManagementActivity extends BaseActivity implements CooperationManagementPresent.CooperationManagementView {
    private RecyclerView recycle_view;
    private CooperationManagementAdapter adapter;
    private CooperationManagementPresent present;
    private TopBarView titleBar;
    private int patientId;
    private int groupId;
    private String projectId;
    private int[] themeColor;

    /**
     * These extra keys must match the reads in onCreate. Missing int extras fall back to 0, and
     * the project id and colours fall back to null.
     */
    public static void start(Context context, int patientId, int groupId, String projectId, int[] themeColor) {
        Intent intent = new Intent(context, CooperationManagementActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("themeColors", themeColor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_management);
        titleBar = findViewById(com.obleren.R.id.title_bar);
        titleBar.setTitle("协作管理");
        titleBar.getLeftLayout().setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        titleBar.setTitleLineVisible(false);
        recycle_view = findViewById(R.id.recycle_view);
        WrapContentLinearLayoutManager mediaLayoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycle_view.setLayoutManager(mediaLayoutManager);
        // The callback reads adapter, patientId and the other fields when it runs, not when it is
        // created, so it relies on onCreate assigning them below. It opens team sharing only when
        // cooperation is enabled and either there are no personal members or the first fully
        // visible position lies past them. With 3 user items, position 4 opens it and position 3
        // does not.
        LoadMoreItemDecoration divider = new LoadMoreItemDecoration(() -> {
            if (adapter.isEnableCooperate() && mediaLayoutManager.findFirstCompletelyVisibleItemPosition() > adapter.getUserItemCount()
                   && adapter.getUserItemCount() > 0)// 要有个人成员并且首个可见item大于个人成员列表项
                ShareToTeamActivity.start(this, patientId, groupId, projectId, themeColor);
            else if (adapter.isEnableCooperate() && adapter.getUserItemCount() <= 0) // 无个人成员
                ShareToTeamActivity.start(this, patientId, groupId, projectId, themeColor);
        });

        recycle_view.addItemDecoration(divider);
        patientId = getIntent().getIntExtra("patient_id", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        groupId = getIntent().getIntExtra("group_id", 0);
        themeColor = getIntent().getIntArrayExtra("themeColors");
        // updateTeam uses the present field, which is assigned further down, so the presenter
        // exists by the time the adapter fires it. shareToPerson does nothing.
        adapter = new CooperationManagementAdapter(patientId, new CooperationManagementAdapter.Listener() {
            @Override
            public void shareToTeam() {
                ShareToTeamActivity.start(CooperationManagementActivity.this, patientId, groupId, projectId, themeColor);
            }

            @Override
            public void shareToPerson() {
            }

            @Override
            public void updateTeam() {
                present.loadTeam();
            }
        }, themeColor);
        recycle_view.setAdapter(adapter);
        present = new CooperationManagementPresent(this, patientId);
        // The presenter starts only after the adapter is attached, so its setUser, setTeam and
        // enableCooperate callbacks find an adapter to fill.
        present.start();
    }

    @Override
    public void setUser(List<User> users) {
        adapter.setUser(users);
    }

    @Override
    public void setTeam(List<Team> teams) {
        adapter.setTeam(teams);
    }

    @Override
    public void enableCooperate(boolean enable) {
        adapter.setEnableCooperate(enable);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate never reached the presenter's creation.
        if (present != null) {
            present.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 505 triggers a refresh: the presenter reloads
        // the teams, and PatientEventBus announces the update with REFRESH_TO_TOP.
        if (requestCode == 505 && resultCode == RESULT_OK) {
            present.loadTeam();
            PatientEventBus.notifyPatientUpdated(PatientUpdatedEvent.REFRESH_TO_TOP);

        }
    }
}
