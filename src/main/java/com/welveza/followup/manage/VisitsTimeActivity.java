/*
 * Edits the doctor's weekly visit times and saves them both locally and to the server. On create,
 * the list is first filled from the copy cached in shared preferences, or from seven blank days
 * when nothing is cached, and is then replaced by the server's list if that list is non-empty. The
 * adapter list always begins with one category header item, followed by the day items. Saving
 * caches the days and uploads the adapter list with a groupsSend flag. Depending on the request
 * code and state, it then returns a text notice to the caller, asks whether to notify patients in
 * bulk, or simply finishes.
 */
package com.welveza.followup.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.VisitsTime;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientNew;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.model.CommonDialogCallback;
import com.welveza.followup.model.CommonDialogEnum;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.base.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VisitsTimeActivity extends BaseActivity{
    public static final String VISIT_TIME = "VISIT_TIME";
    public static final String VISITS_TIME_TEXT = "visitsTimeText";
    public static final String REQUEST_CODE = "requestCode";
    public static final int REQUEST_CODE_VISIT_TIME = 103;
    public static final int REQUEST_CODE_GROUP_NOTIFICATION = 3;
    /**
     * Request code read when the intent carries none, so neither chat-return code matches.
     */
    public static final int DEFAULT_VALUE = -1000;

    public static boolean hasChange;
    private LinearLayout back;
    private TextView save;

    private Context mContext;
    /**
     * Set when no cached visit times exist; cleared once the server returns a non-empty list.
     */
    private boolean isFirstUse;
    /**
     * Set only when opened through the overload that passes it; otherwise the server request is
     * made with null.
     */
    private String patientId;
    private VisitsTimeAdapter visitsTimeAdapter;

    /**
     * The request code is passed both to startActivityForResult and as an extra, because the
     * activity reads it back from its intent.
     */
    public static void go(Activity activity,String patientId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.putExtra("patientId", patientId);
        intent.setClass(activity, VisitsTimeActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    public static void go(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(REQUEST_CODE,requestCode);
        intent.setClass(activity, VisitsTimeActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The patientId extra is optional; without it the field stays null.
        if (getIntent().hasExtra("patientId")) {
            patientId = getIntent().getStringExtra("patientId");
        }
        initView();
        initListener();
        getVisitsTimeTask();
    }

    private void loadLocalData() {
        String visitsTimes = MySharedPreferences.getVisitsTime();
        // A blank stored string marks first use and shows seven empty days. Otherwise the cached
        // JSON is parsed back into day items.
        if (StringUtils.isBlank(visitsTimes)) {
            isFirstUse = true;
            refresh(getDefaultItems());
        } else {
            refresh((ArrayList<VisitsTime>) JSON.parseArray(visitsTimes,VisitsTime.class));
        }
    }

    private void initView() {
        // setContentView runs here, so initView must come before initListener looks up any views.
        setContentView(R.layout.fu_followup_visits_time);
        initTitleBar();

        ListView visitsTimeLv = (ListView) findViewById(R.id.visits_time_list);
        visitsTimeAdapter = new VisitsTimeAdapter();
        visitsTimeLv.setAdapter(visitsTimeAdapter);
    }

    private void initTitleBar() {
        back = (LinearLayout)findViewById(R.id.back_title_back);

        TextView title = (TextView)findViewById(R.id.back_title_title);
        title.setText("出诊时间");

        save = (TextView) findViewById(R.id.back_title_right_text);
        save.setText(getString(R.string.common_ok));

    }

    private void initListener() {
        back.setOnClickListener((view)->{
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        save.setOnClickListener((view) -> {
            // Login and network are checked before anything is cached or uploaded. A failed check
            // leaves the activity open.
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(VisitsTimeActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                ToastWrapper.showText("网络异常，请稍候重试");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            ArrayList<VisitsTime> selectedVisitsTimes = getSelectedVisitsTimes();
            // Only the day items are cached, and cache ignores an empty list.
            cache(selectedVisitsTimes);
            // Request code 2 or 3 means the caller wants a text notice back. The days are uploaded
            // with groupsSend 0 and the activity returns that text.
            if (isReturnResultToChat()) {
            	 returnStringResult();
            	 SensorsDataAutoTrackHelper.trackViewOnClick(view);
                 return;
			}
            // First use opens the save-success dialog; otherwise an empty patient list opens the
            // update dialog, and either dialog decides groupsSend. In the remaining case the data
            // is uploaded with 0 and the activity closes at once.
            if (isFirstUse) {
                showGroupsSendDialog( CommonDialogEnum.VISITS_TIME_SAVE_SUCCESS);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            } if(patentsIsEmpty()) {
                showGroupsSendDialog(CommonDialogEnum.VISITS_TIME_UPDATE);
            } else {
                uploadData(0);
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void returnStringResult() {
        // Uploads first, then builds the notice from the same selected days and returns it under
        // VISITS_TIME_TEXT with RESULT_OK.
        uploadData(0);
        ArrayList<VisitsTime> selectedVisitsTimes = getSelectedVisitsTimes();
        Intent intent = new Intent();
        String visitsTimeText = getVisitsTimeText(selectedVisitsTimes);
        intent.putExtra(VISITS_TIME_TEXT, visitsTimeText);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

	private void returnResult() {
        uploadData(0);
        ToastWrapper.showText(getResources().getString(R.string.common_save_success));
        Intent intent = new Intent();
        intent.putExtra(VISIT_TIME, getSelectedVisitsTimes());
        setResult(Activity.RESULT_OK, intent);
        finish();
	}
    
    private boolean isReturnResultToChat(){
    	// True for request code 2 or for REQUEST_CODE_GROUP_NOTIFICATION (3).
    	return 2 == getRequestCode()
                || REQUEST_CODE_GROUP_NOTIFICATION == getRequestCode();
    }

    /**
     * 
     * @return true表示是没有患者；false表示有患者
     */
    private boolean patentsIsEmpty(){
        // Loads every normal patient from the DAO just to test whether the list is empty.
        return FollowupDao.getInstance().loadNormalPatients().isEmpty();
    }

    private int getRequestCode() {
        return getIntent().getIntExtra(REQUEST_CODE, DEFAULT_VALUE);
    }

	private void showGroupsSendDialog(CommonDialogEnum commonDialog) {
        // OK uploads with groupsSend 1 and shows the group-send success toast; cancel uploads with
        // 0. Both close the activity.
        DialogUtil.showCommonDialog(this, getString(commonDialog
                .getTitle()), getString(commonDialog
                .getContent()), getString(commonDialog
				.getCancelText()), getString(commonDialog
                .getOKText()), new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                uploadData(1);
                ToastWrapper.showText(getString(R.string.groups_send_success), 17);
                finish();
            }

            @Override
            public void onCancelButtonClick() {
                uploadData(0);
                finish();
            }
        });
    }

    private void getVisitsTimeTask() {
        // Cached data is shown immediately and the server result then overrides it. An empty
        // server list leaves the cached or default items and isFirstUse unchanged, and errors go
        // to the default handler.
        loadLocalData();
        addSubscription(MedChartHttpClientNew.getServiceInstance()
                        .getVisitsTime(patientId)
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseOperator<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((visitsTimeList)-> {
                            if (!visitsTimeList.isEmpty()) {
                                isFirstUse = false;
                                // A non-empty server list is written back to preferences, so the
                                // next open shows it before the network answers.
                                cache(visitsTimeList);
                                refresh(visitsTimeList);
                            }
                        },new MedChartDefaultErrorHandler()));
    }

    private ArrayList<VisitsTime> getSelectedVisitsTimes() {
        ArrayList<VisitsTime> visitsTimes = Lists.newArrayList();
        // Copies the adapter's static list and drops index 0, the category header added by
        // getListItems, leaving only day items.
        visitsTimes.addAll(VisitsTimeAdapter.listData);
        visitsTimes.remove(0);

        return visitsTimes;
    }

    private void refresh(ArrayList<VisitsTime> visitsTimes) {
        visitsTimeAdapter.refresh(getListItems(visitsTimes));
    }

    private void cache(ArrayList<VisitsTime> visitsTimeList) {
        // An empty list returns early, so an existing cached value is never overwritten with an
        // empty one.
        if (visitsTimeList.isEmpty()) {
            return;
        }
        MySharedPreferences.saveVisitsTime(JSON.toJSONString(visitsTimeList));
    }

    private void uploadData(int groupsSent) {
        // groupsSent becomes the string "0" or "1". The body carries the adapter's whole list
        // serialized as JSON, header item included.
        saveVisitsTimeTask(groupsSent + "",JSON.toJSONString(VisitsTimeAdapter.listData));
    }

    private void saveVisitsTimeTask(String groupsSent, String visitsTime) {
        // The success callback is empty, so only errors are surfaced, through the default handler.
        addSubscription(MedChartHttpClientNew.getServiceInstance()
                        .saveVisitsTime(getSaveVisitsTimeBody(groupsSent, visitsTime))
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseWithoutDataOperator())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((response)-> {

                                       },new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, String> getSaveVisitsTimeBody(String groupsSent, String visitsTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("groupsSend", groupsSent);
        map.put("visitsTime", visitsTime);
        return map;
    }

    private ArrayList<VisitsTime> getDefaultItems() {
        ArrayList<VisitsTime> visitsTimes = Lists.newArrayList();
        // Builds weeks 1 through 7, each with type 0 and its am, pm and night slots set to 0.
        for (int i = 1; i < 8; i++) {
            VisitsTime visitsTime = new VisitsTime();
            visitsTime.type = 0;
            visitsTime.setWeek(i);
            visitsTime.setAm(0);
            visitsTime.setPm(0);
            visitsTime.setNight(0);
            visitsTimes.add(visitsTime);
        }
        return visitsTimes;
    }

    private ArrayList<VisitsTime> getListItems(ArrayList<VisitsTime> visitsTimes) {
        ArrayList<VisitsTime> items = Lists.newArrayList();
        // The header item (type 1) always goes first, so adapter index 0 is never a day.
        items.add(getCategoryItem());
        items.addAll(visitsTimes);
        return items;
    }

    private VisitsTime getCategoryItem() {
        VisitsTime categoryItem = new VisitsTime();
        categoryItem.type = 1;
        return categoryItem;
    }

    private String getVisitsTimeText(ArrayList<VisitsTime> visitsTimes) {
        String doctorName = getDoctorName();
        String visitsTimeText = getSelectedVisitsTimeText(visitsTimes);
        // A blank day text means no day produced any text. In that case the notice becomes the
        // stop-visits message with the doctor's name.
        if(StringUtils.isBlank(visitsTimeText)) {
            return String.format(getString(R.string.notice_stop_visits),doctorName);
        }
        return String.format(getString(R.string.notice_visits_time), doctorName) + visitsTimeText;
    }

    private String getDoctorName() {
        return UserSystemUtil.getFullName();
    }

    private String getSelectedVisitsTimeText(ArrayList<VisitsTime> visitsTimes) {
        StringBuilder sb = new StringBuilder();
        for (VisitsTime visitsTime : visitsTimes) {
            sb.append(visitsTime.getDayVisitsTime());
        }
        String visitsTimeText = sb.toString();
        // The per-day texts are joined directly, and when the result is non-blank its last
        // character is cut off.
        if (StringUtils.isNotBlank(visitsTimeText)) {
            visitsTimeText = sb.substring(0, sb.length() - 1);
        }
        return visitsTimeText;
    }
}
