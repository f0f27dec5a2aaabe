package com.seltetro.patient.workflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.ProjectWorkflowTodu;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class WorkflowTodosActivity extends BaseActivity {

    /**
     * When the "type" extra equals this value, loadData asks for the project's review list and
     * does not send phaseId or taskId.
     */
    public static final String TODO_TYPE_REVIEW = "review";

    private ImageView back;
    private TextView title;
    private TextView right;
    private TextView progress;
    private TextView sort;
    private EditText editText;
    private LottieAnimationView loadingView;
    private LinearLayout loadingLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycler;
    private View emptyView;


    private String projectId;
    private int phaseId;
    private int taskId;
    private String type;
    /**
     * Latest text of the edit field, kept by the text watcher. It stays null until the watcher
     * first fires, and initData uses that to decide whether to fill in the default value.
     */
    private String additional;
    private WorkflowToduAdapter adapter;
    private ProjectWorkflowTodu workflowTodu;

    /**
     * The adapter holds this same instance. sortData clears and refills it in place, so assigning
     * a new list here would leave the adapter showing the old one.
     */
    private List<TudoDataEntry> todosBeanList = new ArrayList<>();
    /**
     * True lists every to-do; false lists only those whose status has int value 0. The sort label
     * flips it.
     */
    private boolean isDisplayAll = true;
    private LinearLayout headerLayout;

    /**
     * These extra keys must match the ones handelIntent reads back.
     */
    public static void start(Context context, String projectId, int phaseId, int taskId, String type) {
        Intent intent = new Intent(context, WorkflowTodosActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_phaseId", phaseId);
        intent.putExtra("key_taskId", taskId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Missing or empty ids become 0. For example, "?projectId=p1&taskId=5" gives phaseId 0 and
     * taskId 5. A non-numeric id makes Integer.parseInt throw NumberFormatException.
     */
    public static void start(Context context, Uri data) {
        String projectId = data.getQueryParameter("projectId");
        String phaseId = data.getQueryParameter("phaseId");
        String taskId = data.getQueryParameter("taskId");
        String type = data.getQueryParameter("type");
        start(context,
                projectId,
                TextUtils.isEmpty(phaseId) ? 0 : Integer.parseInt(phaseId),
                TextUtils.isEmpty(taskId) ? 0 : Integer.parseInt(taskId),
                type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_todos);

        // handelIntent must set the ids before any load, and initView must create the views and
        // adapter before initListener attaches listeners to them.
        handelIntent();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is fetched again after coming back from
        // elsewhere, with the loading overlay shown until the request ends.
        startLottieAnimation();
        refresh();
    }

    @Override
    public void onBackPressed() {
        String temp = additional;
        // Closes at once when nothing was typed, no data is loaded, there is no submit value, or
        // the text equals the first submit value's default. Only otherwise is the change sent.
        // With default "abc" and typed "abcd", a request is made.
        if (temp == null || workflowTodu == null
                || workflowTodu.getSubmitValues() == null
                || workflowTodu.getSubmitValues().size() <= 0
                || temp.equals(workflowTodu.getSubmitValues().get(0).getDefaultValue())) {
            super.onBackPressed();
            return;
        }
        XLoading.create(this).show();
        // The screen closes after the request whether it succeeds or fails. A failure's message is
        // shown.
        addSubscription(modifyTask()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult -> super.onBackPressed(), throwable -> {
                    throwable.printStackTrace();
                    XToast.makeText(this, throwable.getMessage()).show();
                    super.onBackPressed();
                }));
    }

    private void initListener() {
        // Goes through onBackPressed so the toolbar back button gets the same save-before-close
        // behaviour.
        back.setOnClickListener(view -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The intro button is only made visible by initData when the intro text is non-empty.
        right.setOnClickListener(view -> {
            if (workflowTodu != null) {
                showIntroDialog(workflowTodu.getIntro());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Pull-to-refresh reloads without showing the Lottie overlay.
        refreshLayout.setOnRefreshListener(() -> refresh());

        sort.setOnClickListener(view -> {
            // The label names the mode the tap switches to. While it reads "undone", a tap filters
            // to undone items and the label becomes "display all", and the reverse.
            if (getResources().getString(R.string.undone).equals(sort.getText())) {
                sort.setText(getResources().getString(R.string.display_all));
                isDisplayAll = false;
            } else {
                sort.setText(getResources().getString(R.string.undone));
                isDisplayAll = true;
            }
            sortData();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when initData calls setText with the default, so additional then
                // equals the default and a later back press sends nothing.
                additional = editText.getText().toString();
            }
        });

    }

    /**
     * Shows the intro as scrollable text in a dialog pinned to the bottom of the screen.
     */
    private void showIntroDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = View.inflate(this, R.layout.workflow_intro_dialog, null);
        TextView textView = contentView.findViewById(com.obleren.R.id.text);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(content);
        builder.setView(contentView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        alertDialog.show();
        // Background and width are changed after show(), and setAttributes pushes the edited
        // params back to the dialog window so it spans the full width.
        alertDialog.getWindow().setBackgroundDrawable(null);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(params);
    }

    private void initData() {
        // With no data, only the empty view is shown and the list keeps whatever it held before.
        if (workflowTodu == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        right.setVisibility(TextUtils.isEmpty(workflowTodu.getIntro()) ? View.INVISIBLE : View.VISIBLE);
        title.setText(workflowTodu.getTitle());

        emptyView.setVisibility(workflowTodu.getTodos() == null || workflowTodu.getTodos().size() == 0 ? View.VISIBLE : View.GONE);

        // The header appears when there is progress or a submit value. A submit value wins: the
        // edit field is shown and the progress text hidden.
        if (workflowTodu.getProgress() != null
                || (workflowTodu.getSubmitValues() != null && workflowTodu.getSubmitValues().size() > 0)) {
            headerLayout.setVisibility(View.VISIBLE);
            if (workflowTodu.getSubmitValues() != null && workflowTodu.getSubmitValues().size() > 0) {
                ProjectWorkflowTodu.SubmitValuesBean submitValuesBean = workflowTodu.getSubmitValues().get(0);
                editText.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // Without a default, the placeholder becomes the hint. With one, it is written in
                // only while additional is null, so a refresh does not overwrite what the user
                // typed.
                if (submitValuesBean.getDefaultValue() == null) {
                    editText.setHint(submitValuesBean.getPlaceholder());
                } else if (additional == null) {
                    editText.setText(submitValuesBean.getDefaultValue());
                }
            } else {
                editText.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                progress.setText(String.format(getString(R.string.progress_text), workflowTodu.getProgress().getCompleted(), workflowTodu.getProgress().getTotal()));
            }
        }

        // Sort and progress are only shown with more than 7 to-dos, and this overrides the
        // progress set just above. With 5 to-dos and progress but no submit value, progress, edit
        // field and sort all end up gone, so the header is hidden below.
        if (workflowTodu.getTodos() != null && workflowTodu.getTodos().size() > 7) {
            headerLayout.setVisibility(View.VISIBLE);
            sort.setVisibility(View.VISIBLE);
            progress.setVisibility(workflowTodu.getProgress() != null
                    && (workflowTodu.getSubmitValues() == null || workflowTodu.getSubmitValues().size() <= 0)
                    ? View.VISIBLE : View.GONE);
        } else {
            sort.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
        //都不显示就隐藏头部
        if (editText.getVisibility() == View.GONE && progress.getVisibility() == View.GONE && sort.getVisibility() == View.GONE) {
            headerLayout.setVisibility(View.GONE);
        }

        sortData();

    }

    /**
     * Rebuilds the shared list with a type 0 entry per to-do that passes the filter, then one type
     * 1 entry for the correlation at the end, and tells the adapter everything changed.
     */
    private void sortData() {
        todosBeanList.clear();

        if (workflowTodu.getTodos() != null) {
            if (isDisplayAll) {
                for (int i = 0; i < workflowTodu.getTodos().size(); i++) {
                    todosBeanList.add(new TudoDataEntry().setType(0).setData(workflowTodu.getTodos().get(i)));
                }
            } else {
                for (int i = 0; i < workflowTodu.getTodos().size(); i++) {
                    // Items with a null status are left out of the undone view.
                    if (workflowTodu.getTodos().get(i).getStatus() != null && workflowTodu.getTodos().get(i).getStatus().getIntValue() == 0) {
                        todosBeanList.add(new TudoDataEntry().setType(0).setData(workflowTodu.getTodos().get(i)));
                    }
                }
            }
        }
        if (workflowTodu.getCorrelation() != null) {
            todosBeanList.add(new TudoDataEntry().setType(1).setData(workflowTodu.getCorrelation()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the empty view so it does not show through while loading.
     */
    private void startLottieAnimation() {
        loadingView.playAnimation();
        loadingLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void stopLottieAnimation() {
        loadingView.cancelAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    private void refresh() {
        // Both outcomes stop the overlay and the swipe spinner. On failure the empty view and the
        // error message are shown, and workflowTodu keeps its previous value.
        addSubscription(loadData().observeOn(AndroidSchedulers.mainThread()).subscribe(workflowTodu -> {
                    stopLottieAnimation();
                    this.workflowTodu = workflowTodu;
                    refreshLayout.setRefreshing(false);
                    initData();
                },
                throwable -> {
                    stopLottieAnimation();
                    refreshLayout.setRefreshing(false);
                    emptyView.setVisibility(View.VISIBLE);
                    XToast.makeText(this, throwable.getMessage()).show();
                    throwable.printStackTrace();
                }));
    }

    /**
     * throttleFirst passes at most the first emission in each one-second window.
     * HttpResponseListOperator turns the service response into the ProjectWorkflowTodu the
     * subscriber receives.
     */
    private Observable<ProjectWorkflowTodu> loadData() {
        if (TODO_TYPE_REVIEW.equals(type)) {
            return HttpClient.getUFlowService()
                    .getReviewTodoList(projectId)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .lift(new HttpResponseListOperator<>())
                    .compose(RxUtils.applySchedulers());
        } else {
            return HttpClient.getUFlowService()
                    .getWorkflowTodoList(projectId, phaseId, taskId)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .lift(new HttpResponseListOperator<>())
                    .compose(RxUtils.applySchedulers());
        }
    }

    /**
     * Sends a one-entry map keyed by the first submit value's field name, holding the trimmed
     * text; a field "remark" with text " ok " sends {"remark": "ok"}. It is only called after
     * onBackPressed has checked that a submit value exists and additional is non-null.
     */
    private Observable<HttpResult> modifyTask() {
        Map<String, String> changes = new HashMap<>();
        changes.put(workflowTodu.getSubmitValues().get(0).getFieldName(), additional.trim());
        return HttpClient.getUFlowService()
                .modifyTask(projectId, phaseId, taskId, changes)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    private void initView() {
        back = findViewById(com.obleren.R.id.back);
        emptyView = findViewById(com.obleren.R.id.tv_empty_t1);

        progress = findViewById(R.id.progress);
        sort = findViewById(R.id.sort);
        editText = findViewById(com.drarorel.dossier.plus.R.id.edit_text);

        title = findViewById(com.obleren.R.id.title);
        right = findViewById(com.obleren.R.id.right);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingView = findViewById(com.welveza.followup.R.id.loading_view);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));


        recycler = findViewById(R.id.recycler);
        headerLayout = findViewById(com.welveza.followup.R.id.header);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list instance that sortData later refills.
        adapter = new WorkflowToduAdapter(todosBeanList);
        recycler.setAdapter(adapter);
    }

    /**
     * Absent ids default to 0; projectId and type stay null when absent.
     */
    private void handelIntent() {
        phaseId = getIntent().getIntExtra("key_phaseId", 0);
        taskId = getIntent().getIntExtra("key_taskId", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        type = getIntent().getStringExtra("type");
    }
}
