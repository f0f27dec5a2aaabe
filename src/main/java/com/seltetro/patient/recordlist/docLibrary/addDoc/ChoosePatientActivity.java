/*
 * Lets the user pick patients of a project page by page, then submits them with a document name to
 * create an excel document and returns a success result to the caller. start packs the field ids
 * into one comma-joined extra, handleIntent reads the extras back, and createExcel splits that
 * string again. loadProjectPatient fetches 20 patients per page into ChoosePatientAdapter and
 * advances page after each success. isLoadedAll, isChooseAll and isLoading together decide whether
 * a select-all request keeps fetching pages until a short last page arrives. After each change the
 * next button is tinted by adapter.checkNeedPatientNum, and it opens the name dialog only when
 * that check passes.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonElement;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.recordlist.docLibrary.model.CreateExcel;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;
import com.welveza.utils.RxUtils;
import com.welveza.views.LoadMoreListView;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback2;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class ChoosePatientActivity extends BaseActivity {
    /**
     * Next page to request, starting at 1; it is incremented in the success callback of a page
     * request.
     */
    private int page =1;
    private LoadMoreListView courseTempleListView;
    private ChoosePatientAdapter adapter;
    private TextView next;
    /**
     * Comma-joined field ids as built by getJoinedString in start; getStringList splits them back
     * into a list for the upload, and loadData sends the joined form as it is.
     */
    private String defindUids;
    private String excelUid;
    private String projectId;
    private String excelName;
    /**
     * True while the select-all control is in its deselect state, meaning a select-all was
     * requested and is pending or applied; set by setSelectNone and cleared by setSelectAll.
     */
    private boolean isChooseAll;
    private TextView selectAll;
    /**
     * Set once a page returns null or fewer than 20 patients. After that loadProjectPatient makes
     * no request and only reapplies a pending select-all to what is loaded.
     */
    private boolean isLoadedAll;
    /**
     * True while a page request is in flight, so a second request does not ask for the same page.
     */
    private boolean isLoading;
    private View back;
    private XLoading xLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_patient);
        // Extras must be read before loadProjectPatient below, which sends projectId.
        handleIntent();
        findViewById(R.id.hint).setVisibility(View.VISIBLE);
        next = (TextView) findViewById(io.pelvano.gopro.R.id.next);
        back = findViewById(com.obleren.R.id.back);
        back.setOnClickListener(v -> {
            finish();
        });

        selectAll = (TextView) findViewById(R.id.select_all);
        // A tap while select-all is active clears every check and greys the next button. Otherwise
        // a non-cancellable loading dialog stays up while loadProjectPatient pulls the remaining
        // pages and checks them all.
        selectAll.setOnClickListener(v -> {
            if (isChooseAll){
                setSelectAll();
                adapter.selectNone();
                next.setBackgroundColor(getResources().getColor(R.color.gray_button));
                return;
            }
            xLoading = XLoading.create(this).setLabel("患者加载中...")
                    .setCancellable(false);
            xLoading.show();
           // isChooseAll must be true before loading, because the page callback reads it to decide
           // whether to select all and keep fetching.
           setSelectNone();
           loadProjectPatient();
        });
        courseTempleListView = (LoadMoreListView) findViewById(R.id.template_list);
        // The list starts empty, and the rule is one or more checked patients ('>' with 1), which
        // the next button and itemClick both follow.
        adapter = new ChoosePatientAdapter(this,new ArrayList<>(),1,'>');
        courseTempleListView.setAdapter(adapter);
        loadProjectPatient();
        courseTempleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.itemClick(position);
                // Only once every page is loaded is the select-all label synced to whether every
                // loaded patient is checked; a full check of a partial list is not treated as a
                // full selection.
                if (isLoadedAll) {
                    boolean selectAll = adapter.isSelectAll();
                    if (selectAll) {
                        setSelectNone();
                    } else {
                        setSelectAll();
                    }
                }
                // Main colour when the checked count meets the adapter's rule, grey otherwise.
                if (adapter.checkNeedPatientNum()) {
                    next.setBackgroundColor(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
                } else {
                    next.setBackgroundColor(getResources().getColor(R.color.gray_button));
                }
            }
        });
        // Each scroll-triggered onloadMore asks for the current page; isLoading in
        // loadProjectPatient drops calls while a request is still in flight.
        courseTempleListView.setCanLoadmore(true);
        courseTempleListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadProjectPatient();
            }
        });

        // Nothing happens unless the adapter's check passes. Otherwise a name input dialog built
        // with excelName calls createExcel with the first entered value on submit, and the left
        // button does nothing.
        next.setOnClickListener(v -> {
            if (adapter.checkNeedPatientNum()) {
                XAlert.create(this)
                        .setInputStyle("请输入文档名称", "", "请输入名称", excelName, true, 30, "取消", "提交", new XAlertCallback2() {
                    @Override
                    public void onRightButtonClick(String... values) {
                        createExcel(values[0]);
                    }

                    @Override
                    public void onLeftButtonClick(String... values) {

                    }
                }).show();
            }
        });
    }

    /**
     * Puts the control in its offer-to-select-all state with isChooseAll false. It checks and
     * clears no rows itself; callers clear the adapter.
     */
    private void setSelectAll(){
        isChooseAll = false;
        selectAll.setTextColor(getResources().getColor(com.obleren.R.color.xsl_main));
        selectAll.setText("全选");
    }

    /**
     * Puts the control in its offer-to-deselect state with isChooseAll true, without checking
     * rows; loadProjectPatient does the checking once all pages are in.
     */
    private void setSelectNone(){
        isChooseAll = true;
        selectAll.setTextColor(getResources().getColor(com.obleren.R.color.xsl_black_alpha_30));
        selectAll.setText("全不选");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item id 1 repeats the select-all control's click handling, except that clearing
        // here does not grey the next button.
        if (1 == item.getItemId()) {
            if (isChooseAll){
                setSelectAll();
                adapter.selectNone();
            } else {
                xLoading = XLoading.create(this).setLabel("患者加载中...")
                        .setCancellable(false);
                xLoading.show();
                setSelectNone();
                loadProjectPatient();
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request from the intent extras, the checked patients in the order they were
     * checked, and the current user id, and posts it behind a non-cancellable loading dialog. On
     * failure the dialog closes and the error message is toasted, leaving the activity open for
     * another try.
     */
    final void createExcel(String excelName) {
        xLoading = XLoading.create(this).setLabel("表单数据上传中...")
                .setCancellable(false);
        xLoading.show();
        CreateExcel createExcel = new CreateExcel();
        createExcel.setProjectId(projectId);
        createExcel.setExcelUid(excelUid);
        createExcel.setDefindUids(getStringList(defindUids));
        createExcel.setPatients(adapter.getCheckedPatients());
        createExcel.setName(excelName);
        createExcel.setUserId(UserSystem.getUserId(this));
        addSubscription(HttpClient.getCreateExcelService().createExcel(createExcel)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(jsonObject -> {
                    dismissXloading();
                    // The result is set before finish() so the caller gets RESULT_CODE_SUCESS. The
                    // toast still shows after the activity closes.
                    setResult(ChooseExcelTemplateActivity.RESULT_CODE_SUCESS);
                    finish();
                    if (jsonObject != null) {
                        JsonElement msgElement = jsonObject.get("msg");
                        if (msgElement != null) {
                            ToastWrapper.showText(msgElement.getAsString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        dismissXloading();
                        ToastWrapper.showText(e.getMessage());
                    }
                }));
    }

    /**
     * Fetches the next page unless all pages are loaded; in that case it only applies a pending
     * select-all and closes the dialog. Example: with 45 patients a select-all fetches pages of
     * 20, 20 and 5, and the short third page sets isLoadedAll and checks all 45.
     */
    private void loadProjectPatient(){
        if (isLoadedAll){
            if (isChooseAll){
                adapter.selectAll();
                if (adapter.checkNeedPatientNum()) {
                    next.setBackgroundColor(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
                } else {
                    next.setBackgroundColor(getResources().getColor(R.color.gray_button));
                }
            }
            dismissXloading();
            return;
        }
        // A request already in flight picks up a pending select-all when its page arrives.
        if (isLoading) {
            return;
        }
        isLoading = true;
        addSubscription(loadProjectData().subscribe(searchPatientInfos -> {
            isLoading = false;
            // page advances even when the body is null; the null then ends paging below.
            page++;
            if(searchPatientInfos!=null) {
                adapter.addPatient(searchPatientInfos);
                courseTempleListView.setLoadCompleted();
            }
            // A null or short page marks the end: scrolling stops, the adapter is told the list is
            // complete, and a pending select-all checks every loaded patient.
            if (searchPatientInfos == null || searchPatientInfos.size() < 20) {
                courseTempleListView.setCanLoadmore(false);
                adapter.setLoadCompelet();
                isLoadedAll = true;
                dismissXloading();
                if (isChooseAll){
                    adapter.selectAll();
                    if (adapter.checkNeedPatientNum()) {
                        next.setBackgroundColor(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
                    } else {
                        next.setBackgroundColor(getResources().getColor(R.color.gray_button));
                    }
                }
            } else {
                // A full page with select-all pending asks for the next page at once, without
                // waiting for scrolling.
                if (isChooseAll){
                    loadProjectPatient();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                isLoading = false;
                // On failure a pending select-all is dropped and scrolling loads no more, so the
                // list keeps only what was already loaded.
                if (isChooseAll) {
                    setSelectAll();
                }
                courseTempleListView.setCanLoadmore(false);
                ToastWrapper.showText(throwable.getMessage());
                dismissXloading();
            }
        }));
    }

    /**
     * Pages through patients filtered by defindUids and the CHECK_SUCCESS status via loadData and
     * adds them to the adapter. Unlike loadProjectPatient it does not track isLoadedAll, isLoading
     * or the select-all state.
     */
    private void loadPatient() {
        addSubscription(loadData().subscribe(searchPatientResult -> {
            if (searchPatientResult!=null && searchPatientResult.getData()!=null) {
                adapter.addPatient(searchPatientResult.getData());
                page++;
                courseTempleListView.setLoadCompleted();
            }
            if (searchPatientResult.getData() == null || searchPatientResult.getData().size() < 20) {
                courseTempleListView.setCanLoadmore(false);
                adapter.setLoadCompelet();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                courseTempleListView.setCanLoadmore(false);
                ToastWrapper.showText(throwable.getMessage());
            }
        }));
    }


    /**
     * Both requests ask for 20 per page, the same size the callbacks compare against to detect the
     * last page, so the two numbers must change together.
     */
    private Observable<SearchPatientResult<SearchPatientInfo>> loadData() {
        return HttpClient.getSearchPatientService().getProjectPatientList(defindUids, "CHECK_SUCCESS", page, 20)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    private Observable<List<SearchPatientInfo>> loadProjectData() {
        return HttpClient.getPatientService().getSearchPatientList(projectId, page, 20)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    /**
     * Joins with commas and no trailing separator: [a, b, c] gives "a,b,c". A null or empty list
     * gives an empty string.
     */
    public static String getJoinedString(List<String> strings) {
        if (strings == null) {
            return "";
        }

        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            if (i<strings.size()-1) {
                result.append(strings.get(i)+",");
            } else {
                result.append(strings.get(i));
            }
        }
        return result.toString();
    }
    /**
     * Reverses getJoinedString for ids that contain no commas: "a,b,c" gives [a, b, c].
     * Arrays.asList returns a fixed-size list backed by the split array.
     */
    public static List<String> getStringList(String string) {
        return  Arrays.asList(string.split(","));
    }

    /**
     * Closes a loading dialog that is still showing before the window goes away.
     */
    @Override
    protected void onDestroy() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The id list is flattened with getJoinedString because it travels as a single string extra;
     * the result reaches the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, List<String> defindUids,String excelUid,String projectId, String excelName, int requestCode) {
        Intent intent = new Intent(activity, ChoosePatientActivity.class);
        intent.putExtra("defindUids",getJoinedString(defindUids));
        intent.putExtra("excelUid",excelUid);
        intent.putExtra("projectId",projectId);
        intent.putExtra("excelName",excelName);
        activity.startActivityForResult(intent, requestCode);
    }

    private void handleIntent() {
        this.defindUids = getIntent().getStringExtra("defindUids");
        this.excelUid = getIntent().getStringExtra("excelUid");
        this.projectId = getIntent().getStringExtra("projectId");
        this.excelName = getIntent().getStringExtra("excelName");
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissXloading(){
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }
}
