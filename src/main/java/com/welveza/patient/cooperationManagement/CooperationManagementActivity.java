/*
 * Screen that lists the users and teams a patient shares with, and lets the user add a team. start
 * packs the patient, group, project and theme colors into the intent, and onCreate reads them
 * back, builds the adapter and starts a CooperationManagementPresent. The presenter's results come
 * back through setUser, setTeam and enableCooperate and are passed straight to the adapter. Teams
 * are reloaded after a removal in the adapter, and when a result with request code 505 comes back
 * OK.
 */
package com.welveza.patient.cooperationManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.group.Team;
import com.welveza.baseService.model.group.User;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.cooperationManagement.shareToTeam.ShareToTeamActivity;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.List;

public class CooperationManagementActivity extends BaseActivity implements CooperationManagementPresent.CooperationManagementView {

    private RecyclerView recycle_view;
    private CooperationManagementAdapter adapter;
    private TopBarView titleBar;
    private int patientId;
    private String projectId;
    private int groupId;
    private int[] themeColor;
    private CooperationManagementPresent present;

    /**
     * The extra keys here must match the ones read in onCreate; a missing colors array reads back
     * as null.
     */
    public static void start(Context context, int patientId, int groupId, String projectId, int[] colors) {
        Intent intent = new Intent(context, CooperationManagementActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("themeColors", colors);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_cooperation_management);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("协作管理");
        titleBar.getLeftLayout().setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        titleBar.setTitleLineVisible(false);
        recycle_view = findViewById(R.id.recycle_view);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycle_view.setLayoutManager(layoutManager);
        // The lambda reads adapter, patientId and the other fields only when it runs, after
        // onCreate has set them all. With cooperation enabled it opens ShareToTeamActivity when
        // there are no users, or when the first fully visible position is past the user count, for
        // example position 4 with a user count of 3.
        recycle_view.addItemDecoration(new LoadMoreItemDecoration(() -> {
            if (adapter.isEnableCooperate()) {
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (adapter.getUserItemCount() > 0) {
                    if (position > adapter.getUserItemCount()) {
                        ShareToTeamActivity.start(this, patientId, groupId, projectId, themeColor);
                    }
                } else {
                    ShareToTeamActivity.start(this, patientId, groupId, projectId, themeColor);
                }
            }
        }));
        // Missing extras fall back to 0 for the ids and to null for the project id.
        patientId = getIntent().getIntExtra("patient_id", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        groupId = getIntent().getIntExtra("groupId", 0);
        themeColor = getIntent().getIntArrayExtra("themeColors");
        adapter = new CooperationManagementAdapter(patientId, new CooperationManagementAdapter.Listener() {
            @Override
            public void shareToPerson() {

            }

            @Override
            public void shareToTeam() {
                ShareToTeamActivity.start(CooperationManagementActivity.this, patientId, groupId, projectId, themeColor);
            }

            @Override
            public void updateTeam() {
                present.loadTeam();
            }
        }, themeColor);
        recycle_view.setAdapter(adapter);
        // Created after the adapter, because its results go straight to the adapter's setters.
        // updateTeam reads present only when a removal succeeds, after this line has run.
        present = new CooperationManagementPresent(this, patientId);
        present.start();
    }

    @Override
    public void setUser(List<User> userList) {
        adapter.setUser(userList);
    }

    @Override
    public void setTeam(List<Team> teams) {
        adapter.setTeam(teams);
    }

    @Override
    public void enableCooperate(boolean b) {
        adapter.setEnableCooperate(b);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate has created the presenter.
        if (present != null) {
            present.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 505 with an OK result reloads the team list; users are not reloaded.
        if (requestCode == 505 && resultCode == RESULT_OK) {
            present.loadTeam();
        }
    }
}
