/*
 * Screen listing a patient's phone call records, with a selection mode for adding chosen records
 * to a course record. onCreate reads the intent extras, builds views and listeners, and then
 * creates and starts the presenter. The presenter calls back setData for a fresh list, setMoreData
 * for appended pages and createContentSuccess after the selected records are submitted. Selection
 * mode is entered from a bottom dialog opened by the title bar's right button, and it ends on
 * cancel or on success. Audio playback lives in the adapter, which is stopped on pause.
 */
package com.welveza.followup.dialPhone.callRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.followup.PhoneCallBean;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CallRecordActivity extends BaseActivity implements CallRecordPresent.CallRecordRecordView {

    private CallRecordPresent present;
    private BottomDialog bottomDialog;

    private TopBarView titleBar;
    private LoadMoreRecyclerView listView;
    private RelativeLayout bottomAddView;
    private TextView bottomAddCancel;
    private TextView bottomAddNote;
    private CallRecordItemAdapter adapter;

    private int patientId;
    private String ids;
    private int[] themeColor;

    /**
     * Without KEY_UIDS, initView treats this as the dial-record list and shows the "more" button
     * on the right of the title bar.
     */
    public static void start(Context context, int patientId, int[] themeColor) {
        Intent intent = new Intent(context, CallRecordActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("themeColors", themeColor);
        context.startActivity(intent);
    }

    /**
     * With a non-empty uids string the title changes and no right-side image is set, so selection
     * mode has no visible entry point.
     */
    public static void start(Context context, String uids, int patientId, int[] themeColor) {
        Intent intent = new Intent(context, CallRecordActivity.class);
        intent.putExtra("KEY_UIDS", uids);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("themeColors", themeColor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_short_message_record);

        // A missing patient_id falls back to 0, and ids and themeColor stay null when their extras
        // are absent; later code checks both for null.
        patientId = getIntent().getIntExtra("patient_id", 0);
        ids = getIntent().getStringExtra("KEY_UIDS");
        themeColor = getIntent().getIntArrayExtra("themeColors");
        // initView must run first because initListener attaches listeners to the views it finds.
        // The adapter is created inside initListener, before the presenter starts, so any data
        // callback already has an adapter to fill.
        initView();
        initListener();
        present = new CallRecordPresent(this, patientId, ids);
        present.start();
    }

    private void initListener() {
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                CallRecordActivity.this.finish();
            }

            @Override
            public void rightClick() {

                List<String> datas = new ArrayList<>();
                datas.add("添加到病程记录");
                // The dialog is built once, on the first click, and reused. Choosing its single
                // item shows the bottom bar, hides the right icon and turns on checkboxes in the
                // list.
                if (bottomDialog == null) {
                    bottomDialog = new BottomDialog(CallRecordActivity.this)
                            .setDataSource(datas)
                            .IsaddCancelItem(true)
                            .setClick(i -> {
                                bottomAddView.setVisibility(View.VISIBLE);
                                titleBar.setRightImageViewVisible(false);
                                adapter.setSelectAble(true);
                                MedChartDataAnalyzer.trackClickWithItemId(
                                        "拨打记录页",
                                        "点击添加记录到患者旅程", String.valueOf(patientId));
                            });
                }
                bottomDialog.show();
            }
        });

        // Cancel only leaves selection mode; the adapter's selected ids are kept, so the same rows
        // are checked again if selection mode is re-entered.
        bottomAddCancel.setOnClickListener(v -> {
            adapter.setSelectAble(false);
            titleBar.setRightImageViewVisible(true);
            bottomAddView.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        bottomAddNote.setOnClickListener(v -> {
            List<String> temp = adapter.getSelectList();
            // Submitting needs at least one selected record id; an empty selection shows a toast
            // and sends nothing.
            if (temp != null && temp.size() > 0) {
                present.createContent(temp);
                MedChartDataAnalyzer.trackClickWithItemId(
                        "拨打记录页",
                        "点击添加到患者旅程", String.valueOf(patientId));
            } else {
                showToast("请先选中拨打记录");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        adapter = new CallRecordItemAdapter(this, themeColor);
        listView.setAdapter(adapter);
        // The add button takes the last theme color; a null or empty array leaves the layout's
        // color.
        if (null != themeColor && themeColor.length > 0) {
            bottomAddNote.setTextColor(themeColor[themeColor.length - 1]);
        }
        // The lambda reads present when load-more fires, which is after onCreate has assigned it.
        listView.setLoadMoreListener(() -> present.loadData());

    }

    private void initView() {
        titleBar = (TopBarView) findViewById(R.id.title_bar);
        listView = (LoadMoreRecyclerView) findViewById(R.id.list_view);
        bottomAddView = (RelativeLayout) findViewById(R.id.bottom_add_view);
        bottomAddCancel = (TextView) findViewById(R.id.bottom_add_cancel);
        bottomAddNote = (TextView) findViewById(R.id.bottom_add_note);
        titleBar.setTitleLineVisible(false);
        if (TextUtils.isEmpty(ids)) {
            titleBar.setTitle("拨打记录");
            titleBar.setRightImageBackground(R.drawable.xsl_titlebar_more);
        } else {
            titleBar.setTitle("电话记录");
        }
    }

    @Override
    public void setData(List<PhoneCallBean> data) {
        // A page of at least 20 items means more may exist: 20 items enables load-more, while 19,
        // an empty list or null ends it.
        boolean isHasMore = data != null && 20 <= data.size();
        // The empty layout shows for both a null and an empty list, and setDatasource treats null
        // as an empty list.
        findViewById(R.id.empty_layout).setVisibility(data == null || data.size() == 0 ? View.VISIBLE : View.GONE);
        listView.smoothScrollToPosition(0);
        adapter.setDatasource(data);
        listView.notifyMoreFinish(isHasMore);
    }

    @Override
    public void setMoreData(List<PhoneCallBean> data) {
        boolean isHasMore = data != null && 20 <= data.size();
        adapter.addDatasource(data);
        listView.notifyMoreFinish(isHasMore);
    }

    @Override
    public void createContentSuccess() {
        // Leaves selection mode and also clears the selected ids, unlike the cancel button.
        bottomAddView.setVisibility(View.GONE);
        adapter.setSelectFinish();
        titleBar.setRightImageViewVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any audio playback and resets the playing row whenever the screen leaves the
        // foreground.
        adapter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        present.stop();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
