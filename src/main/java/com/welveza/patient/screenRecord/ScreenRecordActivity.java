/*
 * Shows a patient's records filtered by template type, with one `ScreenRecordFragment` per type in
 * a ViewPager under a RadioGroup of tabs. `onCreate` reads the intent extras, then
 * `getTemplateType` loads the types. `refreshTemplateType` rebuilds the tabs and the fragments
 * from the result, or from null on error. With no types, one fragment with an empty type is shown
 * and the tabs are hidden. Tab and page selection follow each other both ways. Fragments call back
 * through `OnRefreshView` to reload types or to switch the header shadow.
 */
package com.welveza.patient.screenRecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.TemplateType;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.base.ConstantData;
import com.obleren.base.utils.ScreenUtil;
import com.drarorel.dossier.util.LogUtil;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordActivity extends BaseActivity implements ScreenRecordFragment.OnRefreshView {
    private List<Fragment> recordFragments = new ArrayList<>();
    private List<TemplateType> typeList = new ArrayList<>();
    private String patientId;
    private String patientName;
    private String patientImg;
    private String projectId;
    private int[] themeColors;
    private String sort;

    private TopBarView titleBar;
    private RadioGroup rgScreen;
    private View headView;
    private View headShadow;
    private ViewPager viewPager;
    private PatientScreenPageAdapter pageAdapter;

    /**
     * These extra keys must match the ones `initView` reads back.
     */
    public static void start(Activity activity, String patientId, String patientName, String patientImg,
                             String projectId, int[] themeColors, String sort) {
        Intent intent = new Intent(activity, ScreenRecordActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("PATIENT_NAME", patientName);
        intent.putExtra("patient_img", patientImg);
        intent.putExtra("themeColors", themeColors);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_SORT", sort);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_screen_record);
        bindView();
        initView();
        getTemplateType();
    }

    private void bindView() {
        titleBar = findViewById(R.id.screen_toolbar);
        rgScreen = findViewById(R.id.rg_screen);
        headView = findViewById(R.id.head_view);
        headShadow = findViewById(R.id.head_shadow);
        viewPager = findViewById(R.id.screen_view_pager);
    }

    private void initView() {
        patientId = getIntent().getStringExtra("patient_id");
        patientName = getIntent().getStringExtra("PATIENT_NAME");
        patientImg = getIntent().getStringExtra("patient_img");
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        themeColors = getIntent().getIntArrayExtra("themeColors");
        sort = getIntent().getStringExtra("KEY_SORT");

        titleBar.setTitle("筛选病程记录");
        titleBar.setTitleLineVisible(false);

        titleBar.getLeftLayout().setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Each radio button's id equals its index, as set in `refreshTemplateType`, so the checked
        // id is used directly as the page index. The size check skips paging before any fragment
        // exists.
        rgScreen.setOnCheckedChangeListener((radioGroup, i) -> {
            if (recordFragments.size() > 0)
                viewPager.setCurrentItem(i);
            SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, i);
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // On a page change, the selected fragment gets its type value and the radio button at
            // the same index is checked. This keeps the tabs in step when the user swipes.
            @Override
            public void onPageSelected(int i) {
                ((ScreenRecordFragment) recordFragments.get(viewPager.getCurrentItem())).setTemplateType(typeList.get(i).getValue());
                ((RadioButton) rgScreen.getChildAt(i)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
        });
    }

    private void initFragment() {
        // A new list is made instead of clearing the old one, because the adapter still holds the
        // old list. `setFragments` needs that old list intact to remove its fragments from the
        // manager.
        recordFragments = new ArrayList<>();
        // With no types, a single unfiltered fragment with an empty type string is created and the
        // tab header is hidden. The loop below then adds nothing.
        if (typeList.size() == 0) {
            headView.setVisibility(View.GONE);
            rgScreen.setVisibility(View.GONE);
            initScreenRecordFragment("");
        } else {
            headView.setVisibility(View.VISIBLE);
            rgScreen.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < typeList.size(); i++) {
            initScreenRecordFragment(typeList.get(i).getValue());
        }
        // The first load creates the adapter. Later reloads hand the new fragments to
        // `setFragments`, which removes the old ones first.
        if (pageAdapter == null) {
            pageAdapter = new PatientScreenPageAdapter(getSupportFragmentManager(), recordFragments);
            viewPager.setAdapter(pageAdapter);
        } else {
            pageAdapter.setFragments(recordFragments);
        }
    }

    /**
     * Each fragment gets its type value plus the patient, project, theme and sort extras as
     * arguments, so it can load its records by itself.
     */
    private void initScreenRecordFragment(String value) {
        ScreenRecordFragment fragment = new ScreenRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ConstantData.FRAGMENT_TYPE, value);
        bundle.putString("patient_id", patientId);
        bundle.putString("PATIENT_NAME", patientName);
        bundle.putString("patient_img", patientImg);
        bundle.putString("KEY_PROJECT_ID", projectId);
        bundle.putIntArray("themeColors", themeColors);
        bundle.putString("KEY_SORT", sort);
        fragment.setArguments(bundle);
        recordFragments.add(fragment);
    }

    /**
     * Rebuilds the tabs from the loaded types, then the fragments. A null list, as passed on load
     * error, leaves `typeList` empty.
     */
    public void refreshTemplateType(List<TemplateType> list) {
        rgScreen.removeAllViews();
        typeList.clear();
        if (list != null)
            typeList.addAll(list);
        for (int i = 0; i < typeList.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // `list.get(i)` is only reached when `list` is non-null, since `typeList` stays empty
            // otherwise, and it holds the same items as `typeList`.
            radioButton.setText(list.get(i).getName());
            radioButton.setTextColor(getResources().getColorStateList(R.drawable.p_index_tab_name_color));
            radioButton.setTextSize(16);
            radioButton.setTag(i);
            // The id is set to the index because the checked-change listener uses the id as the
            // page number.
            radioButton.setId(i);
            radioButton.setChecked(i == 0);
            radioButton.setButtonDrawable(null);
            // Every tab except the last gets 20dp of right padding as spacing. For example, with 3
            // types, tabs 0 and 1 get 20dp and tab 2 gets 0.
            radioButton.setPadding(0, 0, i == list.size() - 1 ? 0 : ScreenUtil.dip2px(this, 20), 0);
            rgScreen.addView(radioButton);
        }
        // Fragments are built after the buttons, so page i and tab i refer to the same `typeList`
        // entry.
        initFragment();
    }

    @Override
    public void refreshTemplateType() {
        getTemplateType();
    }

    @Override
    public void refreshRBLine(boolean isShow) {
        headShadow.setVisibility(isShow ? View.VISIBLE : View.GONE);
        headView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * A load error is logged and treated as an empty type list, so the screen still falls back to
     * one unfiltered fragment.
     */
    public void getTemplateType() {
        addSubscription(PatientContentTools.getPatientTemplateType(this, patientId)
                .subscribe(list -> refreshTemplateType(list),
                        error -> {
                            LogUtil.e(error.getMessage());
                            refreshTemplateType(null);
                        }));
    }
}
