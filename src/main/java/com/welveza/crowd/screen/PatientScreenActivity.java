/*
 * Shows patients matching a screening filter (status, tags and a created or updated time range),
 * with one pager page per requested tab and a radio button per tab kept in step with the pager.
 * The filter arrives as Intent extras packed by start. It is summarised in a text line above the
 * tabs and copied into each ScreenFragment's arguments. The title starts with a count of 0 and is
 * replaced by the count a PatientTools request returns when the network is available.
 */
package com.welveza.crowd.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.crowd.R;
import com.welveza.crowd.base.BaseActivity;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.datepicker.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PatientScreenActivity extends BaseActivity implements ScreenFragment.OnRefreshPatientCount {
    private TopBarView titleBar;
    private TextView screenTag;
    private View screenLine;
    private RadioGroup rgScreen;
    private RadioButton rbScreenPersonal;
    private RadioButton rbScreenProject;
    private RadioButton rbScreenGroup;
    private ViewPager screenViewpager;
    private String projectId;
    private String status;
    private List<String> tags = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> tabConfigs = new ArrayList<>();
    private int[] themeColors;
    private String timeType;
    private Long startTime;
    private Long endTime;
    private PatientScreenPageAdapter adapter;
    private List<RadioButton> radios = new ArrayList<>();

    /**
     * Start and end times are boxed Longs, so Java picks the Serializable putExtra overload; null
     * then means no time range and survives the round trip, which is why initData reads them with
     * getSerializableExtra.
     */
    public static void start(Context activity, String folderId, ArrayList<String> fragmentType, String status, ArrayList<String> screenTags,
                             String TimeType, Long startTime, Long endTime, int[] themeColors) {
        Intent intent = new Intent(activity, PatientScreenActivity.class);
        intent.putExtra("folderID", folderId);
        intent.putExtra("screenStatus", status);
        intent.putStringArrayListExtra("screenTags", screenTags);
        intent.putStringArrayListExtra("fragmentType", fragmentType);
        intent.putExtra("screenTimeType", TimeType);
        intent.putExtra("screenStartTime", startTime);
        intent.putExtra("screenEndTime", endTime);
        intent.putExtra("themeColors", themeColors);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crowd_activity_patient_screen);
        // The order matters: views must be bound before initData fills them, the title is set to 0
        // before the count request can replace it, and initData fills radios before initView maps
        // checked ids to pages.
        bindView();
        initTopBar();
        initData();
        initView();
    }

    private void bindView() {
        titleBar = findViewById(R.id.screen_toolbar);
        screenTag = findViewById(R.id.tv_screen_tag);
        screenLine = findViewById(R.id.screen_line);
        rgScreen = findViewById(R.id.rg_screen);
        rbScreenPersonal = findViewById(R.id.rb_screen_personal);
        rbScreenProject = findViewById(R.id.rb_screen_project);
        rbScreenGroup = findViewById(R.id.rb_screen_team);
        screenViewpager = findViewById(R.id.screen_view_pager);
    }

    private void initTopBar() {
        titleBar.setTitle(getString(R.string.crowd_screen_patient_title, 0));
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                PatientScreenActivity.this.finish();
            }

            @Override
            public void rightClick() {
            }
        });
    }

    private void initView() {
        // radios was filled in the same loop as fragmentList, so the checked button's index in it
        // is used as the page index.
        rgScreen.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < radios.size(); i++) {
                if (radios.get(i).getId() == checkedId) {
                    screenViewpager.setCurrentItem(i);
                }
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        });
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still created.
        screenViewpager.setOffscreenPageLimit(0);
        screenViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires the group listener, which sets the same page again;
                // ViewPager ignores a move to the current item, so the two listeners do not loop.
                radios.get(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        projectId = getIntent().getStringExtra("folderID");
        status = getIntent().getStringExtra("screenStatus");
        tags = getIntent().getStringArrayListExtra("screenTags");
        tabConfigs = getIntent().getStringArrayListExtra("fragmentType");
        themeColors = getIntent().getIntArrayExtra("themeColors");
        timeType = getIntent().getStringExtra("screenTimeType");
        startTime = (Long) getIntent().getSerializableExtra("screenStartTime");
        endTime = (Long) getIntent().getSerializableExtra("screenEndTime");
        setTagText();

        initFragment();
        adapter = new PatientScreenPageAdapter(getSupportFragmentManager(), fragmentList);
        screenViewpager.setAdapter(adapter);

        // Offline, the pager is still set up but no count request is made, so the title keeps
        // showing 0.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        // The count request uses the same filter values as the fragments; an error with a
        // non-empty message is shown as a toast, and other errors are silent.
        addSubscription(PatientTools.screenPatientCount(this, projectId, status, tags, timeType, startTime, endTime)
                .subscribe((integer) -> {
                            titleBar.setTitle(getString(R.string.crowd_screen_patient_title, integer));
                        },
                        (Throwable e) -> {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                showToast(e.getMessage());
                            }
                        }));
    }

    /**
     * Builds the filter summary: the status in brackets, then the tags joined by 、, then the date
     * range on a new line with a created or updated suffix. For status A and tags x, y this gives
     * [A]、x、y; with no status, the first tag gets no separator.
     */
    private void setTagText() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(status)) {
            builder.append("[" + status + "]");
        }
        if (tags != null && tags.size() > 0) {
            for (String text : tags) {
                if (TextUtils.isEmpty(builder)) {
                    builder.append(text);
                } else {
                    builder.append("、" + text);
                }
            }
        }
        // The range is shown only when both ends are set.
        if (startTime != null && endTime != null) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(DateFormatUtils.long2Str(startTime, false));
            builder.append("至");
            builder.append(DateFormatUtils.long2Str(endTime, false));
            builder.append("CREATE_TIME".equals(timeType) ? "创建" : "更新");
        }
        if (builder.length() > 0) {
            screenTag.setVisibility(View.VISIBLE);
            screenTag.setText(builder.toString());
        } else {
            screenTag.setVisibility(View.GONE);
            // An empty summary hides the divider line too.
            screenLine.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab name yields one ScreenFragment whose arguments repeat the activity's filter plus
     * its own tab type. Each of the three known names also reveals its radio button and, given
     * theme colours, tints it.
     */
    private void initFragment() {
        for (int i = 0; i < tabConfigs.size(); i++) {
            String tab = tabConfigs.get(i);
            if ("personal".equals(tab)) {
                rbScreenPersonal.setVisibility(View.VISIBLE);
                if (themeColors != null && themeColors.length > 0) {
                    rbScreenPersonal.setTextColor(createColorStateList());
                }
                radios.add(rbScreenPersonal);
            } else if ("project".equals(tab)) {
                rbScreenProject.setVisibility(View.VISIBLE);
                if (themeColors != null && themeColors.length > 0) {
                    rbScreenProject.setTextColor(createColorStateList());
                }
                radios.add(rbScreenProject);
            } else if ("group".equals(tab)) {
                rbScreenGroup.setVisibility(View.VISIBLE);
                if (themeColors != null && themeColors.length > 0) {
                    rbScreenGroup.setTextColor(createColorStateList());
                }
                radios.add(rbScreenGroup);
            }
            ScreenFragment fragment = new ScreenFragment();
            Bundle bundle = new Bundle();
            bundle.putString("fragmentType", tab);
            bundle.putString("folderID", projectId);
            bundle.putString("screenStatus", status);
            // The cast holds because tags came from getStringArrayListExtra, which returns an
            // ArrayList.
            bundle.putStringArrayList("screenTags", (ArrayList<String>) tags);
            bundle.putString("screenTimeType", timeType);
            bundle.putSerializable("screenStartTime", startTime);
            bundle.putSerializable("screenEndTime", endTime);
            bundle.putIntArray("themeColors", themeColors);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        if (radios.size() > 0) {
            // The first button is checked before initView installs the group listener, so this
            // does not move the pager, which starts on page 0 anyway.
            radios.get(0).setChecked(true);
        }
        // With one tab or none, the tab row and its divider are hidden.
        if (tabConfigs.size() <= 1) {
            screenLine.setVisibility(View.GONE);
            rgScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Checked buttons use the last theme colour, and every other state uses 0x4C000000, black with
     * alpha 0x4C. The empty state set must come last because a ColorStateList returns the first
     * matching entry and an empty set matches everything.
     */
    private ColorStateList createColorStateList() {
        int[][] states = new int[2][];
        int[] colors = new int[]{themeColors[themeColors.length - 1], 0x4C000000};
        // 选中
        states[0] = new int[]{android.R.attr.state_checked};
        // 默认
        states[1] = new int[]{};

        return new ColorStateList(states, colors);
    }

    @Override
    public void refreshPatientCount(int count) {

    }
}
