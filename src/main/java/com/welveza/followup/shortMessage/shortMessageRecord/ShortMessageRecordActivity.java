/*
 * Shows a patient's sent short-message records as a paged list and lets the user pick records to
 * save as one communication record. It has two entry modes: without a uid string it shows the more
 * menu and opens the detail screen on tap; with a uid string it shows each message in full and
 * does neither. The presenter loads pages and calls back into setData and setMoreData. The more
 * menu switches the adapter into selection mode, and the bottom bar passes the selected record
 * uids to the presenter's createContent, whose success callback ends that mode.
 */
package com.welveza.followup.shortMessage.shortMessageRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.shortMessage.shortMessageDetail.ShortMessageDetailActivity;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ShortMessageRecordActivity extends BaseActivity implements ShortMessageRecordPresent.ShortMessageRecordView{
    private TopBarView titleBar;
    private LoadMoreRecyclerView listView;
    private RelativeLayout bottomAddView;
    private TextView bottomAddCancel, bottomAddNote;
    private View emptyView;
    private ShortMessageRecordItemAdapter adapter;
    private ShortMessageRecordPresent present;
    private BottomDialog bottomDialog;
    /**
     * count is handed to the detail screen on every tap, and sendSuccess lowers it by one for each
     * successful send event.
     */
    private int patientId, count;
    private String ids,phoneNum;
    private int[] themeColor;
    public static final int REQUEST_CODE_SEND = 700;

    /**
     * Opens the screen in browsing mode: no KEY_UIDS extra, so ids stays null, and the theme
     * colours tint the checkboxes and the bottom note button.
     */
    public static void start(Context context, int patientId, int count,String phoneNum,int[] themeColors) {
        Intent intent = new Intent(context, ShortMessageRecordActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("FOLLOW_UP_MESSAGE_COUNT", count);
        intent.putExtra("phone_num",phoneNum);
        intent.putExtra("themeColors",themeColors);
        context.startActivity(intent);
    }

    /**
     * Opens the screen restricted to the given uid string, with no count or theme colours, so
     * count reads as 0 and themeColor as null.
     */
    public static void start(Context context, String ids, int patientId) {
        Intent intent = new Intent(context, ShortMessageRecordActivity.class);
        intent.putExtra("KEY_UIDS", ids);
        intent.putExtra("patient_id", patientId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_short_message_record);
        patientId = getIntent().getIntExtra("patient_id", 0);
        count = getIntent().getIntExtra("FOLLOW_UP_MESSAGE_COUNT", 0);
        // ids must be read before initView, because the title and the more icon depend on whether
        // it is empty.
        ids = getIntent().getStringExtra("KEY_UIDS");
        themeColor = getIntent().getIntArrayExtra("themeColors");
        initView();
        initListener();
        // The presenter is created after initListener so the adapter exists before start() can
        // deliver the first page through setData.
        present = new ShortMessageRecordPresent(this, patientId,ids);
        present.start();
    }

    private void initListener() {
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                List<String> dataSource = new ArrayList<>();
                dataSource.add("添加到病程记录");
                // The dialog is built only once and reused. Its single option ignores the clicked
                // position and turns on selection mode, hiding the more icon while the bottom bar
                // is shown.
                if (null == bottomDialog) {
                    bottomDialog = new BottomDialog(ShortMessageRecordActivity.this).setDataSource(dataSource)
                            .IsaddCancelItem(true).setClick(position -> {
                        bottomAddView.setVisibility(View.VISIBLE);
                        titleBar.setRightImageViewVisible(false);
                        adapter.setSelectAble(true);
                        MedChartDataAnalyzer.trackClickWithItemId("发送记录页", "点击添加记录到患者旅程", String.valueOf(patientId));
                    });
                }
                bottomDialog.show();
            }
        });

        // Leaving selection mode here does not clear the adapter's selected uids, so earlier ticks
        // show again when selection mode is re-entered.
        bottomAddCancel.setOnClickListener(v -> {
            adapter.setSelectAble(false);
            titleBar.setRightImageViewVisible(true);
            bottomAddView.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        bottomAddNote.setOnClickListener(v -> {
            List<String> list = adapter.getSelectList();
            // Nothing is sent when no record is ticked; only a hint toast is shown.
            if(null != list && list.size() > 0){
                present.createContent(list);
                MedChartDataAnalyzer.trackClickWithItemId("发送记录页", "点击添加到患者旅程", String.valueOf(patientId));
            }else{
                showToast("请先选中发送记录");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The last theme colour tints the note button, so a null or empty array leaves the
        // layout's colour.
        if(null != themeColor && themeColor.length > 0){
            bottomAddNote.setTextColor(themeColor[themeColor.length - 1]);
        }

        adapter = new ShortMessageRecordItemAdapter(this, themeColor);
        listView.setAdapter(adapter);
        // Set before any data arrives, because setShowComplete does not refresh rows that are
        // already bound.
        adapter.setShowComplete(!TextUtils.isEmpty(ids));
        adapter.setCallBack(item -> {
            // Taps open the detail screen only in browsing mode; in the uid-restricted mode they
            // do nothing.
            if(TextUtils.isEmpty(ids)){
                ShortMessageDetailActivity.start(this, item, count,themeColor);
            }
        });
        // Each load-more asks the presenter for its current pageIndex, which it advances only
        // after a page it accepts.
        listView.setLoadMoreListener(() -> {
            present.loadData();
        });
    }

    private void initView() {
        titleBar = (TopBarView) findViewById(R.id.title_bar);
        listView = (LoadMoreRecyclerView) findViewById(R.id.list_view);
        bottomAddView = (RelativeLayout) findViewById(R.id.bottom_add_view);
        bottomAddCancel = (TextView) findViewById(R.id.bottom_add_cancel);
        bottomAddNote = (TextView) findViewById(R.id.bottom_add_note);
        emptyView = findViewById(R.id.empty_layout);

        titleBar.setTitleLineVisible(false);
        // Only browsing mode gets the more icon, so the uid-restricted mode has no way to open the
        // selection dialog.
        if(TextUtils.isEmpty(ids)){
            titleBar.setTitle("发送记录");
            titleBar.setRightImageBackground(R.drawable.xsl_titlebar_more);
        }else{
            titleBar.setTitle("短信记录 ");
        }
    }

    @Override
    public void setData(List<ShortMessageBean> data) {
        listView.smoothScrollToPosition(0);
        // A null or empty first page shows the empty layout. A full page of 20 keeps load-more
        // enabled, while 7 items disable it.
        emptyView.setVisibility(null != data && data.size() != 0 ? View.GONE : View.VISIBLE);
        adapter.setDatasource(data);
        listView.notifyMoreFinish(null != data && 20 <= data.size());
    }

    @Override
    public void setMoreData(List<ShortMessageBean> data) {
        // Later pages only append. The empty layout is left as the first page set it, and a page
        // shorter than 20 stops further loading.
        adapter.addDatasource(data);
        listView.notifyMoreFinish(null != data && 20 <= data.size());
    }

    @Override
    public void sendSuccess() {
        // Runs on each successful send event, after the presenter has already started a refresh.
        --count;
    }

    @Override
    public void createContentSuccess() {
        // The selection is cleared only after the save succeeds, so a failed save keeps the user's
        // ticks and the bottom bar.
        bottomAddView.setVisibility(View.GONE);
        adapter.setSelectFinish();
        titleBar.setRightImageViewVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped after the base teardown. Presenter callbacks cast the view to Context and call
        // back into this activity.
        present.stop();
    }

}
