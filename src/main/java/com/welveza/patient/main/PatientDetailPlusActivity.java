/*
 * Shows one patient's screen: a header with name, summary, avatar and tags, tab pages built from a
 * server tab configuration, and follow-up actions such as chat, SMS, phone, collaboration, tag
 * editing and deletion. onCreate takes the patient from the intent, or builds a stub from project
 * and patient ids. It then hands network work to PatientDetailPlusPresent, which reports back
 * through the PatientDetailView methods. currentPatient is shared state: those callbacks replace
 * it, and every click target reads it. While the presenter reports that a check is needed, most
 * actions are blocked and onResume runs the check again. The static start, editPatient and
 * addPatient helpers fill the intent extras that onCreate and setOnClickListener read.
 */
package com.welveza.patient.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.config.FollowupConfig;
import com.welveza.baseService.model.config.TabConfigure;
import com.welveza.baseService.model.config.TabsBean;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.business.module.UserInProjectInfo;
import com.welveza.followup.dialPhone.DialPhoneActivity;
import com.welveza.followup.model.CommonDialogCallback;
import com.welveza.followup.model.CommonInputDialogCallback;
import com.welveza.followup.shortMessage.ShortMessageActivity;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.ViewUtil;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.base.GlideUrls;
import com.welveza.patient.cooperationManagement.CooperationManagementActivity;
import com.welveza.patient.edit.PatientEditPlusActivity;
import com.welveza.patient.fragment.PatientFragment;
import com.welveza.patient.tag.SetTagActivity;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 患者详情页
 */
public class PatientDetailPlusActivity extends BaseActivity implements PatientDetailPlusPresent.PatientDetailView, View.OnClickListener {
    /**
     * Page name passed as the first argument of every MedChartDataAnalyzer click-tracking call in
     * this class.
     */
    public static final String TRACK_PAGE = "患者详情页";
    private ImageView back;
    private TextView title;
    private Button cooperation;
    private ViewGroup mainLayout;
    private View followupLayout, followup;
    private ImageView followupTip;
    private TextView followupCount;
    private ImageView patientIamge;
    private TextView patientName;
    private TextView patientDetail;
    private TextView set_tag;
    private ViewPager viewPager;
    private ViewGroup tag_layout;
    private XLoading xLoading;
    /**
     * Set in onCreate, either from the "patient" parcel or from a stub, so it is non-null
     * afterwards; initPatientLayout and updateCurrentPatient replace it.
     */
    private Patient currentPatient;
    private BottomDialog moreDialog;
    /**
     * Captured in onCreate and reapplied in initPatientLayout, so a patient object that arrives
     * later from the presenter keeps the same key.
     */
    private String followupMessageKey;
    private View expanded_layout, expand, shade;
    private ImageView more, img_expand;
    /**
     * Becomes true in onDestroy and is exposed through isFinish() on the view interface.
     */
    private boolean isFinish;
    /**
     * Comes from the "themeColors" extra and may be null; it is passed unchanged to every screen
     * this activity opens.
     */
    private int[] themeColor;
    private HorizontalScrollView tabScrollView;
    private RadioGroup tabLayout;
    /**
     * Mirrors the texts currently shown in tag_layout; setTags rewrites it, and SetTagActivity
     * receives it.
     */
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * One fragment per configured tab, in tab order; an index here equals the ViewPager position
     * and the matching RadioButton id.
     */
    private List<PatientFragment> fragmentList = new ArrayList<>();
    private List<RadioButton> radioButtons = new ArrayList<>();
    // 电话 短信
    private View line, phone, message, patient_tools_layout, phone_line;

    /**
     * Created in onCreate before any listener can fire, and stopped in onDestroy.
     */
    private PatientDetailPlusPresent present;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFinish = false;
        setContentView(R.layout.p_activity_patient_detail_plus);
        // Views must be bound before setOnClickListener and initPatientLayout touch them.
        bindView();
        setStatusBar(Color.WHITE);
        present = new PatientDetailPlusPresent(this);
        // The title stays blank when this extra is empty, which lets setProjectStatus fill it
        // later from the project name.
        String title = getIntent().getStringExtra("KEY_PROJECT_MANE");
        if (!TextUtils.isEmpty(title)) {
            this.title.setText(title);
        }
        setOnClickListener();


        // Without a "patient" parcel, a stub is built from the separate id extras; "patientId" is
        // a string parsed with Integer.valueOf, so a non-numeric value throws.
        currentPatient = getIntent().getParcelableExtra("patient");
        if (currentPatient == null) {
            currentPatient = new Patient();
            currentPatient.setProjectId(getIntent().getStringExtra("KEY_PROJECT_ID"));
            if (getIntent().hasExtra("patientId")) {
                currentPatient.setId(Integer.valueOf(getIntent().getStringExtra("patientId")));
            }
            if (getIntent().hasExtra("groupId")) {
                currentPatient.setGroupId(getIntent().getIntExtra("groupId", 0));
            }
            if (getIntent().hasExtra("groupId")) {
                currentPatient.setGroupId(getIntent().getIntExtra("groupId", 0));
            }
            if (getIntent().hasExtra("followupMessageKey")) {
                currentPatient.setFollowupMessageKey(getIntent().getStringExtra("followupMessageKey"));
            }
            // The header is populated here only in the stub branch.
            initPatientLayout(currentPatient);
        }
        // Runs after either branch, so a parcelled patient also takes the key from the extras when
        // one is present.
        if (getIntent().hasExtra("followupMessageKey")) {
            currentPatient.setFollowupMessageKey(getIntent().getStringExtra("followupMessageKey"));
        }
        // Cached so that later presenter-supplied patients inherit it in initPatientLayout.
        followupMessageKey = currentPatient.getFollowupMessageKey();
        // The count defaults to 0 when the extra is absent, which hides both badges.
        setFollowUpCount(getIntent().getIntExtra("FOLLOW_UP_MESSAGE_COUNT", 0));
    }

    private void bindView() {
        back = findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        more = findViewById(R.id.more);
        cooperation = findViewById(R.id.cooperation);
        mainLayout = findViewById(R.id.main_layout);
        followupLayout = findViewById(R.id.followup_layout);
        followup = findViewById(R.id.followup);
        followupTip = findViewById(R.id.followup_tip);
        followupCount = findViewById(R.id.followup_count);
        patientIamge = findViewById(R.id.patient_iamge);
        patientName = findViewById(R.id.patient_name);
        patientDetail = findViewById(R.id.patient_detail);
        viewPager = findViewById(R.id.view_pager);
        tag_layout = findViewById(R.id.tag_layout);
        expanded_layout = findViewById(R.id.expanded_layout);
        expand = findViewById(R.id.expand);
        shade = findViewById(R.id.shade);
        img_expand = findViewById(R.id.img_expand);
        set_tag = findViewById(R.id.set_tag);
        tabScrollView = findViewById(R.id.tab_scroll_view);
        tabLayout = findViewById(R.id.tab_layout);
        line = findViewById(R.id.line);
        phone = findViewById(R.id.phone);
        message = findViewById(R.id.message);
        patient_tools_layout = findViewById(R.id.patient_tools_layout);
        phone_line = findViewById(R.id.phone_line);
    }

    @Override
    protected void onResume() {
        // 需要校验时重新检查患者信息
        if (present.isNeedCheck()) {
            present.checkPatient(currentPatient);
        }
        super.onResume();

    }

    /**
     * Fills the header from a patient object and makes it the current one; the follow-up key
     * cached in onCreate is copied onto it.
     */
    public void initPatientLayout(Patient patient) {
        currentPatient = patient;
        if (StringUtils.isNotBlank(followupMessageKey)) {
            currentPatient.setFollowupMessageKey(followupMessageKey);
        }
        if (TextUtils.isEmpty(patient.getName())) {
            // A blank name falls back to the placeholder string resource.
            patientName.setText(R.string.p_patient_name);
        } else {
            patientName.setText(patient.getName());
        }
        patientDetail.setText(patient.getSummary());
        // The avatar is loaded only when there is an image URL, so an earlier avatar stays if a
        // later patient has none.
        if (!TextUtils.isEmpty(currentPatient.getHeadImg())) {
            GlideUrls.loadImage(this, currentPatient.getHeadImg(), new RequestOptions()
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.xsl_patient_default)
                    .error(R.drawable.xsl_patient_default))
                    .into(patientIamge);
        }
        // A null tags array makes updateTags catch the exception, leaving the displayed tags
        // unchanged.
        updateTags(patient.getTags());
    }

    @Override
    public void showCooperative(boolean show) {
        // GONE rather than INVISIBLE, so the button takes no space when hidden.
        cooperation.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据未读消息数刷新UI
     */
    private void setFollowUpCount(int messageCount) {
        // Exactly one unread message shows only the dot, more than one shows the number (5 shows
        // "5"), and zero or a negative count hides both.
        if (1 == messageCount) {
            followupCount.setVisibility(View.GONE);
            followupTip.setVisibility(View.VISIBLE);
        } else if (1 < messageCount) {
            followupTip.setVisibility(View.GONE);
            followupCount.setText(String.valueOf(messageCount));
            followupCount.setVisibility(View.VISIBLE);
        } else {
            followupTip.setVisibility(View.GONE);
            followupCount.setVisibility(View.GONE);
        }
    }

    /**
     * 301dp converted to pixels; this is the open height of expanded_layout.
     */
    int dp_301;

    private void setOnClickListener() {
        Intent intent = getIntent();
        // Theme colors are applied here, before any view can be clicked.
        setThemeColor(intent.getIntArrayExtra("themeColors"));

        BaseActivity.preventRepeatedClick(back, this);
        BaseActivity.preventRepeatedClick(cooperation, this);
        // Clicks on every view registered here arrive in onClick, which dispatches on the view id.
        BaseActivity.preventRepeatedClick(patientName, this);
        BaseActivity.preventRepeatedClick(patientDetail, this);
        BaseActivity.preventRepeatedClick(set_tag, this);
        BaseActivity.preventRepeatedClick(followupLayout, this);
        BaseActivity.preventRepeatedClick(more, this);
        BaseActivity.preventRepeatedClick(expand, this);
        BaseActivity.preventRepeatedClick(shade, this);
        BaseActivity.preventRepeatedClick(phone, this);
        BaseActivity.preventRepeatedClick(message, this);
        // Tab buttons get ids 0..n-1 in setTabConfig, so checkedId is used directly as the page
        // index.
        tabLayout.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            viewPager.setCurrentItem(checkedId, true);
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        });
        dp_301 = ScreenUtil.dip2px(this, 301);
        // Only the height differs between the collapsed and open states.
        start = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        end = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp_301);
        // start and end are swapped after each press, so presses alternate between opening (0 to
        // dp_301) and closing (dp_301 to 0).
        evaluator = new HeightEvaluator();
        // Ignored entirely while the presenter reports a needed check; ACTION_DOWN and ACTION_MOVE
        // are consumed, and other actions return false.
        expand.setOnTouchListener((view, motionEvent) -> {
            if (present.isNeedCheck()) {
                return true;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Animating the "layoutParams" property makes ObjectAnimator call
                    // setLayoutParams with each evaluated value, so the panel is laid out again on
                    // every frame.
                    ObjectAnimator leftAnimator = ObjectAnimator.ofObject(expanded_layout, "layoutParams", evaluator, start, end);
                    AnimatorSet set = new AnimatorSet();
                    set.play(leftAnimator);
                    set.setDuration(300);
                    set.start();
                    // end still holds the target of the animation just started: a target of 0
                    // means closing, so the shade is hidden and the arrow points down.
                    shade.setVisibility(end.height == 0 ? View.GONE : View.VISIBLE);
                    img_expand.setImageResource(end.height == 0 ? R.drawable.xsl_icon_direction_down : R.drawable.xsl_icon_direction_up);
                    // Swap so that the next press runs in the opposite direction.
                    ViewGroup.LayoutParams temp = start;
                    start = end;
                    end = temp;
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                    return true;
            }
            return false;
        });
    }

    /**
     * The two height endpoints of the expand animation; both use MATCH_PARENT width.
     */
    ViewGroup.LayoutParams start, end;
    TypeEvaluator<ViewGroup.LayoutParams> evaluator;

    /**
     * Interpolates only the height linearly and writes it into the panel's own LayoutParams
     * object, leaving the width and other fields as they are. If 301dp converts to 903px, opening
     * at fraction 0.5 gives (int)(0 + 0.5 * 903) = 451.
     */
    class HeightEvaluator implements TypeEvaluator<ViewGroup.LayoutParams> {

        @Override
        public ViewGroup.LayoutParams evaluate(float fraction, ViewGroup.LayoutParams startValue, ViewGroup.LayoutParams endValue) {
            if (expanded_layout == null) return null;
            ViewGroup.LayoutParams params = expanded_layout.getLayoutParams();
            params.height = (int) (startValue.height + fraction * (endValue.height - startValue.height));
            return params;
        }
    }


    @Override
    public void onClick(View view) {
        // A null view is only reported to the auto-track helper.
        if (view == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // Tapping the name or the summary opens the patient editor, unless a check is pending.
        if (R.id.patient_name == view.getId() || R.id.patient_detail == view.getId()) {
            if (present.isNeedCheck()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            PatientEditPlusActivity.go(this, currentPatient.getId(), currentPatient.getProjectId(), currentPatient.getGroupId(), themeColor);
        } else if (R.id.expand == view.getId()) {
            if (present.isNeedCheck()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Toggles the panel and the shade together by visibility alone, with no animation.
            if (View.GONE == expanded_layout.getVisibility()) {
                expanded_layout.setVisibility(View.VISIBLE);
                shade.setVisibility(View.VISIBLE);
            } else {
                expanded_layout.setVisibility(View.GONE);
                shade.setVisibility(View.GONE);
            }
        } else if (R.id.back == view.getId()) {
            onBackPressed();
        } else if (R.id.more == view.getId()) {
            if (present.isNeedCheck()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Opens the bottom sheet whose only item starts the delete flow.
            more();
        } else if (R.id.cooperation == view.getId()) {
            // Opens collaboration management for this patient, then records the click.
            CooperationManagementActivity.start(
                    this,
                    currentPatient.getId(),
                    currentPatient.getGroupId(),
                    currentPatient.getProjectId(),
                    themeColor);
            MedChartDataAnalyzer.trackClick(TRACK_PAGE, "点击协作按钮");
        } else if (R.id.followup_layout == view.getId()) {
            // The local badge is cleared immediately after asking the presenter to open the chat.
            present.goChat(currentPatient);
            setFollowUpCount(0);
            MedChartDataAnalyzer.trackClickWithItemId(TRACK_PAGE, "随访", "" + currentPatient.getId());

        } else if (R.id.set_tag == view.getId()) {
            // Passes the same tags list that setTags rewrites.
            SetTagActivity.start(this, currentPatient.getId(), currentPatient.getGroupId(), tags, themeColor);
        } else if (R.id.phone == view.getId()) {
            // The phone and SMS screens get the patient's stored telephone and the theme colors.
            DialPhoneActivity.start(this, currentPatient.getProjectId(), currentPatient.getId(), currentPatient.getName(), currentPatient.getTelephone(), themeColor);
            MedChartDataAnalyzer.trackClickWithItemId(TRACK_PAGE, "电话", String.valueOf(currentPatient.getId()));
        } else if (R.id.message == view.getId()) {
            ShortMessageActivity.start(this, currentPatient.getProjectId(), currentPatient.getId(), currentPatient.getTelephone(), themeColor);
            MedChartDataAnalyzer.trackClickWithItemId(TRACK_PAGE, "短信", String.valueOf(currentPatient.getId()));
        }
        // Every path reaches this tracking call except the early returns, which make the same call
        // themselves.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void loading() {
        // The loader is created lazily on first use, cannot be cancelled by the user, and is shown
        // at most once at a time.
        if (xLoading == null) {
            xLoading = XLoading.create(this).setCancellable(false);
        }
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }

    @Override
    public void stopLoading() {
        // Safe to call before loading() has ever run.
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    private void more() {
        // Built once and reused; because the list has a single item, any selected index starts
        // deletePatientCheck.
        if (moreDialog == null) {
            List<String> list = new ArrayList<>();
            list.add("删除");
            moreDialog = new BottomDialog(this)
                    .setClick(index -> {
                        present.deletePatientCheck();
                    }).IsaddCancelItem(true)
                    .setDataSource(list);
        }
        moreDialog.show();
    }

    /**
     * 删除当前患者
     *
     * @param msg 删除提示信息
     */
    @Override
    public void deletePatient(String msg) {
        // Asks for confirmation with the presenter's message; only OK calls present.deletePatient,
        // and cancel does nothing.
        DialogUtil.showDeleteDialog(this, getString(R.string.p_delete_patient_warning_title), msg, new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                present.deletePatient();
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
    }

    /**
     * Child 0 of tag_layout is a fixed leading view, and tag n (1-based) sits at child n. Existing
     * children are reused, new ones copy child 0's layout params, and surplus children are
     * removed. Example: with 4 children (3 old tags) and 1 new tag, child 1 is reused, i ends at
     * 2, and removeViews(2, 2) drops children 2 and 3.
     */
    @Override
    public void setTags(List<String> newTags) {
        // Cleared first, so a null or empty list leaves tags empty and removes every child from
        // index 1.
        tags.clear();
        int childCount = tag_layout.getChildCount();
        int i = 1;
        TextView textView;
        if (newTags != null && newTags.size() >= 1) {
            tags.addAll(newTags);
            // Child 0 must exist whenever there are tags, because its params are shared by all new
            // tag views.
            ViewGroup.LayoutParams params = tag_layout.getChildAt(0).getLayoutParams();
            int padding = ScreenUtil.dip2px(this, 10);
            int padding_3 = ScreenUtil.dip2px(this, 4);
            for (; i <= newTags.size(); i++) {
                // Equivalent to i < childCount, which means a child already exists at index i.
                if ((i - 1) < (childCount - 1)) {
                    textView = (TextView) tag_layout.getChildAt(i);
                } else {
                    textView = new TextView(this);
                    textView.setTextAppearance(this, R.style.XSL_Tag_Patient);
                    textView.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(padding, padding_3, padding, padding_3);
                    tag_layout.addView(textView);
                }
                textView.setText(newTags.get(i - 1));
            }
        }
        // When there are no tags, i is still 1 here, so removal starts right after the fixed
        // child.
        int newSize = newTags == null ? 0 : newTags.size();
        if ((childCount - 1) > newSize) {
            int delete_size = (childCount - 1) - newSize;
            tag_layout.removeViews(i, delete_size);
        }
    }

    private void setThemeColor(int[] themeColor) {
        // Stored even when null, so the screens launched later receive the same value.
        this.themeColor = themeColor;
        if (themeColor == null || themeColor.length < 1) {
            return;
        }
        cooperation.setBackground(XSLDrawableUtils.getOptionButtonDrawable(this, themeColor));
        // The last color of the array becomes the text color of both buttons.
        cooperation.setTextColor(themeColor[themeColor.length - 1]);
        set_tag.setBackground(XSLDrawableUtils.getOptionButtonDrawable(this, this.themeColor));
        set_tag.setTextColor(themeColor[themeColor.length - 1]);
        // The divider line gets a gradient built from the theme colors, each at transparency 30.
        line.setBackground(
                XSLDrawableUtils.getXSLGradientDrawable(
                        ColorUtils.getTransparentColors(this.themeColor, 30),
                        0
                )
        );
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the presenter is stopped.
        isFinish = true;
        if (present != null) {
            present.stop();
        }
        super.onDestroy();
    }


    @Override
    public boolean isFinish() {
        return isFinish;
    }

    @Override
    public void showCheckDialog(String msg) {
        // The left button closes this screen; the right one opens the editor while this activity
        // stays, so onResume checks the patient again on return.
        XAlert.create(this)
                .setPositiveStyle(msg, "", "返回", "去完善", new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(String... texts) {
                        PatientEditPlusActivity.go(
                                PatientDetailPlusActivity.this,
                                currentPatient.getId(),
                                currentPatient.getProjectId(),
                                currentPatient.getGroupId(),
                                themeColor);
                    }
                }).setRightButtonColor(getResources().getColor(R.color.xsl_main)).show();
    }

    @Override
    public void updatePhoneNum(String phoneNum) {
    }

    @Override
    public void updateCurrentPatient(Patient patient) {
        // initPatientLayout assigns currentPatient again and also refreshes the tags.
        currentPatient = patient;
        initPatientLayout(patient);
        updateTags(patient.getTags());
    }

    /**
     * Copies the array into a list for setTags; a null array throws inside the try and is
     * swallowed, leaving the displayed tags unchanged.
     */
    private void updateTags(String[] strings) {
        try {
            ArrayList<String> newTags = new ArrayList<>(strings.length);
            newTags.addAll(Arrays.asList(strings));
            setTags(newTags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInviteDialog() {
        // The input is prefilled with the patient's telephone, and OK sends whatever text was
        // entered, with the current patient, to sendInviteMsg.
        DialogUtil.showInputDialog(
                this,
                getString(R.string.p_invite_followup),
                getString(R.string.p_input_telephone_to_invite),
                getString(R.string.p_follow_telephone),
                currentPatient.getTelephone(),
                20,
                getString(R.string.p_common_cancel),
                getString(R.string.p_common_send),
                true,
                new CommonInputDialogCallback() {
                    @Override
                    public void onOKButtonClick(String inputText) {
                        present.sendInviteMsg(currentPatient, inputText);
                    }

                    @Override
                    public void onCancelButtonClick() {
                    }
                }
        );
        // Posted with an 800 ms delay through followupLayout, so the keyboard is requested after
        // the dialog has appeared.
        followupLayout.postDelayed(() -> {
            ViewUtil.showKeyboard(this);
        }, 800);
    }

    /**
     * 根据用户在项目中的状态更新页面
     */
    @Override
    public void setProjectStatus(UserInProjectInfo status) {
        // A null status is ignored. A failed result whose reason contains the pause text marks
        // each tab fragment as paused and keeps the page open; any other failure reason is shown
        // as a toast and closes the page 800 ms later.
        if (status != null) {
            if (!status.isResult()) {
                if (status.getReason().contains("暂停")) {
                    for (PatientFragment fragment : fragmentList) {
                        fragment.setProjectPause();
                    }
                } else {
                    showToast(status.getReason());
                    title.postDelayed(() -> {
                        finish();
                    }, 800);
                }
            }
            // The title is filled from the project name only when no title came with the intent.
            if (TextUtils.isEmpty(title.getText()) && status.getData() != null && !TextUtils.isEmpty(status.getData().getProjectName())) {
                title.setText(status.getData().getProjectName());
            }
        }
    }

    @Override
    public void setTabConfig(TabConfigure config) {
        // A null config is ignored.
        if (config == null) return;
        // i counts only SMS and dial methods: METHOD_WECHAT shows the chat entry without being
        // counted, and unknown values are skipped. For [WECHAT, SMS, DIAL], i ends at 2, which
        // shows the tools row and the divider between phone and message.
        if (config.getFollowupConfig() != null && config.getFollowupConfig().getMethod() != null) {
            int i = 0;
            for (String followup : config.getFollowupConfig().getMethod()) {
                if (FollowupConfig.METHOD_WECHAT.equals(followup)) {
                    followupLayout.setVisibility(View.VISIBLE);
                    continue;
                } else if (FollowupConfig.METHOD_SMS.equals(followup)) {
                    message.setVisibility(View.VISIBLE);
                } else if (FollowupConfig.METHOD_DIAL.equals(followup)) {
                    phone.setVisibility(View.VISIBLE);
                } else {
                    continue;
                }
                i++;
            }
            if (i != 0) {
                patient_tools_layout.setVisibility(View.VISIBLE);
            }
            if (i == 2) {
                phone_line.setVisibility(View.VISIBLE);
            }
        }
        int padding = ScreenUtil.dip2px(this, 10);
        // getTabs is expected to be non-null here.
        List<TabsBean> tabsList = config.getTabs();
        RadioButton radioButton;
        // Each tab adds a fragment and a RadioButton at the same index; only the first button
        // starts checked.
        for (int i = 0; i < tabsList.size(); i++) {
            fragmentList.add(
                    PatientFragment.getPatientFragment(
                            currentPatient.getId(),
                            currentPatient.getName(),
                            currentPatient.getHeadImg(),
                            currentPatient.getProjectId(),
                            themeColor,
                            tabsList.get(i),
                            currentPatient.getGroupId()));

            radioButton = new RadioButton(this);
            radioButton.setText(tabsList.get(i).getTitle());
            radioButton.setTextColor(getResources().getColorStateList(R.drawable.p_index_tab_name_color_black));
            radioButton.setTextSize(16);
            radioButton.setChecked(i == 0);
            radioButton.setButtonDrawable(null);
            radioButton.setPadding(padding, padding, padding, padding);
            // The id equals the index, which is what the RadioGroup listener passes to
            // setCurrentItem.
            radioButton.setId(i);
            tabLayout.addView(radioButton);

            radioButtons.add(radioButton);
        }
        // The adapter reads fragmentList on each call, so its count follows the list.
        viewPager.setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public int getCount() {
                        return fragmentList.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return fragmentList.get(position);
                    }
                });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int postion) {
                for (int i = 0; i < radioButtons.size(); i++) {
                    radioButtons.get(i).setChecked(postion == i);
                    if (postion == i) {
                        tabScrollView.smoothScrollTo((int) (radioButtons.get(i).getX() - ScreenUtil.getScreenWidth(PatientDetailPlusActivity.this) / 2 + 200), 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Only defers to the default back handling; the back button in onClick also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 100, the returned "added_tags" list replaces the
        // shown tags.
        if (100 == requestCode && RESULT_OK == resultCode) {
            setTags(data.getStringArrayListExtra("added_tags"));
        }
    }

///*****************************start 各种跳转******************************///
    public static void start(Context context, int patientId) {
        // Opens the screen for an id-only patient without theme colors.
        Patient patient = new Patient();
        patient.setId(patientId);
        start(context, patient, null);
    }

    /**
     * Same as above, with theme colors.
     */
    public static void start(Context context, int patientId, int[] themeColor) {
        Patient patient = new Patient();
        patient.setId(patientId);
        start(context, patient, themeColor);
    }

    /**
     * Puts the patient parcel and theme colors that onCreate and setOnClickListener read.
     */
    public static void start(Context context, Patient patient, int[] themeColor) {
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("themeColors", themeColor);
        context.startActivity(intent);
    }

    /**
     * A groupId of 0 is treated as no group and left unset; this delegates with an unread count of
     * 0 and no theme colors.
     */
    public static void editPatient(Context context, int patientId, int groupId) {
        Patient patient = new Patient();
        patient.setId(patientId);
        if (groupId != 0) {
            patient.setGroupId(groupId);
        }
        editPatient(context, patient);
    }
    /**
     * Builds the same extras as start(Context, Patient, int[]).
     */
    public static void editPatient(Context context, Patient patient, int[] themeColor) {
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("themeColors", themeColor);
        context.startActivity(intent);
    }

    public static void editPatient(Context context, Patient patient) {
        // Delegates with an unread count of 0, so both badges start hidden.
        editPatient(context, patient, 0);
    }

    public static void editPatient(Context context, Patient patient, int unreadMessageCount) {
        // No "themeColors" extra is put, so setThemeColor stores null and returns early, keeping
        // the default styling.
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("FOLLOW_UP_MESSAGE_COUNT", unreadMessageCount);
        context.startActivity(intent);
    }

    public static void editPatient(Context context, Patient patient, int unreadMessageCount, int[] themeColor, String followupMessageKey) {
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        // CLEAR_TOP removes activities above an existing instance in the task and recreates it
        // with this intent instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // onCreate applies the "followupMessageKey" extra after the parcel, so it overrides the
        // parcel's own key.
        intent.putExtra("patient", patient);
        intent.putExtra("themeColors", themeColor);
        intent.putExtra("FOLLOW_UP_MESSAGE_COUNT", unreadMessageCount);
        intent.putExtra("followupMessageKey", followupMessageKey);
        context.startActivity(intent);
    }

    public static void addPatient(Context context, String projectId, String projectName, boolean canCooperative, boolean canDelete, int[] themeColor, boolean isPreEnroll, String[] toolMenus) {
        // Puts no patient parcel, so onCreate builds a stub carrying only the project id.
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("canCooperate", canCooperative);
        intent.putExtra("patientPreCreate", isPreEnroll);
        intent.putExtra("canDelete", canDelete);
        intent.putExtra("KEY_PROJECT_MANE", projectName);
        intent.putExtra("themeColors", themeColor);
        intent.putExtra("toolMenus", toolMenus);
        context.startActivity(intent);
    }

    public static void addPatient(Context context, String projectId, int groupId, String projectName, boolean canCooperative, boolean canDelete, int[] themeColor, String[] toolMenus) {
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        // The "groupId" extra is read by onCreate only in the stub branch, where it becomes the
        // stub's group.
        intent.putExtra("groupId", groupId);
        intent.putExtra("canCooperate", canCooperative);
        intent.putExtra("canDelete", canDelete);
        intent.putExtra("KEY_PROJECT_MANE", projectName);
        intent.putExtra("themeColors", themeColor);
        intent.putExtra("toolMenus", toolMenus);
        context.startActivity(intent);
    }

    public static void editPatient(Context context, Patient patient, int unreadMessageCount, String projectId, String projectName, boolean canCooperative, boolean canDelete, int[] themeColor, String[] toolMenus) {
        // Because a parcel is present, onCreate uses it as is; of these extras it reads only the
        // unread count and the title, and setOnClickListener reads the theme colors.
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        intent.putExtra("FOLLOW_UP_MESSAGE_COUNT", unreadMessageCount);
        intent.putExtra("patient", patient);
        intent.putExtra("canCooperate", canCooperative);
        intent.putExtra("canDelete", canDelete);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_PROJECT_MANE", projectName);
        intent.putExtra("themeColors", themeColor);
        intent.putExtra("toolMenus", toolMenus);
        context.startActivity(intent);
    }

    public static void editPatient(Context context, Patient patient, int unreadMessageCount, String projectId, int groupId, String projectName, boolean canCooperative, boolean canDelete, int[] themeColor, String[] toolMenus) {
        Intent intent = new Intent(context, PatientDetailPlusActivity.class);
        intent.putExtra("FOLLOW_UP_MESSAGE_COUNT", unreadMessageCount);
        intent.putExtra("patient", patient);
        intent.putExtra("canCooperate", canCooperative);
        intent.putExtra("canDelete", canDelete);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_PROJECT_MANE", projectName);
        intent.putExtra("themeColors", themeColor);
        intent.putExtra("toolMenus", toolMenus);
        // With the parcel present, onCreate does not copy this groupId onto the patient.
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }
///*****************************end 各种跳转******************************///


}
