/*
 * Screen for picking teams to add as collaborators on a patient. It is opened for a result through
 * start and reads its arguments from the intent. It lists selectable teams in shareToTeamAdapter
 * and hands the checked teams to ShareToTeamPresent when the confirm button is tapped. The
 * adapter's callback enables that button only while at least one team is checked, and a successful
 * save finishes with RESULT_OK.
 */
package com.welveza.cooperationPlus.cooperationManagement.shareToTeam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.cooperationPlus.model.CooperatorIdsBean;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

import java.util.List;

public class ShareToTeamActivity extends BaseActivity implements ShareToTeamPresent.ShareToTeamView {
    /**
     * Request code passed to startActivityForResult; the caller matches it when this screen
     * finishes with RESULT_OK.
     */
    public static final int REQUEST_ID = 505;
    private RecyclerView recycle_view;
    private shareToTeamAdapter adapter;
    private ShareToTeamPresent present;
    private TopBarView titleBar;
    private int[] themeColor;
    private int groupId;
    private String projectId;
    private int patientId;

    /**
     * The extra keys written here must match the ones read in onCreate.
     */
    public static void start(Activity context, int patientId, int groupId,String projectId, int[] themeColor) {
        Intent starter = new Intent(context, ShareToTeamActivity.class);
        starter.putExtra("patient_id", patientId);
        starter.putExtra("group_id", groupId);
        starter.putExtra("KEY_PROJECT_ID", projectId);
        starter.putExtra("themeColors", themeColor);
        context.startActivityForResult(starter, REQUEST_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_management);
        // Missing extras fall back to 0 for both ids and to null for the project id and theme
        // colors.
        patientId = getIntent().getIntExtra("patient_id", 0);
        groupId = getIntent().getIntExtra("group_id", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        themeColor = getIntent().getIntArrayExtra("themeColors");

        titleBar = (TopBarView) findViewById(com.obleren.R.id.title_bar);
        titleBar.setTitle("添加协作团队");
        titleBar.setLeftIcon(com.obleren.R.drawable.xsl_titlebar_close);
        titleBar.getLeftLayout().setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        titleBar.setTitleLineVisible(false);
        titleBar.getSaveView().setText("确定");
        // Without theme colors the confirm button keeps its default background.
        if (themeColor != null) {
            titleBar.getSaveView().setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColor));
        }
        titleBar.setSaveViewVisible(true, false);
        titleBar.getSaveView().setOnClickListener(v -> {
            // The bean is built from the adapter's checked teams at the moment of the tap.
            present.save(CooperatorIdsBean.getCooperatorIdsBean(patientId, adapter.getChecked()));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        recycle_view = (RecyclerView) findViewById(R.id.recycle_view);
        recycle_view.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recycle_view.addItemDecoration(new LoadMoreItemDecoration(() -> adapter.selectAll()));
        // Runs after every row toggle and after selectAll, which passes nulls; both cases only
        // re-evaluate the confirm button from the checked list.
        adapter = new shareToTeamAdapter(themeColor, (view, item) -> {
            if (adapter.getChecked() != null && adapter.getChecked().size() > 0) {
                titleBar.getSaveView().setEnabled(true);
            } else {
                titleBar.getSaveView().setEnabled(false);
            }
        });
        recycle_view.setAdapter(adapter);
        // Created after the adapter is set, because start delivers the team list into it through
        // setTeam.
        present = new ShareToTeamPresent(this, patientId, groupId,projectId);
        present.start();
    }

    @Override
    public void setTeam(List<Team> teams) {
        adapter.setTeam(teams);
    }

    @Override
    public void saveSuccess() {
        ToastWrapper.success("添加完成");
        // RESULT_OK tells the caller that used REQUEST_ID that teams were added.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // present is null if onCreate did not reach its construction; otherwise it is stopped
        // before the activity is destroyed.
        if (present != null) {
            present.stop();
        }
        super.onDestroy();
    }
}
