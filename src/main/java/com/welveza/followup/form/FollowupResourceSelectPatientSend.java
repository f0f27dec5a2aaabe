/*
 * Shows a project's patients page by page, lets the user tick single patients or select the whole
 * filtered set, and returns that choice to the caller as an activity result. `go` starts the
 * screen. `onCreate` reads the extras, then builds the views, loads the first page and wires the
 * listeners, in that order. `list` and `checkList` are parallel lists shared by reference with
 * `PatientAdapter`: the entry at index i of `checkList` is the tick for patient i. A filter screen
 * returns status, tags, time type and a time range. Each new filter resets paging and increments
 * `filterVersion`, so late responses for an older filter are ignored.
 */
package com.welveza.followup.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.crowd.screen.PatientScreenTagActivity;
import com.welveza.crowd.sharedPreferences.CrowdSharePreferences;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.BitmapGradientUtils;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;

public class FollowupResourceSelectPatientSend extends BaseActivity {


    /**
     * Extra keys shared with callers: the resource and operation type go in, and the ticked
     * patients' keys come back under `SELECT_PATIENT_IDS`.
     */
    public static final String OPERATION_TYPE = "OperationType";
    public static final String RESOURCE = "RESOURCE";
    public static final String SELECT_PATIENT_IDS = "SelectPatientIds";

    /**
     * Request code for the filter screen, matched in `onActivityResult`.
     */
    public static final int REQUEST_CODE_SCREEN = 101;

    public static final int REQUEST_CODE = 10088;


    private ImageView closeBtn;
    private TextView sendBtn;
    private TextView tvPatientCount;
    private TextView patientSelectBtn;
    private TextView patientScreenBtn;
    private LoadMoreRecyclerView patientRecyclerView;
    private PatientAdapter adapter;
    private XLoading xLoading;
    /**
     * Patients loaded so far, in page order; cleared only when a page-1 response arrives.
     */
    List<Patient> list = new ArrayList<>();
    /**
     * One tick per entry of `list` at the same index; the adapter and the send handler both index
     * the two lists together.
     */
    List<Boolean> checkList = new ArrayList<>();
    private String projectId;
    /**
     * Total number of matching patients reported with page 1, which can exceed how many rows are
     * loaded.
     */
    private int patientCount;
    private int pageSize = 20;
    /**
     * Next page to request: starts at 1, rises after each successful response and goes back to 1
     * on a new filter.
     */
    private int pageIndex = 1;
    /**
     * Incremented for each new filter; every request captures it and drops its response if it has
     * changed since.
     */
    private int filterVersion;
    private int[] themeColors;
    private View line;
    private FollowupResource resource;
    private FollowupResourcePreviewActivity.OperationType operationType;
    /**
     * Current filter values; they stay null until the filter screen returns, except `timeType`,
     * which starts from stored preferences.
     */
    String status;
    ArrayList<String> tags;
    String timeType;

    Long startTime;
    Long endTime;
    /**
     * True when the whole filtered set is selected, not just the loaded rows; it decides the send
     * payload and the tick given to newly loaded rows.
     */
    boolean isSelectAll;

    /**
     * Packs the resource, operation type, project id and theme colors as extras and starts the
     * screen for a result, which the caller receives under `request`.
     */
    public static void go(Activity activity, FollowupResource resource, FollowupResourcePreviewActivity.OperationType type,
                          String projectId, int[] themeColors, int request) {
        Intent intent = new Intent(activity, FollowupResourceSelectPatientSend.class);
        intent.putExtra(RESOURCE, resource);
        intent.putExtra(OPERATION_TYPE, type);
        intent.putExtra("projectId", projectId);
        intent.putExtra("themeColors", themeColors);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followup_resource_select_patient_send);
        // Extras are read before `initView`, because the button drawables and the adapter use
        // `themeColors` and `timeType`.
        themeColors = getIntent().getIntArrayExtra("themeColors");
        projectId = getIntent().getStringExtra("projectId");
        operationType = (FollowupResourcePreviewActivity.OperationType) getIntent().getSerializableExtra(OPERATION_TYPE);
        resource = getIntent().getParcelableExtra(RESOURCE);
        // Rows and the first request use the project's stored order field until a filter replaces
        // it.
        timeType = CrowdSharePreferences.getOrderField(this, projectId);
        // `initView` must run first: it creates the adapter and views that `initData`'s callback
        // updates.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        // Closing returns `RESULT_CANCELED` with no data.
        closeBtn.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        sendBtn.setOnClickListener(v -> {
            // A confirmation dialog; only the right button acts, and the left one just dismisses
            // it.
            XAlert alert = new XAlert(this).setPositiveStyle("提示", "是否确认发送，确认后会创建发送任务，任务完成后的结果" +
                    "会下发到消息中心，请注意查看", new XAlertCallback() {
                @Override
                public void onLeftButtonClick() {

                }

                @Override
                public void onRightButtonClick(String... text) {
                    // Without a network the dialog closes but the screen stays open, with no
                    // result set.
                    if(!NetworkUtils.isNetworkConnected()) {
                        ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                        return;
                    }
                    Intent intent = new Intent();
                    // When select-all is on, the filter itself is returned instead of ids, so
                    // patients whose pages were never loaded are still covered.
                    if (isSelectAll) {
                        intent.putExtra("screenStatus", status);
                        intent.putStringArrayListExtra("screenTags", tags);
                        intent.putExtra("screenTimeType", timeType);
                        intent.putExtra("screenStartTime", startTime);
                        intent.putExtra("screenEndTime", endTime);
                        intent.putExtra("type", "project_all");
                    } else {
                        // Collects the followup message key of each ticked row by index; for
                        // example, ticks [true, false, true] return the keys of patients 0 and 2.
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < checkList.size(); i++) {
                            if (checkList.get(i)) {
                                list.add(FollowupResourceSelectPatientSend.this.list.get(i).getFollowupMessageKey());
                            }
                        }
                        // With nothing ticked, it returns without a result and the screen stays
                        // open.
                        if (list.isEmpty()) {
                            return;
                        }
                        intent.putStringArrayListExtra(SELECT_PATIENT_IDS, list);
                    }

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            alert.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        patientSelectBtn.setOnClickListener(v -> {
            // With no rows loaded, the toggle does nothing.
            if (checkList.size() == 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // the short label means "select all", the longer one "cancel select all"
            isSelectAll = patientSelectBtn.getText().length() < 3;
            // Every loaded tick takes the new state; rows loaded later get the same state in
            // `initData`.
            for (int i = 0; i < checkList.size(); i++) {
                checkList.set(i, isSelectAll);
            }
            adapter.notifyDataSetChanged();
            sendBtn.setEnabled(isSelectAll);
            // The label counts `patientCount`, the whole filtered set, and caps above 999; for
            // example, 1500 shows "999+".
            sendBtn.setText(isSelectAll ? String.format("发送(%s)", patientCount > 999 ? "999+" : "" + patientCount) : "发送");
            patientSelectBtn.setText(isSelectAll ? R.string.cancel_select_all : R.string.select_all);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        patientScreenBtn.setOnClickListener(v -> {
            // The chosen filter comes back in `onActivityResult` under `REQUEST_CODE_SCREEN`.
            PatientScreenTagActivity.startForResult(this, projectId, themeColors, REQUEST_CODE_SCREEN);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initView() {
        line = findViewById(R.id.line);
        closeBtn = findViewById(R.id.close_btn);
        sendBtn = findViewById(R.id.send_btn);
        tvPatientCount = findViewById(R.id.patient_count);
        patientSelectBtn = findViewById(R.id.patient_select_btn);
        patientScreenBtn = findViewById(R.id.patient_screen_btn);
        patientRecyclerView = findViewById(R.id.patient_recycler_view);
        // The send button uses the theme gradient, and the divider line uses the same colors made
        // transparent at level 30.
        sendBtn.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, this.themeColors));
        line.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, ColorUtils.getTransparentColors(this.themeColors, 30)));
        // Runs after each row toggle: it counts the ticks, sets `selectAll` only if the list is
        // non-empty and every tick is set, and sets `b` if any tick is set.
        adapter = new PatientAdapter(list, checkList, timeType, themeColors, () -> {
            boolean selectAll = checkList.size() > 0, b = false;
            int selected = 0;
            for (int i = 0; i < checkList.size(); i++) {
                if (checkList.get(i)) {
                    selected++;
                    b = true;
                } else {
                    selectAll = false;
                }
            }
            // Select-all survives only if it was on and every loaded row is still ticked, or it
            // turns on when all rows are ticked and every matching patient is loaded. For example,
            // with 50 matching and 20 loaded, all ticked by hand, it stays false because 30
            // patients are unselected.
            isSelectAll = (isSelectAll && selectAll) || (selectAll && checkList.size() == patientCount);
            sendBtn.setEnabled(b);
            // This label counts ticked rows, while the select-all toggle shows the total count.
            sendBtn.setText(b ? String.format("发送(%s)", selected > 999 ? "999+" : "" + selected) : "发送");
            patientSelectBtn.setText(isSelectAll ? R.string.cancel_select_all : R.string.select_all);
        });

        // The last theme color tints the two text buttons; this is skipped when the array is null
        // or empty.
        if (themeColors != null && themeColors.length > 0) {
            patientSelectBtn.setTextColor(themeColors[themeColors.length - 1]);
            patientScreenBtn.setTextColor(themeColors[themeColors.length - 1]);
        }


        DividerItemDecoration line = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        line.setDrawable(getResources().getDrawable(R.drawable.fu_line_gray_margin));
        patientRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        patientRecyclerView.addItemDecoration(line);
        patientRecyclerView.setAdapter(adapter);
        // Load-more calls `initData` after a 200 ms delay, requesting the page that the previous
        // response advanced `pageIndex` to.
        patientRecyclerView.setLoadMoreListener(() -> patientRecyclerView.postDelayed(() -> initData(), 200));
    }


    /**
     * Creates one non-cancellable loading dialog and shows it only when it is hidden, so repeated
     * calls don't stack dialogs.
     */
    public void loading() {
        if (xLoading == null) {
            xLoading = XLoading.create(this).setCancellable(false);
        }
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }


    public void stopLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    private void initData() {
        if(!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }

        loading();
        // Captured so the callback can tell whether a new filter was chosen while this request was
        // pending.
        final int version = filterVersion;
        addSubscription(PatientTools.screenFollowupPatient(FollowupResourceSelectPatientSend.this,
                projectId, "project_all", status, tags, timeType, startTime, endTime, pageIndex, pageSize).subscribe(patientList -> {
            // A response requested under an earlier filter is dropped.
            if (version != filterVersion) {
                return;
            }
            stopLoading();
            // The first page replaces both lists and sets the total count, the count text and the
            // send button from the new result.
            if (pageIndex == 1) {
                list.clear();
                checkList.clear();
                patientCount = patientList.getCount();
                tvPatientCount.setText("" + patientCount);
                sendBtn.setText(isSelectAll && patientCount > 0 ? String.format("发送(%s)", patientCount > 999 ? "999+" : "" + patientCount) : "发送");
                // An empty result disables sending, and select-all with results enables it.
                // Otherwise every row check was cleared, so sending is disabled.
                if(sendBtn.isEnabled() && (patientCount == 0 || !isSelectAll)) {
                    sendBtn.setEnabled(false);
                } else if(isSelectAll && patientCount > 0) {
                    sendBtn.setEnabled(true);
                }
                // Rows bound after this use the filter's time type for their timestamp.
                adapter.setTimeType(timeType);
            }

            // New rows are appended, each ticked to match `isSelectAll`, so select-all extends to
            // pages loaded later.
            list.addAll(patientList.getList());
            for (int i = 0; i < patientList.getList().size(); i++) {
                checkList.add(isSelectAll);
            }

            // Advanced only on success, so after a failure the next load-more requests the same
            // page again.
            pageIndex++;
            adapter.notifyDataSetChanged();
            // More pages are signalled while fewer rows are loaded than the count: with 45
            // matching, 40 loaded gives true and 60 gives false.
            patientRecyclerView.notifyMoreFinish(list.size() >= patientList.getCount() ? false : true);
        }, throwable -> {
            // On failure the loading dialog closes, and the error message is shown only if it is
            // non-empty.
            stopLoading();
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                showToast(throwable.getMessage());
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the filter screen applies; a cancel keeps the current filter and
        // rows.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCREEN) {
                status = data.getStringExtra("screenStatus");
                tags = data.getStringArrayListExtra("screenTags");
                timeType = data.getStringExtra("screenTimeType");
                // The time bounds are read as serializable `Long` values, so a missing extra
                // yields null.
                startTime = (Long) data.getSerializableExtra("screenStartTime");
                endTime = (Long) data.getSerializableExtra("screenEndTime");
                // Paging is reset and the version bumped before loading, so page 1 clears the old
                // rows and responses for the old filter are ignored.
                pageIndex = 1;
                filterVersion++;
                initData();
            }
        }
    }

    /**
     * Displays the activity's `list` and changes its `checkList` in place on taps, then calls the
     * listener so the activity can update the send and select-all buttons.
     */
    public static class PatientAdapter extends RecyclerView.Adapter<PatientItemViewHolder> {

        List<Patient> list = null;
        List<Boolean> checkList = null;
        onDataChangeListener listener;
        private int[] themeColors;
        private String timeType;
        public PatientAdapter(List<Patient> list, List<Boolean> checkList, String timeType, int[] themeColors, onDataChangeListener listener) {
            this.list = list;
            this.checkList = checkList;
            this.listener = listener;
            this.themeColors = themeColors;
            this.timeType = timeType;
        }

        /**
         * Affects only rows bound after the call; `initData` calls it on page 1, before
         * `notifyDataSetChanged`.
         */
        public void setTimeType(String timeType) {
            this.timeType = timeType;
        }

        @Override
        public PatientItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_patient_list_info_item, parent, false);
            // The checkbox drawable is themed once per holder when it is created, not on each
            // bind.
            PatientItemViewHolder holder = new PatientItemViewHolder(view, timeType);
            holder.checkbox.setButtonDrawable(XSLDrawableUtils.getCheckboxDrawable(parent.getContext(), themeColors));
            return holder;
        }

        @Override
        public void onBindViewHolder(PatientItemViewHolder holder, final int position) {
            // Shows the patient and the tick stored at the same index in `checkList`.
            holder.setPatient(list.get(position), timeType);
            holder.checkbox.setChecked(checkList.get(position));
            // A tap on the row flips the stored tick and syncs the checkbox to it.
            holder.itemView.setOnClickListener(v -> {
                checkList.set(position, !checkList.get(position));
                holder.checkbox.setChecked(checkList.get(position));
                listener.onChange();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // A tap on the checkbox has already toggled it, so its current state is copied into
            // `checkList`.
            holder.checkbox.setOnClickListener(v -> {
                checkList.set(position, holder.checkbox.isChecked());
                listener.onChange();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return list == null ? 0 : list.size();
        }
    }

    /**
     * Caches one row's child views and fills them from a `Patient`.
     */
    public static class PatientItemViewHolder extends RecyclerView.ViewHolder {

        private TextView patientName;
        private TextView followupStatus;
        private TextView shareStatus;
        private TextView businessStatus;
        private TextView patientSummary;
        private TextView patientUpdateTime;
        private TextView patientOtherInfo;
        private CheckBox checkbox;
        private Context context;

        public PatientItemViewHolder(View view, String timeType) {
            super(view);
            patientName = view.findViewById(R.id.patient_name);
            followupStatus = view.findViewById(R.id.followup_status);
            shareStatus = view.findViewById(R.id.share_status);
            businessStatus = view.findViewById(R.id.business_status);
            patientSummary = view.findViewById(R.id.patient_summary);
            patientUpdateTime = view.findViewById(R.id.patient_update_time);
            patientOtherInfo = view.findViewById(R.id.patient_other_info);
            checkbox = view.findViewById(R.id.checkbox);
            context = view.getContext();
        }

        /**
         * The name falls back to a placeholder; the timestamp shows the creation time for
         * `CREATE_TIME` and the update time otherwise.
         */
        public void setPatient(Patient patient, String timeType) {
            setText(patientName, patient.getName(), context.getString(R.string.patient_name));

            patientSummary.setText(TextUtils.isEmpty(patient.getSummary()) ? "" : patient.getSummary());
            if("CREATE_TIME".equals(timeType)) {
                patientUpdateTime.setText(TimeUtil.getFormatUpdateTime(patient.getCreateTime()) + "创建");
            } else {
                patientUpdateTime.setText(TimeUtil.getFormatUpdateTime(patient.getUpdateTime()) + "更新");
            }
            patientOtherInfo.setVisibility(View.VISIBLE);
            patientOtherInfo.setText(patient.getLastContent());
            // The last-content text uses the main color only when the patient has messages and the
            // content equals one fixed marker string; otherwise it uses the t3 color.
            patientOtherInfo.setTextColor(patient.getMessageCount() > 0 && "[随访消息]".equals(patient.getLastContent()) ? context.getResources().getColor(R.color.xsl_main) : context.getResources().getColor(R.color.xsl_text_t3));
            // Any exception while building the status badge, such as an unparseable color, hides
            // the badge instead of failing the bind.
            try {
                if (patient.showStatus()) {
                    businessStatus.setVisibility(View.VISIBLE);
                    // For a color of #FF8800 the text is opaque, and the background below becomes
                    // 0x21FF8800: the same RGB with alpha 0x21.
                    businessStatus.setTextColor(Color.parseColor(patient.getColor()));
                    businessStatus.setText(patient.getStatusStr());
                    // status color with a light alpha as the badge background
                    businessStatus.setBackground(BitmapGradientUtils.getXSLDrawable(0x21000000 + ( Color.parseColor(patient.getColor()) & 0x00FFFFFF ) , 50));
                } else {
                    businessStatus.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                businessStatus.setVisibility(View.GONE);
            }
            shareStatus.setVisibility(patient.isShared() ? View.VISIBLE : View.GONE);
            followupStatus.setVisibility(patient.isFollowUp() ? View.VISIBLE : View.GONE);
            // The name's top margin is reset to 13 dp on every bind, with the dp value converted
            // to pixels.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) patientName.getLayoutParams();
            params.setMargins(params.leftMargin, ScreenUtil.dip2px(context, 13), params.rightMargin, params.bottomMargin);
            patientName.setLayoutParams(params);
        }

        public TextView getPatientName() {
            return patientName;
        }

        public CheckBox getCheckbox() {
            return checkbox;
        }


        /**
         * A blank value shows `defaultText` in a faint color; otherwise the value is shown in the
         * primary text color.
         */
        private void setText(TextView textView, String text, String defaultText) {
            if (StringUtils.isBlank(text)) {
                textView.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_10));
                textView.setText(defaultText);
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.xsl_text_t1));
                textView.setText(text);
            }
        }
    }

    /**
     * Callback from the adapter to the activity after each tick change.
     */
    public interface onDataChangeListener {
        void onChange();
    }

}
