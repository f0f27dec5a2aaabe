/*
 * Android screen that lists the tasks of one project workflow phase. Each resume or
 * pull-to-refresh shows a loading animation, fetches the phase over HTTP through an Rx chain,
 * stores it in workflowPhase and rebuilds the shared tasksBeanList that the adapter and view
 * holders read. A header toggle filters that list between all tasks and unfinished ones only. An
 * optional add button posts a new task built from the first task's key and reloads on success.
 * Launch it through start so that both the project id and the phase id extras are present.
 */
package com.seltetro.patient.workflow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.ProjectWorkflowPhase;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Hosts the task list, its adapter and its view holder, all of which share tasksBeanList and
 * workflowPhase.
 */
public class WorkflowTasksActivity extends BaseActivity {
    /**
     * Extra keys written by start and read back by handelIntent, so the two methods must use the
     * same constants.
     */
    private static final String KEY_PROJECT_ID = "KEY_PROJECT_ID";
    private static final String key_phaseId = "key_phaseId";

    private ImageView back;
    private TextView title;
    private TextView right;

    private LinearLayout headerLayout;
    private TextView progress;
    private TextView sort;

    private LinearLayout loadingLayout;
    private LottieAnimationView loadingView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycler;
    private Button addTask;
    private XLoading xLoading;
    private TaskAdapter adapter;

    private String projectId;
    private int phaseId;
    /**
     * Null until the first successful refresh, and replaced only in refresh's success handler.
     */
    private ProjectWorkflowPhase workflowPhase;
    /**
     * When true, sortData copies every task; when false, it copies only tasks that are not
     * completed.
     */
    private boolean isDisplayAll = true;
    /**
     * The adapter's backing list: sortData clears and refills this same instance, so the adapter
     * never needs a new list reference.
     */
    private List<ProjectWorkflowPhase.TasksBean> tasksBeanList = new ArrayList<>();


    public static void start(Context context, int phaseId, String projectId) {
        Intent intent = new Intent(context, WorkflowTasksActivity.class);
        intent.putExtra(KEY_PROJECT_ID, projectId);
        intent.putExtra(key_phaseId, phaseId);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_tasks);
        // Extras must be read before any refresh uses projectId and phaseId, and views must be
        // found before initListener attaches click handlers to them.
        handelIntent();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that, after the user returns from a task's action
        // screen, its completed or locked state is current.
        startLottieAnimation();
        refresh();
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());
        right.setOnClickListener(v -> showIntroDialog(workflowPhase.getIntro()));
        refreshLayout.setOnRefreshListener(() -> refresh());

        preventRepeatedClick(addTask, v -> addTask());

        sort.setOnClickListener(v -> {
            // The label names the mode that the next tap selects: if it reads "undone", the tap
            // filters to unfinished tasks and the label changes to "display all", and the next tap
            // reverses this.
            if (getResources().getString(R.string.undone).equals(sort.getText())) {
                sort.setText(getResources().getString(R.string.display_all));
                isDisplayAll = false;
            } else {
                sort.setText(getResources().getString(R.string.undone));
                isDisplayAll = true;
            }
            sortData();
        });
    }

    private void initData() {
        right.setVisibility(workflowPhase.getIntro() == null ? View.INVISIBLE : View.VISIBLE);
        title.setText(workflowPhase.getTitle());
        addTask.setVisibility(workflowPhase.isAddTaskManually() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        right.setVisibility(workflowPhase.getIntro() != null ? View.VISIBLE : View.INVISIBLE);

        title.setText(workflowPhase.getTitle());

        // The header appears only for more than seven tasks: eight tasks show it, seven hide it.
        // The progress line fills completed and total into the format string. When progress is
        // null, the progress view keeps its earlier visibility.
        if (workflowPhase.getTasks() != null && workflowPhase.getTasks().size() > 7) {
            headerLayout.setVisibility(View.VISIBLE);
            if (workflowPhase.getProgress() != null) {
                progress.setVisibility(View.VISIBLE);
                progress.setText(String.format(getString(R.string.progress_text), workflowPhase.getProgress().getCompleted(), workflowPhase.getProgress().getTotal()));
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        // Reapplies the current filter to the freshly loaded tasks, so a filter chosen before a
        // reload stays in effect.
        sortData();

    }

    private void showIntroDialog(String intro) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.workflow_intro_dialog, null);
        TextView textView = view.findViewById(com.obleren.R.id.text);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(intro);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        //定义dialog的位置
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The width attribute is applied only after show, and the window background is cleared so
        // that only the inflated layout is drawn.
        alertDialog.show();
        window.setBackgroundDrawable(null);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(params);
    }

    /**
     * Both outcomes end the loading dialog, the animation and the pull spinner. On error,
     * workflowPhase and the list keep their previous contents.
     */
    private void refresh() {
        addSubscription(loadData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(workflowPhase -> {
                    dismissLoading();
                    stopLottieAnimation();
                    this.workflowPhase = workflowPhase;
                    refreshLayout.setRefreshing(false);
                    initData();
                }, throwable -> {
                    dismissLoading();
                    stopLottieAnimation();
                    refreshLayout.setRefreshing(false);
                    throwable.printStackTrace();
                }));
    }

    private Observable<ProjectWorkflowPhase> loadData() {
        // throttleFirst passes the first emission and drops any others within the next second. The
        // result is then lifted through HttpResponseListOperator and given schedulers by
        // RxUtils.applySchedulers.
        return HttpClient.getUFlowService().getWorkflowPhaseList(projectId, phaseId).throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>()).compose(RxUtils.applySchedulers());
    }


    /**
     * Example: tasks [done, open, open] with isDisplayAll false give two rows. With isDisplayAll
     * true they give all three.
     */
    private void sortData() {
        tasksBeanList.clear();
        if (isDisplayAll) {
            tasksBeanList.addAll(workflowPhase.getTasks());
            adapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < workflowPhase.getTasks().size(); i++) {
            if (!workflowPhase.getTasks().get(i).isCompleted()) {
                tasksBeanList.add(workflowPhase.getTasks().get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The animation and the refreshable list swap visibility, so only one of them shows at a time.
     */
    private void startLottieAnimation() {
        refreshLayout.setVisibility(View.GONE);
        loadingView.playAnimation();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void stopLottieAnimation() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView.cancelAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Binds positions directly to the outer activity's tasksBeanList.
     */
    @SuppressLint("NotifyDataSetChanged")
    public class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {
        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_phase_task, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
            holder.setData(tasksBeanList.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns zero for a null or empty list, otherwise the list size.
            return tasksBeanList != null && tasksBeanList.size() != 0 ? tasksBeanList.size() : 0;
        }
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView text;
        private TextView completed;
        private LinearLayout additionalLayout;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(com.obleren.R.id.title);
            text = itemView.findViewById(com.obleren.R.id.text);
            completed = itemView.findViewById(R.id.completed);
            additionalLayout = itemView.findViewById(R.id.ll_additional);
        }

        /**
         * Shows a lock icon on the left and the task's enableComment text in a muted color.
         * Passing null for the right drawable clears any check icon left by a recycled row.
         */
        private void setLock(ProjectWorkflowPhase.TasksBean tasksBean) {
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.icon_lock);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            completed.setCompoundDrawables(drawable, null, null, null);
            completed.setText(tasksBean.getEnableComment());
            completed.setTextColor(itemView.getResources().getColor(com.obleren.R.color.xsl_text_t3));

        }

        /**
         * Places the check icon on the right and clears the left one. Completed tasks get green
         * "done" text; others get faded "not done" text.
         */
        private void setCompleted(boolean isCompleted) {
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.right);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            completed.setCompoundDrawables(null, null, drawable, null);
            completed.setTextColor(getResources().getColor(isCompleted ? com.obleren.R.color.xsl_sub_green : com.obleren.R.color.xsl_black_alpha_30));
            completed.setText(isCompleted ? "已完成" : "未完成");
        }

        @SuppressLint("ResourceAsColor")
        public void setData(ProjectWorkflowPhase.TasksBean tasksBean) {
            title.setText(tasksBean.getTitle());
            title.setTextColor(getResources().getColor(tasksBean.isEnable() ? com.obleren.R.color.xsl_black_alpha_80 : com.obleren.R.color.xsl_black_alpha_30));
            // The additional row is hidden when the text is empty. When it is shown, both its text
            // and its color are set.
            additionalLayout.setVisibility(TextUtils.isEmpty(tasksBean.getAdditional()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(tasksBean.getAdditional())) {
                text.setText(tasksBean.getAdditional());
                text.setTextColor(getResources().getColor(com.obleren.R.color.xsl_black_alpha_30));
            }
            // Holders are recycled, so each branch resets the status row and the click listener;
            // locked rows drop any listener left from a previous binding.
            if (tasksBean.isEnable()) {
                setCompleted(tasksBean.isCompleted());
                itemView.setOnClickListener(v -> {
                    // Action URIs that are null or shorter than four characters after trimming are
                    // ignored; for example, " ab " does nothing on tap.
                    if (tasksBean.getActionUri() == null || tasksBean.getActionUri().trim().length() < 4) {
                        return;
                    }

                    // Any exception thrown while dispatching the URI is printed rather than
                    // allowed to end the tap handler.
                    try {
                        SchemeUtils.dispatch(v.getContext(), Uri.parse(tasksBean.getActionUri()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            } else {
                setLock(tasksBean);
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Dismisses the loading dialog only when it is showing, so refresh can call this whether or
     * not addTask opened it.
     */
    private void dismissLoading() {
        if (xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    private void addTask() {
        // Needs a loaded phase with at least one task, because the request takes its key from the
        // first task.
        if (workflowPhase == null || workflowPhase.getTasks() == null || workflowPhase.getTasks().isEmpty()) {
            return;
        }
        xLoading.show();
        // On success, refresh reloads the list and its handlers dismiss the loading dialog. On
        // failure, the dialog is dismissed here, and the error message is toasted when it is not
        // empty.
        addSubscription(HttpClient.getUFlowService().addTask(phaseId, workflowPhase.getTasks().get(0).getKey()).throttleFirst(1, TimeUnit.SECONDS).lift(new HttpResponseListOperator<Integer>()).compose(RxUtils.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(ints -> refresh(), throwable -> {
                    dismissLoading();
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        showToast(throwable.getMessage());
                    }
                }));
    }

    /**
     * The adapter is attached here, before any data arrives. It shows zero rows until sortData
     * fills tasksBeanList.
     */
    private void initView() {
        xLoading = XLoading.create(this);
        back = findViewById(com.obleren.R.id.back);
        title = findViewById(com.obleren.R.id.title);
        right = findViewById(com.obleren.R.id.right);
        headerLayout = findViewById(com.welveza.followup.R.id.header);
        progress = findViewById(R.id.progress);
        sort = findViewById(R.id.sort);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingView = findViewById(com.welveza.followup.R.id.loading_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
        recycler = findViewById(R.id.recycler);
        addTask = findViewById(R.id.btn_add);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.line_gray_margin));
        recycler.addItemDecoration(dividerItemDecoration);
        adapter = new TaskAdapter();
        recycler.setAdapter(adapter);
    }

    private void handelIntent() {
        // A missing phase extra yields phaseId 0, and a missing project extra yields a null
        // projectId.
        phaseId = getIntent().getIntExtra(key_phaseId, 0);
        projectId = getIntent().getStringExtra(KEY_PROJECT_ID);
    }

}
