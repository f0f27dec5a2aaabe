/*
 * Lets the user pick patients for a course template, then generates courseware from them. The
 * template and the project and context ids arrive in the intent built by go. onCreate parses how
 * many patients the template needs and pages patients into SelectPatientAdapter. After each
 * non-empty page it marks the patients already used for this PPT. Pressing next asks the server
 * whether generation is allowed, may ask to confirm an overwrite, then asks for a courseware name.
 * It then calls pptTransform, which either returns a task id to poll or falls back to
 * createGenerateCourse. Both success paths open CourseEditActivity, and a RESULT_OK that comes
 * back is passed on to the caller.
 */
package com.seltetro.patient.courseLibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFXDocTool;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.xDoc.CourseTransformResult;
import com.welveza.bff.module.xDoc.CourseTransformTaskDetail;
import com.welveza.bff.module.xDoc.CreateCoursewareBean;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.CourseTemplateBean;
import com.welveza.business.module.CreateGenerateCourse;
import com.welveza.utils.RxUtils;
import com.welveza.views.LoadMoreListView;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.alert.XAlertCallback2;
import com.obleren.xDesign.loading.XLoading;

import io.pelvano.gopro.bean.CheckPPTRequestBean;
import io.pelvano.gopro.bean.CheckPatientUsedBean;
import io.pelvano.gopro.network.VideoRequestUtils;
import io.pelvano.gopro.view.MyTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class SelectPatientActivity extends BaseActivity {

    private MyTitleBar        titleBar;
    private TextView          next;
    private LoadMoreListView  courseTempleListView;
    private CourseTemplateBean courseTemplateBean;
    private LinearLayout      emptyLayout;
    private SelectPatientAdapter     adapter;
    /**
     * Counts the non-empty pages loaded. Requests take their offset from the adapter's count
     * instead.
     */
    private int               page       = 0;
    private String            projectId;
    /**
     * Stays an empty string unless the intent carries a non-empty patient id. It is passed to the
     * patient list query.
     */
    private String            patientId  = "";
    private String            contextId;
    private String            liveType;
    private int from;
    private XLoading          xLoading;

    /**
     * Rejects a template with no defineUid entries, because those ids are joined into the patient
     * list query. Otherwise it starts this screen for a result with request code 172.
     */
    public static void go(Activity activity, CourseTemplateBean courseTemplateBean,
                          String projectId, String contextId, int from, String patientId,
                          String liveType) {
        if(courseTemplateBean == null || courseTemplateBean.getDefineUid() == null || courseTemplateBean.getDefineUid().size() == 0){
            ToastWrapper.showText("该 PPT 模板未关联数据源");
            return;
        }
        Intent intent = new Intent(activity, SelectPatientActivity.class);
        intent.putExtra("CourseTemplateBean", courseTemplateBean);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("from", from);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("KEY_LIVE_TYPE", liveType);
        activity.startActivityForResult(intent, 172);
    }

    /**
     * Same check and extras as the overload above, minus the patient id and live type. With this
     * overload patientId stays empty and liveType stays null.
     */
    public static void go(Activity activity, CourseTemplateBean courseTemplateBean,
                          String projectId, String contextId, int from) {
        if(courseTemplateBean == null || courseTemplateBean.getDefineUid() == null || courseTemplateBean.getDefineUid().size() == 0){
            ToastWrapper.showText("该 PPT 模板未关联数据源");
            return;
        }
        Intent intent = new Intent(activity, SelectPatientActivity.class);
        intent.putExtra("CourseTemplateBean", courseTemplateBean);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 172);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_patient);
        titleBar = (MyTitleBar) findViewById(com.obleren.R.id.title_bar);
        next = findViewById(io.pelvano.gopro.R.id.next);
        titleBar.setTitle("请选择");
        titleBar.setOnclickListener(new MyTitleBar.OnClickListener() {
            @Override
            public void left() {
                finish();
            }

            @Override
            public void right() {

            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_layout);
        courseTempleListView = (LoadMoreListView) findViewById(R.id.template_list);
        courseTemplateBean = getIntent().getParcelableExtra("CourseTemplateBean");
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        if(!TextUtils.isEmpty(getIntent().getStringExtra("KEY_PATIENT_ID"))){
            patientId = getIntent().getStringExtra("KEY_PATIENT_ID");
        }
        from = getIntent().getIntExtra("from", 0);
        liveType = getIntent().getStringExtra("KEY_LIVE_TYPE");
        // First char of needPatientNum is the comparison flag, the rest is the count; '&' means no fixed count
        char flag = 61;
        int needNum = 1;
        try {
            flag = courseTemplateBean.getNeedPatientNum().charAt(0);
            if('&' != flag){
                // Example: a flag character followed by 3 gives needNum 3. If the remainder is not
                // a number, parseInt throws, needNum keeps 1 and flag keeps the character already
                // read.
                needNum = Integer.parseInt(courseTemplateBean.getNeedPatientNum().substring(1));
            } else{
                needNum = -1;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        adapter = new SelectPatientAdapter(this, new ArrayList<SearchPatientInfo>(), needNum, flag);
        courseTempleListView.setAdapter(adapter);
        // The counter is written into the next button only for a fixed positive count. In the '&'
        // case needNum is -1, so the layout's own text stays.
        if(needNum>0){
            next.setText("下一步(0/"+adapter.getNeedPatientNum()+")");
        }
        loadPatient();
        courseTempleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // After each tap the counter is refreshed, and next is colored by whether the
                // adapter's checkNeedPatientNum passes. The click handler below uses the same
                // check as its gate.
                adapter.itemClick(i);
                if(adapter.getNeedPatientNum()>0){
                    next.setText("下一步(" + adapter.getCheckedPatients().size() + "/"
                            +adapter.getNeedPatientNum()+")");
                }
                if(adapter.checkNeedPatientNum()){
                    next.setBackgroundColor(SelectPatientActivity.this.getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
                } else {
                    next.setBackgroundColor(SelectPatientActivity.this.getResources().getColor(R.color.gray_button));
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });

        courseTempleListView.setCanLoadmore(true);
        courseTempleListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadPatient();
            }
        });
        next.setOnClickListener(view -> {
            if(adapter.checkNeedPatientNum()){
                checkPPTGenerate();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    /**
     * Asks for the courseware name, prefilled with the template's pptName. Submit passes the first
     * entered string, together with the selected ids, to creatGenerateCourse. Cancel does nothing.
     */
    private void creatAlert(List<String> patientIds){
        XAlert.create(SelectPatientActivity.this).setInputStyle("请输入课件名称", "", "请输入名称", courseTemplateBean.getPptName(), true, 30, "取消", "提交", new XAlertCallback2() {
            @Override
            public void onLeftButtonClick(String... strings) {

            }

            @Override
            public void onRightButtonClick(String... strings) {
                    creatGenerateCourse(strings[0], patientIds);
            }
        }).show();
    }

    /**
     * The loading dialog cannot be cancelled. It stays up until one of the branches below
     * dismisses it.
     */
    private void creatGenerateCourse(String name, List<String> patientIds){
        xLoading = XLoading.create(SelectPatientActivity.this).setLabel("生成ppt中...")
                .setCancellable(false);
        xLoading.show();
        CreateCoursewareBean bean = new CreateCoursewareBean();
        bean.setCoursewareName(name);
        bean.setPatientIds(patientIds);
        bean.setProjectId(projectId);
        bean.setPptTemplateUid(courseTemplateBean.getPptUid());
        addSubscription(BFFXDocTool.pptTransform(this, bean).subscribe(new Action1<CourseTransformResult>() {
            @Override
            public void call(CourseTransformResult courseTransformResult) {
                // A task id means the transform runs on the server, so it is polled. Without one,
                // version 1 selects the older createGenerateCourse path and the dialog stays up
                // for it. Any other version just closes the dialog.
                if(!TextUtils.isEmpty(courseTransformResult.getTaskId())){
                    generateCourse2(courseTransformResult.getTaskId());
                } else {
                    if(courseTransformResult.getVersion() == 1){
                        generateCourse1(name, patientIds);
                    } else if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (xLoading != null && xLoading.isShowing()) {
                    xLoading.dismiss();
                }
                // A throwable whose message is empty closes the dialog without a toast.
                if(!TextUtils.isEmpty(throwable.getMessage())){
                    ToastWrapper.warn(throwable.getMessage());
                }
            }
        }));
    }

    private void generateCourse1(String pptName, List<String> patientIds){
        CreateGenerateCourse bean = new CreateGenerateCourse();
        bean.setPptName(pptName);
        bean.setPatientIds(patientIds);
        bean.setProjectId(projectId);
        bean.setTemplatePptUid(courseTemplateBean.getPptUid());
        addSubscription(BusinessTool.createGenerateCourse(this, bean)
                .subscribe(new Action1<CourseBean>() {
                    @Override
                    public void call(CourseBean generateCourse) {
                        if (xLoading != null && xLoading.isShowing()) {
                            xLoading.dismiss();
                        }
                        // A null result only closes the dialog; neither the editor nor a toast
                        // appears.
                        if (generateCourse != null) {
                            CourseLibraryActivity.refresh_flag = true;
                            CourseEditActivity.start(SelectPatientActivity.this,
                                    generateCourse.getPptUid(), projectId, contextId, from, liveType);
                            if(!TextUtils.isEmpty(generateCourse.getToast())){
                                showToast(generateCourse.getToast());
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (xLoading != null && xLoading.isShowing()) {
                            xLoading.dismiss();
                        }
                        ToastWrapper.warn(throwable.getMessage());
                    }
                }));
    }

    // Polls the transform task every 5 seconds until it succeeds or fails
    private void generateCourse2(String taskId){
        addSubscription(BFFXDocTool.getCourseTransformById(this, taskId).subscribe(new Action1<CourseTransformTaskDetail>() {
            @Override
            public void call(CourseTransformTaskDetail transformTaskDetail) {
                if(transformTaskDetail.getStatus().equals("SUCCEED")){
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    CourseEditActivity.start(SelectPatientActivity.this,
                            transformTaskDetail.getCoursewareId(), projectId, contextId, from, liveType);
                    if(!TextUtils.isEmpty(transformTaskDetail.getBlankPageToast())){
                        showToast(transformTaskDetail.getBlankPageToast());
                    }
                } else if (transformTaskDetail.getStatus().equals("FAILED")){
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    if(!TextUtils.isEmpty(transformTaskDetail.getMessage())){
                        showToast(transformTaskDetail.getMessage());
                    }
                } else {
                    // Any status other than SUCCEED or FAILED schedules the next request on the
                    // list view's handler after 5000 ms. The dialog keeps showing in the meantime,
                    // and each round adds a new subscription.
                    courseTempleListView.postDelayed(() -> generateCourse2(taskId), 5000);
                }
            }
        }, throwable -> {
            if (xLoading != null && xLoading.isShowing()) {
                xLoading.dismiss();
            }
            ToastWrapper.warn(throwable.getMessage());
        }));
    }

    private void loadPatient(){
        addSubscription(loadData()
                .subscribe(new Action1<SearchPatientResult<SearchPatientInfo>>() {
                    @Override
                    public void call(SearchPatientResult<SearchPatientInfo> result) {
                        if(result != null && result.getData() != null && result.getData()
                                .size()>0){
                            // Non-empty results show the list and append to the adapter; an empty
                            // or null page shows the empty layout only when nothing is loaded yet.
                            emptyLayout.setVisibility(View.GONE);
                            courseTempleListView.setVisibility(View.VISIBLE);
                            adapter.addPatient(result.getData());
                            page++;
                            courseTempleListView.setLoadCompleted();
                        } else if (adapter.getCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            courseTempleListView.setVisibility(View.GONE);
                        }
                        // A missing page, or one shorter than the page size of 20 used in
                        // loadData, counts as the last page. Load more is turned off and the
                        // adapter is told loading is complete. For example, 20 rows keep paging
                        // while 7 rows stop it.
                        if(result == null || result.getData() == null || result.getData().size() < 20){
                            courseTempleListView.setCanLoadmore(false);
                            adapter.setLoadCompelet();
                        }
                        if(result != null && result.getData() != null && result.getData().size()>0){
                            // After each non-empty page, used status is requested for every
                            // patient id held by the adapter, not only the new ones.
                            checkPatientUsed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request stops paging and shows the empty layout, even when
                        // earlier pages were already loaded.
                        courseTempleListView.setCanLoadmore(false);
                        emptyLayout.setVisibility(View.VISIBLE);
                        courseTempleListView.setVisibility(View.GONE);
                        ToastWrapper.showText(throwable.getMessage());
                    }
                }));
    }

    /**
     * Sends the template's pptUid with the adapter's patient ids. The returned usedPatientIds go
     * to the adapter, and a null result changes nothing.
     */
    private void checkPatientUsed(){
        VideoRequestUtils.checkPatientUsed(this, courseTemplateBean.getPptUid(),
                adapter.getPatientIds(), new VideoRequestUtils.CheckCallback<CheckPatientUsedBean>() {
                    @Override
                    public void checkSuccess(CheckPatientUsedBean checkPatientUsedBean) {
                        if(checkPatientUsedBean != null){
                            adapter.setPatientUsed(checkPatientUsedBean.getUsedPatientIds());
                        }
                    }

                    @Override
                    public void checkFail(String msg) {
                        ToastWrapper.showText(msg);
                    }
                });
    }

    /**
     * Queries CHECK_SUCCESS patients for the comma-joined defineUid list. The offset is the number
     * of patients already in the adapter and the page size is 20, so each appended page moves the
     * next request forward. throttleFirst, the response list operator and the RxUtils schedulers
     * are applied in that order.
     */
    private Observable<SearchPatientResult<SearchPatientInfo>> loadData() {
        return HttpClient.getSearchPatientService().getProjectPatientList(
                getJoinedString(courseTemplateBean.getDefineUid()),
                "CHECK_SUCCESS", adapter.getCount(), 20,
                contextId,patientId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    /**
     * Collects the checked patients' ids as strings, then lets the server decide. If generation is
     * not allowed, only an info alert with the returned title and description appears. If the
     * courseware is not new, an overwrite confirmation must be accepted first. Otherwise the name
     * prompt opens directly.
     */
    private void checkPPTGenerate(){
        List<String> ids = new ArrayList<>();
        for (SearchPatientInfo vo: adapter.getCheckedPatients()){
            ids.add(vo.getPatientId()+"");
        }
        VideoRequestUtils.enablePPTGenerate(this, courseTemplateBean.getPptUid(),
                ids, new VideoRequestUtils.CheckCallback<CheckPPTRequestBean>() {
                    @Override
                    public void checkSuccess(CheckPPTRequestBean checkPPTRequestBean) {
                        if(!checkPPTRequestBean.isCanGenerateDoctorPpt()){
                            // A null or empty title or description is shown as blank text. Both
                            // buttons of this alert do nothing beyond closing it.
                            XAlert.create(SelectPatientActivity.this).setHinteStyle(TextUtils.isEmpty(checkPPTRequestBean.getTitle())? "" : checkPPTRequestBean.getTitle(), !TextUtils.isEmpty(checkPPTRequestBean.getDescription()) ? checkPPTRequestBean.getDescription() : "", "我知道了", new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {

                                }

                                @Override
                                public void onRightButtonClick(String... strings) {

                                }
                            }).setCancellable(true).show();
                        } else if(!checkPPTRequestBean.isNew()){
                            XAlert.create(SelectPatientActivity.this).setPositiveStyle(checkPPTRequestBean.getTitle(), checkPPTRequestBean.getDescription(), "取消", "覆盖", new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {

                                }

                                @Override
                                public void onRightButtonClick(String... strings) {
                                    creatAlert(ids);
                                }
                            }).setCancellable(true).show();
                        } else {
                            creatAlert(ids);
                        }
                    }

                    @Override
                    public void checkFail(String msg) {
                        ToastWrapper.showText(msg);
                    }
                });
    }

    /**
     * Joins with commas and leaves no trailing comma. For example [a, b, c] gives a,b,c and a
     * single item comes back alone. A null or empty list produces no characters at all.
     */
    private String getJoinedString(List<String> strings) {
        if (strings == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            if (i < strings.size() - 1) {
                builder.append(strings.get(i) + ",");
            } else {
                builder.append(strings.get(i));
            }
        }
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still showing, so it does not outlive the activity.
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever its request code, is passed to the caller as RESULT_OK and
        // closes this screen. Other results keep it open.
        if(RESULT_OK == resultCode){
            setResult(RESULT_OK);
            finish();
        }
    }
}
