/*
 * Shows the short-message templates available for a patient and how many free sends remain, and
 * routes the user onward. onCreate reads the launch extras, wires the title bar and list, then
 * starts a ShortMessagePresent that fetches templates and calls back into setData or showDialog.
 * setData stores the remaining count and toggles the adapter's enabled flag, which decides whether
 * tapping a template opens the send screen. The title bar's right action opens the send record
 * screen with the last stored count, and onDestroy stops the presenter.
 */
package com.welveza.followup.shortMessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.followup.ShortMessageTemplateResult;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.shortMessage.sendShortMessage.SendShortMessageActivity;
import com.welveza.followup.shortMessage.shortMessageRecord.ShortMessageRecordActivity;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MySharedPreferences;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.xslDialog.XSLDialog;

import java.util.ArrayList;

public class ShortMessageActivity extends BaseActivity implements ShortMessagePresent.ShortMessageView{

    private TopBarView titleBar;
    private TextView tvPhoneTimes;
    private TextView tvTvAllTimes;
    private ListView listView;

    private ShortMessagePresent present;
    private ShortMessageTemplateItemAdapter adapter;
    private String projectId;
    private String phoneNum;
    private View tipLayout;
    private TextView tvTemplate;
    private int patientId;
    // 可使用短信次数
    private int count;
    /**
     * Theme colours passed through unchanged to the send and record screens.
     */
    private int[] themecolor;

    /**
     * Launches this screen; the extra keys written here must match the ones read in onCreate.
     */
    public static void start(Context context, String projectId,int patientId,String phoneNum, int[] themecolor){
        Intent intent = new Intent(context,ShortMessageActivity.class);
        intent.putExtra("projectId",projectId);
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("patient_id",patientId);
        intent.putExtra("themeColors",themecolor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_short_message);
        projectId = getIntent().getStringExtra("projectId");
        phoneNum = getIntent().getStringExtra("phone_num");
        // A missing patient_id extra yields 0.
        patientId = getIntent().getIntExtra("patient_id",0);
        themecolor = getIntent().getIntArrayExtra("themeColors");

        titleBar = (TopBarView) findViewById(R.id.title_bar);
        tvPhoneTimes = (TextView) findViewById(R.id.tv_phone_times);
        tvTvAllTimes = (TextView) findViewById(R.id.tv_tv_all_times);
        listView = (ListView) findViewById(R.id.list_view);
        tipLayout = findViewById(R.id.tip_layout);
        tvTemplate = (TextView) findViewById(R.id.tv_template);

        titleBar.setTitleLineVisible(false);
        titleBar.setTitle("短信");
        titleBar.setRightText("发送记录");
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // count is the value stored by the latest setData, still 0 if no template result
                // has arrived yet.
                ShortMessageRecordActivity.start(ShortMessageActivity.this, patientId,count,phoneNum,themecolor);
                MedChartDataAnalyzer.trackClickWithItemId("短信页", "点击发送记录", String.valueOf(patientId));
            }
        });

        // The adapter must exist before present.start(), because the presenter's results arrive in
        // setData, which writes to it.
        adapter = new ShortMessageTemplateItemAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        present = new ShortMessagePresent(this, projectId);
        present.start();
        listView.setOnItemClickListener((parent, view, i,l) -> {
            // When no free sends remain the adapter is disabled, so the tap is only tracked and no
            // send screen opens.
            if(adapter.isEnable()){
                SendShortMessageActivity.start(ShortMessageActivity.this, patientId,  phoneNum, adapter.getItem(i),themecolor);

            }
            SensorsDataAutoTrackHelper.trackListView(parent,view,i);
        });

    }

    @Override
    public void setData(ShortMessageTemplateResult result) {
        // A null result leaves the screen and the stored count as they were.
        if(result == null){
            return;
        }
        count = result.getCounts();
        // Any positive count enables the templates, while zero or a negative count takes the
        // disabled branch; for example, counts 3 enables and counts 0 disables.
        if(count > 0){
            // 短信模板可用，显示可用次数和短信信息
            tvTemplate.setTextColor(getResources().getColor(R.color.xsl_black_alpha_80));
            tvPhoneTimes.setTextColor(getResources().getColor(R.color.xsl_main));
            tipLayout.setBackgroundColor(getResources().getColor(R.color.xsl_main_alpha_15));
            tvPhoneTimes.setText(getString(R.string.fu_free_ssm_times,count));
            adapter.setEnable(true);
        }else {
            // 短信模板不可用，显示不可用和短信信息
            tvTemplate.setTextColor(getResources().getColor(R.color.xsl_black_alpha_30));
            tvPhoneTimes.setTextColor(getResources().getColor(R.color.xsl_sub_red));
            tipLayout.setBackgroundColor(getResources().getColor(R.color.xsl_sub_red_alpha_15));
            tvPhoneTimes.setText(getString(R.string.fu_free_ssm_times,count) + "，您已无法免费发送短信");
            tvTvAllTimes.setText("");
            adapter.setEnable(false);
        }
        // setEnable does not redraw rows by itself; this call ends in notifyDataSetChanged, which
        // lets the new flag reach each row's overlay, so it must come after setEnable.
        adapter.setData(result.getSmsTemplates());
    }


    @Override
    public void showDialog() {
        XSLDialog dialog  = new XSLDialog(this)
                .setCloseHide(true)
                .setImage(R.drawable.float_message_open)
                .setTitle("号码保护中")
                .setText("我们会为您提供号码保护，对方不会看见您的真实号码");

        // Confirming clears the stored flag, so ShortMessagePresent.start no longer shows this
        // dialog on later visits.
        dialog.setPositiveButtonOnclickListen("我知道了",(view)->{
            MySharedPreferences.setShowSMSDialog(false);
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with present.start() in onCreate.
        present.stop();

    }
}
