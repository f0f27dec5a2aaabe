/*
 * Screen where the user picks cooperation teams to share a patient with, then saves the choice. It
 * reads its extras, sets up the title bar and list, and hands loading and saving to
 * ShareToTeamPresent. The presenter calls back setTeam with the loaded teams and saveSuccess once
 * the save is done. The adapter holds the checked teams, and its click callback turns the confirm
 * button on or off. The confirm button builds a CooperatorIdsBean from the patient id and those
 * teams, and on success the screen returns RESULT_OK and closes.
 */
package com.welveza.patient.cooperationManagement.shareToTeam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.group.CooperatorIdsBean;
import com.welveza.baseService.model.group.Team;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.List;

public class ShareToTeamActivity extends BaseActivity implements ShareToTeamPresent.ShareToTeamView {

    private ShareToTeamPresent present;
    private RecyclerView recycle_view;
    private TopBarView titleBar;
    private shareToTeamAdapter adapter;
    private int patientId;
    private int[] themeColor;
    private int groupId;
    private String projectId;
    public static final int REQUEST_ID = 505;

    /**
     * Starts the screen for a result under REQUEST_ID, so the caller's onActivityResult can tell a
     * finished save (RESULT_OK) from leaving through the close icon, which sets no result and so
     * gives RESULT_CANCELED.
     */
    public static void start(Activity activity, int patientId,int groupId,String projectId, int[] themeColor) {
        Intent starter = new Intent(activity, ShareToTeamActivity.class);
        starter.putExtra("patient_id", patientId);
        starter.putExtra("groupId", groupId);
        starter.putExtra("KEY_PROJECT_ID", projectId);
        starter.putExtra("themeColors", themeColor);
        activity.startActivityForResult(starter, REQUEST_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_cooperation_management);
        // Missing int extras fall back to 0. A missing project id stays null, and the presenter
        // then loads teams without a project.
        patientId = getIntent().getIntExtra("patient_id", 0);
        groupId = getIntent().getIntExtra("groupId", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        themeColor = getIntent().getIntArrayExtra("themeColors");
        titleBar = findViewById(R.id.title_bar);

        titleBar.setTitle("添加协作团队");
        titleBar.setLeftIcon(R.drawable.xsl_titlebar_close);
        titleBar.getLeftLayout().setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        titleBar.setTitleLineVisible(false);
        titleBar.getSaveView().setText("确定");
        // Without theme colours the confirm button keeps its default background.
        if (null != themeColor) {
            titleBar.getSaveView()
                    .setBackground(XSLDrawableUtils.getGradientButtonDrawable(
                            this, themeColor));
        }
        titleBar.setSaveViewVisible(true, false);
        // This lambda reads present and adapter only when it runs, so it is fine that onCreate
        // assigns those fields further down.
        titleBar.getSaveView().setOnClickListener(v -> {
            present.save(CooperatorIdsBean.getCooperatorIdsBean(patientId, adapter.getChecked()));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        recycle_view = findViewById(R.id.recycle_view);
        recycle_view.setLayoutManager(new WrapContentLinearLayoutManager(this , RecyclerView.VERTICAL, false));
        recycle_view.addItemDecoration(new LoadMoreItemDecoration(() -> adapter.selectAll()));
        // Called after every row toggle and after selectAll, which passes nulls, so the arguments
        // are ignored. The confirm button is enabled only while at least one team is checked.
        adapter = new shareToTeamAdapter(themeColor, (v, team) -> {
            if(adapter.getChecked()!=null&&adapter.getChecked().size()>0){
                titleBar.getSaveView().setEnabled(true);
            }else {
                titleBar.getSaveView().setEnabled(false);
            }
        });
        recycle_view.setAdapter(adapter);
        // The adapter must exist before start(), because the loaded list is pushed into it through
        // setTeam.
        present = new ShareToTeamPresent(this,patientId,groupId,projectId);
        present.start();

    }

    @Override
    public void setTeam(List<Team> list) {
        adapter.setTeam(list);
    }

    @Override
    public void saveSuccess() {
        ToastWrapper.success("添加完成");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if(present!=null) present.stop();
        super.onDestroy();
    }
}
