/*
 * Lets the user pick the base date from which a patient's follow-up solution runs, previewing the
 * solution's reminder items against that date before saving it. go() starts this screen for a
 * result with the solution, the patient and any saved solution info. init derives the reminder
 * list, the selected sub-item and an initial date, and the adapter shows only the part of the list
 * worked out from that date and today. Picking a date calls onDateChanged, which refreshes the
 * list. Save posts the date to the server and, on success, returns it to the caller, stores it
 * through FollowupDao and closes the screen.
 */
package com.welveza.followup.followupsolution;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.SolutionInfo;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.model.FollowupPatientSolutionInfo;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.model.FollowupSolutionFormItem;
import com.welveza.followup.utils.DateUtil;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.MedclipsWebViewActivity;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowupSetStartTimeActivity extends BaseActivity implements FollowupSetStartTimeDatePicker.OnDatePickerChangeListener {


    private LinearLayout     back;
    private TextView         startTimeText;
    private TextView         forgotDate;
    private TextView         saveButton;
    private TextView         solutionIntroduction;
    private TextView         solutionTip;
    private ListView         listView;
    private SolutionInfo     solutionInfo;
    private Date             startDate;
    private RemindContentAdapter adapter;
    private String           patientId;
    private int              solutionType;
    private String           baseDateType              = "";
    private FollowupSolution solutionItem;
    private List<FollowupSolutionFormItem>          items;
    private FollowupPatient                 patient;
    private FollowupPatientSolutionInfo     patientSolutionInfo;
    private boolean                         isFirstSet                = true; //第一次本地设置
    private int                             selectedSubItemId;
    /**
     * Patterns for the date sent to the server and for the date shown on screen.
     */
    public static final  String             YYYY_MM_DD               = "yyyy-MM-dd";
    public static final  String             YYYYMMDD_CHINESE         = "yyyy年MM月dd日";
    /**
     * Intent extra keys shared by go(), init() and the result intent built in setResponse.
     */
    public static final  String             PATIENT_ID               = "patientId";
    public static final  String             SOLUTION_INFO            = "solutionInfo";
    public static final  String             SOLUTION_ITEM            = "solutionItem";
    public static final  String             IS_FIRST_SET             = "isFirstSet";
    public static final  String             PATIENT_SOLUTION_INFO    = "patientSolutionInfo";
    public static final  String             SOLUTION_ID              = "solutionId";
    public static final  String             SOLUTION_NAME            = "solutionName";
    public static final  String             SOLUTION_START_TIME      = "time";
    public static final  String             SUB_ITEM_ID              = "subItemId";
    /**
     * Result code set on a successful save; go() launches this screen with request code 0.
     */
    public static final  int                RESULT_CODE              = 100;

    public static void go(Activity activity, FollowupSolution solution, String patientId, SolutionInfo
            solutionInfo, boolean isFirstSet, FollowupPatient patient, FollowupPatientSolutionInfo
                                  patientSolutionInfo) {
        Intent intent = new Intent(activity, FollowupSetStartTimeActivity.class);
        intent.putExtra(PATIENT_ID, patientId);
        intent.putExtra(SOLUTION_INFO, solutionInfo);
        intent.putExtra(SOLUTION_ITEM, solution);
        intent.putExtra(IS_FIRST_SET, isFirstSet);
        intent.putExtra(PATIENT_SOLUTION_INFO, patientSolutionInfo);
        intent.putExtra("patient", patient);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_set_begin_time);
        // initView must come first, since init fills the views it finds; initListener runs last.
        initView();
        init();
        initListener();
        MedChartDataAnalyzer.trackPageView("自定义随访方案页");
    }

    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText(R.string.set_auto_remind);
    }

    private void initListener() {
        forgotDate.setOnClickListener(v -> {
            DialogUtil.showMsgTips(this, "您可以查询患者病历，来确定日期");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        startTimeText.setOnClickListener(v -> {
            FollowupSetStartTimeDatePicker.showDatePicker(this, startDate, this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        saveButton.setOnClickListener(v -> {
            // While no date has been picked, the time text still holds the placeholder written by
            // setValues, whose prefix is matched here; the save is refused and the user is told
            // which base date to choose.
            if (startTimeText.getText().toString().contains("选择")) {
                ToastWrapper.showText("请先选择" + baseDateType);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // This only starts the request; the bound-solution analytics event is sent right away,
            // before the server answers.
            setSolutionStartTime();
            MedChartDataAnalyzerHelper.trackSolutionBound(solutionItem.getSolutionUID(), solutionItem.getName(),
                    patientId);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        solutionTip.setOnClickListener(v -> {
            if (solutionItem != null) {
                // A solution without a template URL opens in the non-editable preview; otherwise
                // its template opens in the web view.
                if (TextUtils.isEmpty(solutionItem.getTemplateURL())) {
                    FollowupUserdefinedSolutionPreviewActivity.goNoEditable(this, solutionItem);
                } else {
                    MedclipsWebViewActivity.startFollowUpSolutionWebview(this, solutionItem);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void init() {
        solutionInfo = getIntent().getParcelableExtra(SOLUTION_INFO);

        solutionItem = getIntent().getParcelableExtra(SOLUTION_ITEM);
        // Defaults to true when the caller passed no flag, which keeps the list hidden until a
        // date is picked.
        isFirstSet = getIntent().getBooleanExtra(IS_FIRST_SET, true);
        patientId = getIntent().getStringExtra(PATIENT_ID);
        patient = getIntent().getParcelableExtra("patient");
        patientSolutionInfo = getIntent().getParcelableExtra(PATIENT_SOLUTION_INFO);
        solutionType = solutionItem.getSolutionType();

        // setSelectedSubItemId reads items, and the adapter's first notifyDataSetChanged reads
        // both items and startDate, so both must be set before it.
        items = initRemindItems();
        setSelectedSubItemId();
        startDate = getStartTime();

        adapter = new RemindContentAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // setValues and the tip text below read baseDateType, so it must be set first; list rows
        // receive it only when they are drawn.
        baseDateType = solutionItem.getBaseDateTypeStr();
        setValues();

        String solutionName = "随访方案";
        if (solutionItem != null && !StringUtils.isBlank(solutionItem.getName())) {
            solutionName = solutionItem.getName();
        }

        String text = String.format(getResources().getString(R.string.set_followup_begin_execute_time),
                solutionName, baseDateType);
        solutionIntroduction.setText(solutionItem.getIntroduction());
        // Colors a span starting at offset 5 whose length is the name's length, e.g. offsets 5 to
        // 9 for a four-character name.
        solutionTip.setText(StringUtils.colorString(text, 5, 5 + solutionName.length(), Color.parseColor("#3895e8")));
    }


    private void setValues() {
        // On a first setup a placeholder is shown and the list hidden until a date is chosen;
        // otherwise the saved or default startDate is shown in the Chinese-style format.
        if (isFirstSet) {
            startTimeText.setText("选择" + baseDateType);
            listView.setVisibility(View.INVISIBLE);
        } else {
            startTimeText.setText(DateUtil.formatDate(startDate, YYYYMMDD_CHINESE));
        }
    }

    private List<FollowupSolutionFormItem> initRemindItems() {
        if (solutionItem == null) return new ArrayList<>();
        List<FollowupSolutionFormItem> items = new ArrayList<>();

        // Only items whose solution item type is 1 become reminder rows; null items are skipped,
        // and a null solution gives an empty list.
        for (FollowupSolutionFormItem item : solutionItem.getItems()) {
            if (item != null && item.getSolutionItemType() == 1) {
                items.add(item);
            }
        }

        return items;
    }

    private void setSelectedSubItemId() {
        // Uses the first reminder's id when there is no saved info, or its sub-item id is 0, and
        // at least one reminder exists; otherwise the saved id is kept. With no saved info and no
        // reminders the field stays 0.
        if ((solutionInfo == null || solutionInfo.getSubItemId() == 0) && items.size() > 0) {
            selectedSubItemId = items.get(0).getItemId();
        } else {
            if (solutionInfo != null) {
                selectedSubItemId = solutionInfo.getSubItemId();
            }
        }
    }

    private Date getStartTime() {
        // Starts from the patient's saved base date in yyyy-MM-dd form when one exists, otherwise
        // from today.
        if (patientSolutionInfo != null && StringUtils.isNotBlank(patientSolutionInfo.getBaseDate())) {
            return DateUtil.parseDate(patientSolutionInfo.getBaseDate(), YYYY_MM_DD);
        } else {
            return new Date();
        }
    }

    private void initView() {
        initTitleBar();
        forgotDate = (TextView) findViewById(R.id.set_followup_start_tips_forgot_date);
        listView = (ListView) findViewById(R.id.set_followup_start_time_listView);
        startTimeText = (TextView) findViewById(R.id.followup_begin_execute_time);
        saveButton = (TextView) findViewById(R.id.set_followup_start_time_confirm);
        solutionTip = (TextView) findViewById(R.id.set_followup_start_time_hint);
        solutionIntroduction = (TextView) findViewById(R.id.set_followup_introduction);
    }


    private class RemindContentAdapter extends BaseAdapter {
        /**
         * Index in items of the first row shown, and whether the rows are drawn grayed; both are
         * recomputed in notifyDataSetChanged.
         */
        private int     startPosition;
        private boolean isAllGray;

        @Override
        public void notifyDataSetChanged() {
            // Each item's date comes from getDateTime applied to startDate and is compared with
            // today by DateUtil.before. If the first item yields -1, all rows show grayed from
            // index 0. If the last item yields 1, startPosition becomes the list size and no rows
            // show. Otherwise the scan stops at the first item yielding 0 (shown from there, not
            // gray) or -1 (shown from there, grayed). With no items the window is left unchanged
            // and getCount returns 0.
            if (items != null && !items.isEmpty()) {
                String targetTime = DateUtil.getTodayStr();
                String itemDate = FollowupSetStartTimeItemView.getDateTime(items.get(0), startDate);
                if (DateUtil.before(itemDate, targetTime) == -1) {
                    isAllGray = true;
                    startPosition = 0;
                } else if (DateUtil.before(FollowupSetStartTimeItemView.getDateTime(items.get(items
                                .size() - 1),
                        startDate), targetTime) == 1) {
                    startPosition = items.size();

                    isAllGray = false;
                } else {
                    isAllGray = false;
                    for (int i = 0; i < items.size(); i++) {
                        int compareValue = DateUtil.before(FollowupSetStartTimeItemView.getDateTime(items.get(i),
                                startDate), targetTime);
                        if (compareValue == 0) {
                            startPosition = i;
                            break;
                        } else if (compareValue == -1) {
                            startPosition = i;
                            isAllGray = true;
                            break;
                        }
                    }
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Rows are the items from startPosition on, e.g. 5 items with startPosition 2 give 3
            // rows; a startPosition at or past the end gives none.
            return items.size() <= startPosition ? 0 : items.size() - startPosition;
        }

        @Override
        public FollowupSolutionFormItem getItem(int position) {
            // Row positions are shifted by startPosition, so row 0 is items[startPosition].
            return items.get(position + startPosition);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowupSetStartTimeItemView view = (FollowupSetStartTimeItemView) convertView;
            if (view == null) {
                view = new FollowupSetStartTimeItemView(FollowupSetStartTimeActivity.this);
            }
            // Besides the item, each row gets its own position and the row count, the gray flag,
            // the solution type and the base date type.
            view.setData(startDate, getItem(position), position, getCount(), isAllGray, solutionType, baseDateType);
            return view;
        }
    }

    @Override
    public void onDateChanged(int year, int month, int dayOfMonth) {
        startDate = DateUtil.getDateOf(year, month - 1, dayOfMonth);
        startTimeText.setText(DateUtil.formatDate(startDate, YYYYMMDD_CHINESE));
        // Shows the list, which setValues hides on a first setup, and recomputes the visible
        // window for the new date.
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }


    private void setSolutionStartTime() {
        // The dialog is dismissed only in the success callback; failures go to
        // MedChartDefaultErrorHandler.
        ProgressDialogWrapper.showDialog(this, "", getString(R.string.followup_solution_start_time_setting));
        // The request runs on the IO scheduler, passes through
        // MedChartHttpResponseWithoutDataOperator and is observed on the main thread, where the
        // views, the result and finish() can be used.
        addSubscription(
                MedChartHttpClientSolution.getServiceInstance().setFollowupStartTime(getSetStartTimeBody()).subscribeOn(Schedulers
                        .io()).lift(new MedChartHttpResponseWithoutDataOperator()).observeOn
                        (AndroidSchedulers.mainThread()).subscribe(response -> {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(getString(R.string.followup_solution_set_start_time_success));
                    // setResult must run before finish so that the caller receives the chosen
                    // solution, date and sub-item.
                    setResponse();
                    updateSolutionInfo();
                    finish();
                }, new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, String> getSetStartTimeBody() {
        // patientId is sent under the key patientGroupId, and startDate is formatted as
        // yyyy-MM-dd.
        String date = DateUtil.formatDate(startDate, YYYY_MM_DD);
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("patientGroupId", patientId);
        body.put("baseDate", date);
        body.put("solutionUID", solutionItem.getSolutionUID());
        return body;
    }

    private void updateSolutionInfo() {
        // Writes the same solution, base date and sub-item for this patient into the local store.
        SolutionInfo info = new SolutionInfo();
        info.setSolutionName(solutionItem.getName());
        info.setSolutionUID(solutionItem.getSolutionUID());
        // The base date is taken from the shown text rather than from startDate; the two match
        // because every date shown there was formatted from startDate.
        info.setBaseDate(DateUtil.convertToStandardDateFormat(startTimeText.getText().toString()));
        info.setSolutionSubItemID(selectedSubItemId);
        FollowupDao.getInstance().updatePatientSolutionInfo(patientId, info);
    }

    private void setResponse() {
        Intent intent = new Intent();
        intent.putExtra(SOLUTION_ID, solutionItem.getSolutionUID());
        intent.putExtra(SOLUTION_NAME, solutionItem.getName());
        intent.putExtra(SOLUTION_START_TIME, DateUtil.convertToStandardDateFormat(startTimeText.getText()
                .toString()));
        intent.putExtra(SUB_ITEM_ID, selectedSubItemId);
        setResult(RESULT_CODE, intent);
    }
}
