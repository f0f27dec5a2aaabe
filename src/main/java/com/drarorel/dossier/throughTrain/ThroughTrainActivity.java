/*
 * Shows a sectioned list of stored "direct train" items, lets the user pick one, submits the
 * chosen item's URL, and then opens the main tab screen. initData reads the saved Sections from
 * ListDataSave and flattens them into group rows (type 0) and child rows (type 1), pre-checking
 * the first child. initView hands that same list to ThroughTrainAdapter, which owns the current
 * selection. The go button reads the adapter's current item and passes its URL to
 * DirectTrainRequest. On success the callback saves the chosen item and marks the train active; on
 * failure it shows a toast. Both paths open MainTabActivity and finish this screen.
 */
package com.drarorel.dossier.throughTrain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.ListDataSave;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.throughTrain.model.Sections;
import com.drarorel.dossier.throughTrain.model.SectionsItems;
import com.drarorel.dossier.throughTrain.model.ThroughTrainItem;
import com.drarorel.dossier.throughTrain.util.DirectTrainRequest;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ThroughTrainActivity extends BaseActivity {
    @BindView(R.id.throughTrain_rv)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.tv_go)
    TextView tvGo;

    private ThroughTrainAdapter mAdapter;
    private String groupNames[] = new String[]{"发现您有新项目", "App首页", "进行中"};
    /**
     * Flat row list shared by reference with the adapter, which writes isCheck straight into these
     * objects when the user taps a row.
     */
    private List<ThroughTrainItem> trainItems = new ArrayList();
    /**
     * Created in initData; the go button dereferences it, so initData must run before any click
     * can reach it.
     */
    private DirectTrainRequest directTrainRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView uses recyclerView and tvGo,
        // which come from this layout.
        setContentView(R.layout.activity_throughtrain);
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ThroughTrainActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        // Fills trainItems before the adapter is created, so the adapter's first count already
        // includes every row.
        initData();
        mAdapter = new ThroughTrainAdapter(trainItems);
        recyclerView.setAdapter(mAdapter);
        // The whole list comes from local storage in one pass, so the recycler view's automatic
        // load-more is switched off.
        recyclerView.setAutoLoadMoreEnable(false);
        // Index 1 is taken as the first child of the first section, only when that row is a child.
        // It matches the row initData pre-checks, so the checked row and the
        // current item agree.
        if (trainItems.size() > 1 && trainItems.get(1) instanceof ThroughTrainItem.Child) {
            mAdapter.setCurrSectionItem(((ThroughTrainItem.Child)(trainItems.get(1))).sectionsItems);
        }

        // If there is no current item, url stays empty but is still submitted and the tracking
        // call is skipped; the loading dialog shown here is dismissed by both request callbacks.
        tvGo.setOnClickListener(v -> {
            ProgressDialogWrapper.showLoading(ThroughTrainActivity.this,
                    getString(R.string.train_go_loading));
            String url = "";
            SectionsItems currSectionsItems = mAdapter.getCurrSectionItem();
            if (currSectionsItems != null) {
                MedChartDataAnalyzer.trackDirecTrainGo("目标直达页", currSectionsItems.getSectionTitle()
                ,currSectionsItems.getExtra().getFolderName());
                url = currSectionsItems.getUrl();
            }
            directTrainRequest.setDirectTrain(url);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData() {
        // Setting up the store with this name and reading this key, which setDirectTrainSuccess
        // later writes back to.
        ListDataSave listDataSave = ListDataSave.getInstance(this, "mycasessp_directlist");
        List<Sections> list = listDataSave.getDataList("directlist_sections", Sections.class);

        // With a null or empty list, trainItems stays empty, nothing is pre-checked, and the
        // adapter's current item stays null.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Sections sections = list.get(i);
                ThroughTrainItem.Group group = new ThroughTrainItem.Group();
                group.title = sections.getTitle();
                // Types 0 and 1 are the values both adapters switch on to pick the group or child
                // layout.
                group.type = 0;
                trainItems.add(group);

                List<SectionsItems> items = sections.getItems();
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        ThroughTrainItem.Child child = new ThroughTrainItem.Child();
                        SectionsItems sectionsItems = items.get(j);
                        // Each item carries its section title, so the go-click tracking can report
                        // the section without looking up the group row.
                        sectionsItems.setSectionTitle(sections.getTitle());

                        child.sectionsItems = items.get(j);
                        child.type = 1;
                        // isSelect copies the stored selected flag and only controls the tag's
                        // visibility; isCheck is the user's choice in this screen.
                        child.isSelect = items.get(j).isSelected();
                        child.groupTitle = sections.getTitle();
                        trainItems.add(child);
                    }
                }
            }

            // Example: sections [A: a1, a2] give rows [A, a1, a2], and index 1 is a1, which is
            // checked. If section A has no items, index 1 is the next group row and nothing is
            // checked.
            if (trainItems.size() > 1 && trainItems.get(1) instanceof ThroughTrainItem.Child) {
                trainItems.get(1).isCheck = true;
            }
        }
        directTrainRequest = new DirectTrainRequest();
        directTrainRequest.setSetDirectTrainResult(new DirectTrainRequest.SetDirectTrainResult() {
            @Override
            public void setDirectTrainSuccess() {
                ProgressDialogWrapper.dismissLoading();
                SectionsItems currSectionsItems = mAdapter.getCurrSectionItem();
                currSectionsItems.getUrl();
                // Records the active flag and the chosen project id, then replaces the stored list
                // under the same key with a one-element list holding only the chosen item.
                MySharedPreferences.setTrainActive(true);
                MySharedPreferences.setTrainProjectId(currSectionsItems.getExtra().getProjectId());
                List<SectionsItems> sectionsItems = new ArrayList();
                sectionsItems.add(currSectionsItems);
                ListDataSave listDataSave2 = ListDataSave.getInstance(ThroughTrainActivity.this,
                        "mycasessp_directlist");
                listDataSave2.setDataList("directlist_sections", sectionsItems);
                Intent intent = new Intent(ThroughTrainActivity.this, MainTabActivity.class);
                // Only the success path adds FLAG_ACTIVITY_NEW_TASK; both paths pass isJump=true
                // to MainTabActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isJump", true);
                startActivity(intent);
                finish();
            }

            @Override
            public void setDirectTrainFail(Throwable e) {
                ProgressDialogWrapper.dismissLoading();
                // After the toast, a failure still leaves this screen for the main tab screen
                // rather than staying for a retry.
                ToastWrapper.showText(R.string.train_go_fail);
                Intent intent = new Intent(ThroughTrainActivity.this, MainTabActivity.class);
                intent.putExtra("isJump", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Returns false without calling super, so Activity's own onKeyDown handling is bypassed for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
