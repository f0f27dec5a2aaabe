/*
 * Lets the user pick patient filters: a date range with its time type, one patient status and any
 * number of tags. It then passes them to the presenter for checking. Status and tag chips arrive
 * through setTagsInfo, and section visibility arrives through setConfigInfo. Each chip keeps its
 * selection in its view tag as "select" or "unSelect", and beforeScreen maps chip positions back
 * to the statusLists and tagLists entries that were added alongside them. Once checked,
 * checkSuccess either returns the filter as an activity result (when opened through
 * startForResult) or opens PatientScreenActivity with it.
 */
package com.welveza.crowd.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welveza.baseService.model.config.SearchConfig;
import com.welveza.baseService.model.patient.ScreenTagsInfo;
import com.welveza.crowd.R;
import com.welveza.crowd.base.BaseActivity;
import com.welveza.crowd.sharedPreferences.CrowdSharePreferences;
import com.welveza.crowd.track.Track;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.customview.FlowLayout;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.datepicker.CustomDatePicker;
import com.obleren.xDesign.datepicker.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PatientScreenTagActivity extends BaseActivity implements ScreenTagContract.Viewer {


    private TopBarView titleBar;
    private TextView tvTimeSelect;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private View timeLine;
    private View statusLine;
    private FlowLayout mStatusTags;
    private View tagLine;
    private FlowLayout mScreenTags;
    private TextView toScreen;
    private ScreenTagPresenter mPresenter;
    /**
     * Null means no lower or upper bound. The date pickers set these values and the clear icon
     * resets both to null.
     */
    private Long startTime;
    private Long endTime;
    private CustomDatePicker startDatePickerDialog;
    private CustomDatePicker endDatePickerDialog;
    /**
     * These lists run parallel by index to the children of mStatusTags and mScreenTags, because
     * setTagsInfo appends to each list and adds each chip in the same loop.
     */
    private List<ScreenTagsInfo.Tag> statusLists = new ArrayList<>();
    private List<ScreenTagsInfo.Tag> tagLists = new ArrayList<>();
    private BottomDialog selectDialog;
    private String projectId;
    private View imgClearTime;
    /**
     * Holds "CREATE_TIME" or "UPDATE_TIME". initView replaces this default with the stored order
     * field.
     */
    private String timeType = "UPDATE_TIME";
    private static final String DATA_ANALYZER_PAGE = "筛选患者详情页";
    /**
     * Decides whether checkSuccess returns the filter to the caller or navigates on to
     * PatientScreenActivity.
     */
    private boolean isForResult;
    private View llScreenTime;
    private View llScreenStatus;
    private View llScreenTags;
    /**
     * Set by setConfigInfo. checkSuccess reads its search-tab flags, so it must be set before a
     * search succeeds.
     */
    private SearchConfig config;
    private int[] themeColors;

    /**
     * Sends no isForResult extra, so onCreate reads false and a successful search opens
     * PatientScreenActivity.
     */
    public static void start(Context context, String folderID, int[] themeColors) {
        Intent intent = new Intent(context, PatientScreenTagActivity.class);
        intent.putExtra("folderID", folderID);
        intent.putExtra("themeColors", themeColors);
        context.startActivity(intent);
    }

    /**
     * @param folderID    projectID
     * @param themeColors theme
     * @param requestCode requestCode
     */
    public static void startForResult(Activity activity, String folderID, int[] themeColors, int requestCode) {
        Intent intent = new Intent(activity, PatientScreenTagActivity.class);
        intent.putExtra("folderID", folderID);
        intent.putExtra("themeColors", themeColors);
        intent.putExtra("isForResult", true);
        // With isForResult set, checkSuccess delivers the filter through setResult and finishes
        // instead of navigating.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crowd_activity_patient_screen_tag);
        isForResult = getIntent().getBooleanExtra("isForResult", false);
        projectId = getIntent().getStringExtra("folderID");
        themeColors = getIntent().getIntArrayExtra("themeColors");
        // bindView must run first because every later step uses the view fields it assigns.
        bindView();
        initTopBar();
        initView();
        initData();
    }

    private void bindView() {
        titleBar = findViewById(R.id.tar_toolbar);
        tvTimeSelect = findViewById(R.id.tv_time_select);
        imgClearTime = findViewById(R.id.img_clear_time);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        timeLine = findViewById(R.id.patient_time_line);
        statusLine = findViewById(R.id.patient_status_line);
        mStatusTags = findViewById(R.id.fly_status_tags);
        tagLine = findViewById(R.id.patient_tag_line);
        mScreenTags = findViewById(R.id.fly_screen_tags);
        toScreen = findViewById(R.id.tv_screen);
        llScreenTime = findViewById(R.id.ll_screen_time);
        llScreenStatus = findViewById(R.id.ll_screen_status);
        llScreenTags = findViewById(R.id.ll_screen_tags);
    }

    private void initTopBar() {
        titleBar.setTitle(R.string.crowd_screen_patient);
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                // The tracked label tells whether the user goes back to the home page or to a
                // project detail page, depending on whether projectId is empty.
                finish();
                Track.trackClick(DATA_ANALYZER_PAGE,
                        TextUtils.isEmpty(projectId) ? "返回首页" : "返回项目详情页",
                        getSource());
            }

            @Override
            public void rightClick() {
            }
        });
    }


    private void initView() {
        // Without a project the global stored order field is used; with one, the per-project value
        // is used.
        timeType = TextUtils.isEmpty(projectId) ? CrowdSharePreferences
                .getOrderField(this) : CrowdSharePreferences.getOrderField(this, projectId);
        // Only "CREATE_TIME" shows the creation-time label. Any other value shows the update-time
        // label.
        tvTimeSelect.setText("CREATE_TIME".equals(timeType) ? "创建时间" : "更新时间");
        preventRepeatedClick(toScreen, v -> {
            beforeScreen();
            Track.trackClick(DATA_ANALYZER_PAGE, "点击筛选按钮", getSource());
        });
        preventRepeatedClick(tvTimeSelect, v -> {
            showTimeSelect();
            Track.trackClick(DATA_ANALYZER_PAGE,
                    "筛选时间类型",
                    getSource());
        });
        preventRepeatedClick(imgClearTime, v -> {
            // Clearing restores the placeholder texts and faded semi-transparent black colour.
            // Both placeholders contain "时间", which the pickers test to decide where to open.
            startTime = null;
            endTime = null;
            tvStartTime.setTextColor(0x4C000000);
            tvEndTime.setTextColor(0x4C000000);
            tvStartTime.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
            tvEndTime.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
            tvStartTime.setText("开始时间");
            tvEndTime.setText("结束时间");
            imgClearTime.setVisibility(View.GONE);
        });
        //弹出时间选择框
        preventRepeatedClick(tvStartTime, v -> {
            showStartDatePicker();
        });

        preventRepeatedClick(tvEndTime, v -> {
            showEndDatePicker();
        });
    }

    private void showStartDatePicker() {
        // Each picker is built once and reused. The theme colour is applied only when it is
        // created.
        if (startDatePickerDialog == null) {
            startDatePickerDialog = CustomDatePicker.getDatePickBeforeToday(PatientScreenTagActivity.this,
                    start -> {
                        String startStr = DateFormatUtils.long2Str(start, false);
                        tvStartTime.setText(startStr);
                        // Going through the formatted string makes startTime match the date shown
                        // in the label, not the raw picker value.
                        startTime = DateFormatUtils.str2Long(startStr, false);
                        tvStartTime.setTextColor(0xCC000000);
                        tvStartTime.setBackgroundResource(R.drawable.xsl_tag_bg_black);
                        if (imgClearTime.getVisibility() != View.VISIBLE) {
                            imgClearTime.setVisibility(View.VISIBLE);
                        }
                        Track.trackClickType("筛选日期弹窗页",
                                "确定筛选日期",
                                "选择开始日期",
                                getSource(),
                                startStr);
                    });
            if (themeColors != null) {
                startDatePickerDialog.setThemeColor(themeColors);
            }
        }
        String startStr = tvStartTime.getText().toString();
        // The label is empty or still a placeholder, so the picker opens on the current time.
        // Otherwise it opens on the date already chosen.
        if (TextUtils.isEmpty(startStr) || startStr.contains("时间")) {
            startDatePickerDialog.show(System.currentTimeMillis());
        } else {
            startDatePickerDialog.show(startStr);
        }
    }

    private void showEndDatePicker() {
        if (endDatePickerDialog == null) {
            endDatePickerDialog = CustomDatePicker.getDatePickBeforeToday(
                    PatientScreenTagActivity.this,
                    end -> {
                        String endStr = DateFormatUtils.long2Str(end, false);
                        tvEndTime.setText(endStr);
                        // 结束时间是23:59:59
                        endTime = DateFormatUtils
                                .str2Long(endStr, false) + 24 * 60 * 60 * 1000L - 1L;
                        tvEndTime.setTextColor(0xCC000000);
                        tvEndTime.setBackgroundResource(R.drawable.xsl_tag_bg_black);
                        if (imgClearTime.getVisibility() != View.VISIBLE) {
                            imgClearTime.setVisibility(View.VISIBLE);
                        }
                        Track.trackClickType("筛选日期弹窗页",
                                "确定筛选日期",
                                "选择结束日期",
                                getSource(),
                                endStr);
                    });
            if (themeColors != null) {
                endDatePickerDialog.setThemeColor(themeColors);
            }
        }
        String endStr = tvEndTime.getText().toString();
        // Same placeholder test as for the start picker.
        if (TextUtils.isEmpty(endStr) || endStr.contains("时间")) {
            endDatePickerDialog.show(System.currentTimeMillis());
        } else {
            endDatePickerDialog.show(endStr);
        }
    }

    private void showTimeSelect() {
        // The dialog is created once. Position 0 maps to creation time and position 1 to update
        // time, matching the order of the source list.
        if (selectDialog == null) {
            List<String> source = new ArrayList<>();
            source.add("创建时间");
            source.add("更新时间");
            selectDialog = new BottomDialog(this).setDataSource(source)
                    .setClick(position -> {
                        if (position == 0) {
                            tvTimeSelect.setText("创建时间");
                            timeType = "CREATE_TIME";
                            Track.trackClickType("筛选时间弹窗页",
                                    "选择时间类型",
                                    "创建时间",
                                    getSource());
                        } else if (1 == position) {
                            tvTimeSelect.setText("更新时间");
                            timeType = "UPDATE_TIME";
                            Track.trackClickType("筛选时间弹窗页",
                                    "选择时间类型",
                                    "更新时间",
                                    getSource());
                        }
                    }).IsaddCancelItem(true)
                    .setClick(() -> Track.trackClickType("筛选时间弹窗页",
                            "选择时间类型",
                            "取消",
                            getSource()));
        }
        selectDialog.show();
    }

    private void initData() {
        // Without theme colours, the dividers and screen button keep their layout defaults.
        if (themeColors != null) {
            timeLine.setBackground(
                    XSLDrawableUtils.getXSLGradientDrawable(
                            ColorUtils.getTransparentColors(themeColors, 30),
                            8));
            statusLine.setBackground(
                    XSLDrawableUtils.getXSLGradientDrawable(
                            ColorUtils.getTransparentColors(themeColors, 30),
                            8));
            tagLine.setBackground(
                    XSLDrawableUtils.getXSLGradientDrawable(
                            ColorUtils.getTransparentColors(themeColors, 30),
                            8));
            toScreen.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColors));
        }
        // The project id must be set before start, since the presenter is created without it.
        mPresenter = new ScreenTagPresenter(this);
        mPresenter.setProjectId(projectId);
        mPresenter.start();
    }


    private TextView getTagTextViewWithStyle(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
        view.setTextAppearance(this, R.style.XSL_Tag_Patient);
        view.setPadding(ScreenUtil.dip2px(this, 10),
                ScreenUtil.dip2px(this, 4),
                ScreenUtil.dip2px(this, 10),
                ScreenUtil.dip2px(this, 4));
        // Every chip starts unselected. The string tag is the only selection state that
        // beforeScreen reads.
        view.setTag("unSelect");
        return view;
    }

    /**
     * Passing true gives the filled white-text style and the "select" tag. Passing false restores
     * the default style and the "unSelect" tag.
     */
    private void toggleTagState(TextView tagTextView, boolean over) {
        if (over) {
            tagTextView.setTextColor(getResources().getColor(R.color.xsl_bg_white));
            tagTextView.setBackgroundResource(R.drawable.xsl_patient_tag_bg_added);
            tagTextView.setTag("select");
        } else {
            tagTextView.setTextColor(getResources().getColor(R.color.xsl_text_t1));
            tagTextView.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
            tagTextView.setTag("unSelect");
        }
    }

    @Override
    public void setTagsInfo(ScreenTagsInfo screenTagsInfo) {
        // Each call appends chips and list entries, so calling it twice would duplicate the chips
        // while keeping the indices aligned.
        if (screenTagsInfo != null) {
            if (screenTagsInfo.getStatusList() != null) {
                statusLists.addAll(screenTagsInfo.getStatusList());
                for (ScreenTagsInfo.Tag tag : screenTagsInfo.getStatusList()) {
                    TextView tagTextView = getTagTextViewWithStyle(
                            tag.getName() + " " + tag.getPatientCount());
                    // The container is empty only on the first iteration, so only the first status
                    // chip starts selected.
                    if (mStatusTags.getChildCount() == 0) {
                        tagTextView.setTag("select");
                        toggleTagState(tagTextView, true);
                    }
                    tagTextView.setOnClickListener(v -> {
                        // Status selection is single-choice. Tapping always selects this chip,
                        // then resetStatusView deselects every other chip.
                        toggleTagState(tagTextView, true);
                        resetStatusView(tagTextView);
                        Track.trackClick(DATA_ANALYZER_PAGE,
                                "筛选患者状态",
                                getSource(),
                                ((TextView) v).getText().toString());
                    });
                    mStatusTags.addView(tagTextView);
                }
            }

            if (screenTagsInfo.getTagList() != null) {
                tagLists.addAll(screenTagsInfo.getTagList());
                for (ScreenTagsInfo.Tag tag : screenTagsInfo.getTagList()) {
                    TextView tagTextView = getTagTextViewWithStyle(
                            tag.getName() + " " + tag.getPatientCount());
                    tagTextView.setOnClickListener(v -> {
                        // refreshTagsView runs before the toggle, so the first chip's exclusivity
                        // rule is applied before the tapped chip flips. The tap is tracked only
                        // when the chip ends up selected.
                        refreshTagsView(tagTextView);
                        toggleTagState(tagTextView, tagTextView.getTag().equals("unSelect"));
                        if (tagTextView.getTag().toString().equals("select")) {
                            Track.trackClick(DATA_ANALYZER_PAGE,
                                    "筛选患者标签",
                                    getSource(),
                                    ((TextView) v).getText().toString());
                        }
                    });
                    mScreenTags.addView(tagTextView);
                }
            }
        }
    }

    @Override
    public void setConfigInfo(SearchConfig config) {
        this.config = config;
        // Each section shows only when its filter config exists and isShow is true. beforeScreen
        // ignores hidden sections.
        llScreenTime.setVisibility(
                config.getPatientTimeFilter() != null && config.getPatientTimeFilter()
                        .isShow() ? View.VISIBLE : View.GONE);
        llScreenStatus.setVisibility(
                config.getPatientStatusFilter() != null && config.getPatientStatusFilter()
                        .isShow() ? View.VISIBLE : View.GONE);
        llScreenTags.setVisibility(config.getPatientTagFilter() != null &&
                config.getPatientTagFilter()
                        .isShow() ? View.VISIBLE : View.GONE);
    }

    /**
     * Chips are matched by their "name count" text, so any chip whose text equals the tapped one's
     * also stays selected.
     */
    private void resetStatusView(TextView tagTextView) {
        for (int i = 0; i < mStatusTags.getChildCount(); i++) {
            TextView childTag = (TextView) mStatusTags.getChildAt(i);
            if (!tagTextView.getText().toString().equals(
                    childTag.getText())) {
                childTag.setTag("unSelect");
                toggleTagState(childTag, false);
            }
        }
    }

    /**
     * The first tag acts as exclusive against the rest. Example with chips A (first), B and C,
     * where B is selected: tapping A clears B and C, then A toggles. Tapping C clears A if
     * selected, then C toggles. With one chip or none, nothing is changed.
     */
    private void refreshTagsView(TextView tagTextView) {
        if (mScreenTags.getChildCount() > 1) {
            TextView firstTv = (TextView) mScreenTags.getChildAt(0);
            if (tagTextView.getText().toString().equals(firstTv.getText().toString())) {
                for (int i = 1; i < mScreenTags.getChildCount(); i++) {
                    TextView childTag = (TextView) mScreenTags
                            .getChildAt(i);
                    childTag.setTag("unSelect");
                    toggleTagState(childTag, false);
                }
            } else {
                if (firstTv.getTag().equals("select")) {
                    firstTv.setTag("unSelect");
                    toggleTagState(firstTv, false);
                }
            }
        }
    }

    /**
     * Child index i maps to statusLists.get(i) or tagLists.get(i), relying on the order
     * setTagsInfo kept. A hidden status section gives a null status, and a hidden tags section
     * gives an empty list.
     */
    private void beforeScreen() {
        String status = null;
        ArrayList<String> tags = new ArrayList<>();
        if (llScreenStatus != null && llScreenStatus.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mStatusTags.getChildCount(); i++) {
                if (((TextView) mStatusTags.getChildAt(i)).getTag().toString().equals("select")) {
                    // If several status chips were marked selected, the last one in child order
                    // wins.
                    status = statusLists.get(i).getName();
                }
            }
        }
        if (llScreenTags != null && llScreenTags.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mScreenTags.getChildCount(); i++) {
                if (((TextView) mScreenTags.getChildAt(i)).getTag().toString().equals("select")) {
                    tags.add(tagLists.get(i).getName());
                }
            }
        }
        mPresenter.checkSearch(status, tags, timeType, startTime, endTime);
    }

    @Override
    public void checkSuccess(String status, ArrayList<String> tags, String timeType, Long startTime,
                             Long endTime) {
        // The extras keys here are what a caller started through startForResult reads back.
        if (isForResult) {
            Intent intent = new Intent();
            intent.putExtra("screenStatus", status);
            intent.putStringArrayListExtra("screenTags", tags);
            intent.putExtra("screenTimeType", timeType);
            intent.putExtra("screenStartTime", startTime);
            intent.putExtra("screenEndTime", endTime);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Tab types are added in the fixed order personal, project, group, each only if its
            // config tab isShow is true.
            ArrayList<String> types = new ArrayList<>();
            if (config.getPersonalPatientSearchTab().isShow()) {
                types.add(ScreenContract.ScreenType.SCREEN_PERSONAL);
            }
            if (config.getProjectPatientSearchTab().isShow()) {
                types.add(ScreenContract.ScreenType.SCREEN_PROJECT);
            }
            if (config.getGroupPatientSearchTab().isShow()) {
                types.add(ScreenContract.ScreenType.SCREEN_GROUP);
            }
            PatientScreenActivity.start(this,
                    projectId,
                    types,
                    status,
                    tags,
                    timeType,
                    startTime,
                    endTime, themeColors);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Tracking source is "首页" without a project or "项目：" plus the id with one.
     */
    private String getSource() {
        return TextUtils.isEmpty(projectId) ? "首页" : ("项目：" + projectId);
    }
}
