/*
 * Shows the migration history list and, when opened from a push, a dialog with the push text.
 * onCreate shows a loading indicator, attaches MigrationRecordAdapter to the RecyclerView and
 * starts MigrationRecordsPresenter. The presenter fetches the records and calls refresh(), which
 * dismisses the loader and shows either the list or the empty view. The push dialog is driven by
 * intent extras, checked in onCreate and again in onNewIntent.
 */
package com.seltetro.migration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.seltetro.views.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 迁移历史
 */

public class MigrationRecordsActivity extends BaseActivity implements MigrationRecordsContract.View {
    @BindView(R.id.migration_title_bar)
    TitleBar titleBar;
    @BindView(R.id.migration_record_recycler_view)
    RecyclerView migrationRecyclerView;
    @BindView(R.id.migration_record_tv_empty)
    TextView emptyView;

    /**
     * Only this type value makes go() open the screen and makes setPushRouter show the dialog.
     */
    private static final int PAGETPYE_PUSH = 1;

    private MigrationRecordsPresenter migrationRecordsPresenter;
    /**
     * Starts with its own empty list; refresh fills it through reloadData.
     */
    private MigrationRecordAdapter adapter = new MigrationRecordAdapter(new ArrayList<>());

    /**
     * Starts the screen only for the push type; any other type does nothing. The "type" and "desc"
     * extras set here are the ones setPushRouter reads.
     */
    public static void go(Context context, int type, String desc) {
        if (type == PAGETPYE_PUSH) {
            Intent intent = new Intent(context, MigrationRecordsActivity.class);
            intent.putExtra("type", PAGETPYE_PUSH);
            intent.putExtra("desc", desc);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration_records);
        titleBar.setTitle(R.string.migration_history_title);
        titleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
        titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                MigrationRecordsActivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        // A plain launch from MigrationActivity carries no extras, so no dialog is shown in that
        // case.
        setPushRouter(getIntent());

        // The loader is dismissed in refresh(), which runs only when the request succeeds.
        ProgressDialogWrapper.showLoading(this);
        migrationRecordsPresenter = new MigrationRecordsPresenter(this);

        initMigrationRecordListView();
        migrationRecordsPresenter.start();
    }

    /**
     * Receives a later intent when the platform delivers it to this existing instance, so a second
     * push still shows its dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setPushRouter(intent);
    }

    /**
     * An intent without extras makes getExtras() return null; the resulting NullPointerException
     * is caught and the intent is ignored. A missing type reads as 0, which shows nothing.
     */
    public void setPushRouter(Intent intent) {
        try {
            int type = intent.getExtras().getInt("type", 0);
            String desc = intent.getExtras().getString("desc");
            if (type == PAGETPYE_PUSH) {
                showPushCompleteDialog(desc);
            }
        } catch (NullPointerException e) {
        }
    }

    private void initMigrationRecordListView() {
        migrationRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        migrationRecyclerView.setLayoutManager(layoutManager);
        // Draws a divider between rows in the fixed color.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                this, 1, Color.parseColor("#fafafa"));
        migrationRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void refresh(List<JSONObject> migrationList) {
        ProgressDialogWrapper.dismissLoading();
        // An empty result leaves the adapter's earlier rows untouched and only switches to the
        // empty view.
        if (migrationList.size() > 0) {
            adapter.reloadData(migrationList);
            emptyView.setVisibility(View.GONE);
            migrationRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            migrationRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows desc with an OK label; both callbacks are empty, so the dialog leads to no further
     * action.
     */
    @Override
    public void showPushCompleteDialog(String desc) {
        DialogUtil.showCommonDialog(this,
                getString(R.string.more_notice_title),
                desc,
                null,
                getString(R.string.common_ok),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {

                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
    }
}
