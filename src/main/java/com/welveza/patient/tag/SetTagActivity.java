/*
 * Lets the user pick tags for one patient and save them, returning the final list to the caller.
 * Tags can be typed into the edit field or taken from the full list the presenter loads into
 * setAllTagView. Each selection change updates both the addedTags list and the chosen-tags
 * FlowLayout at the same index, and recolours matching views in the full-list FlowLayout. Save
 * sends addedTags to the presenter; saveFinish(true) then returns them as the result. Any edit
 * sets isTip, so a close then asks for confirmation.
 */
package com.welveza.patient.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.tag.presenter.SetTagContract;
import com.welveza.patient.tag.presenter.SetTagPresenter;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.KeyBoardUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.FlowLayout;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class SetTagActivity extends BaseActivity implements SetTagContract.View {

    /**
     * Used as the request code in start, so the caller's onActivityResult can recognise the
     * returned tag list.
     */
    public static final int RESULT_REFRESH_TAG = 100;
    private TopBarView titleBar;
    private FlowLayout addedTagsView;
    private FlowLayout allTagsView;
    private EditText etTag;
    private TextView addTag;
    private View chooseTagLine;
    private View allTagTine;

    /**
     * Kept in the same order as the children of addedTagsView: list index i is the tag shown by
     * child i. deleteTagAddedTags and the add handler remove by that shared index.
     */
    private List<String> addedTags = new ArrayList<>();
    private List<String> allTags = new ArrayList<>();

    private int patientId;//病患Id
    private int groupId;
    /**
     * Set by every add, move or removal; when true, closing first shows an exit confirmation.
     */
    private boolean isTip = false;
    private SetTagPresenter mPresenter;
    private int[] themeColor;

    public static void start(Activity activity, int patientId, int groupId, ArrayList<String> addedTags, int[] themeColors) {
        Intent intent = new Intent(activity, SetTagActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("groupId", groupId);
        // A null list is replaced by an empty one, so initData always has a list to copy.
        intent.putStringArrayListExtra("added_tags", addedTags == null ? new ArrayList<String>() : addedTags);
        intent.putExtra("themeColors", themeColors);
        activity.startActivityForResult(intent, RESULT_REFRESH_TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_settag);
        bindView();
        iniTitleBar();
        initView();
        initData();
    }

    private void bindView() {
        titleBar = findViewById(R.id.tar_toolbar);
        addedTagsView = findViewById(R.id.fly_tag_choose);
        allTagsView = findViewById(R.id.fly_all_tag);
        etTag = findViewById(R.id.et_tag);
        addTag = findViewById(R.id.tv_add_tag);
        chooseTagLine = findViewById(R.id.choose_tag_line);
        allTagTine = findViewById(R.id.all_tag_line);
    }

    private void iniTitleBar() {
        // Read here rather than in initData because the title bar and line colours need it before
        // the views are drawn.
        themeColor = getIntent().getIntArrayExtra("themeColors");
        groupId = getIntent().getIntExtra("groupId", 0);
        titleBar.setLeftIcon(R.drawable.xsl_titlebar_close);
        titleBar.setTitle(getString(R.string.p_tag_set));
        titleBar.setSaveViewVisible(true, false);
        titleBar.setTitleLineVisible(false);
        // The last theme colour is the accent for the add button's text and border (alpha 55); the
        // lines use every colour at transparency 30.
        if (themeColor != null && themeColor.length > 0) {
            titleBar.getSaveView().setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColor));
            chooseTagLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themeColor, 30), 8));
            allTagTine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themeColor, 30), 8));
            addTag.setBackground(XSLDrawableUtils.getDrawable(this, Color.WHITE, ColorUtils.getAlphaColor(themeColor[themeColor.length - 1], 55), 100));
            addTag.setTextColor(themeColor[themeColor.length - 1]);
        }
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                beforeFinish();
            }

            @Override
            public void rightClick() {
                // The group id comes from the intent; the outcome arrives later through
                // saveFinish.
                mPresenter.saveTags(addedTags, groupId);

            }
        });

    }

    private void initView() {
        addTag.setVisibility(View.GONE);
        // Only reachable with non-blank text, since the text watcher hides the button otherwise.
        addTag.setOnClickListener(v -> {
            isTip = true;
            String tag = etTag.getText().toString().trim();
            etTag.setText("");
            // If the typed tag is already chosen, it is moved to the front rather than added
            // twice.
            for (int i = 0; i < addedTagsView.getChildCount(); i++) {
                TextView childAt = (TextView) addedTagsView.getChildAt(i);
                if (tag.equals(childAt.getText().toString())) {
                    TextView tagNew = getTagTextViewWithStyle(tag);
                    addedTagsView.removeViewAt(i);
                    addedTagsView(tagNew, true);
                    // Example: addedTags [a, b, c] and typed "c" match child 2; that view is
                    // removed, a new one goes to index 0, and the list becomes [c, a, b], keeping
                    // both orders equal.
                    addedTags.add(0, addedTags.remove(i));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
            }
            TextView tagNew = getTagTextViewWithStyle(tag);
            addedTags.add(0, tag);
            addedTagsView(tagNew, true);

            // A new tag that also exists in the full list is shown as selected there too.
            for (int i = 0; i < allTagsView.getChildCount(); i++) {
                TextView childAt = (TextView) allTagsView.getChildAt(i);
                if (tag.equals(childAt.getText())) {
                    childAt.setTag("selected");
                    toggleTagState(childAt, true);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        initEditTagView();
    }

    private void initEditTagView() {
        etTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本改动时回调
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed length is used, so input of only spaces keeps the add button hidden.
                int length = s.toString().trim().length();
                addTag.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initData() {
        // Defaults to -1 when the caller passed no patient id.
        patientId = getIntent().getIntExtra("patient_id", -1);
        addedTags.clear();
        addedTags.addAll(getIntent().getStringArrayListExtra("added_tags"));
        // The presenter is built with group -1; the group sent on save is the one passed to
        // saveTags.
        mPresenter = new SetTagPresenter(this, patientId, -1);
        mPresenter.start();

        // Existing tags enable the save button at once and are drawn in list order.
        if (null != addedTags && addedTags.size() > 0) {
            titleBar.setSaveViewVisible(true, true);
            setaddedTagsView();
        }
    }

    private void setaddedTagsView() {
        // Appended in list order, so child i matches addedTags index i from the start.
        for (int i = 0; i < addedTags.size(); i++) {
            TextView tagTv = getTagTextViewWithStyle(addedTags.get(i));
            addedTagsView(tagTv, false);
        }
    }

    /**
     * Every chosen-tag view enables save, is styled as selected, and removes itself when tapped.
     * isFront puts it at index 0 to match an insert at the head of addedTags.
     */
    private void addedTagsView(TextView view, boolean isFront) {
        titleBar.setSaveViewVisible(true, true);
        view.setTag("selected");
        toggleTagState(view, true);
        view.setOnClickListener(view1 -> {
            deleteTagAddedTags(view);
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });
        if (isFront) {
            addedTagsView.addView(view, 0);
        } else {
            addedTagsView.addView(view);
        }
    }

    /**
     * With no edits the screen closes at once; otherwise the alert's left button closes it. In
     * both cases no result is set.
     */
    private void beforeFinish() {
        if (isTip) {
            XAlert.create(this)
                    .setDeleteConfirmStyle(getString(R.string.p_exit_alert_title), "",
                            getString(R.string.p_exit_alert_left), getString(R.string.p_exit_alert_right), new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {
                                    finish();
                                }

                                @Override
                                public void onRightButtonClick(String... value) {

                                }
                            }).show();
        } else {
            finish();
        }
    }

    /**
     * Only reached after a successful save; returns the current tags with RESULT_OK.
     */
    private void doFinish() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("added_tags", (ArrayList) addedTags);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 取消已选择的标签
     *
     * @param view 标签
     */
    private void deleteTagAddedTags(TextView view) {
        // Matches by text, so a tap in either FlowLayout removes the same tag.
        String deleteTag = view.getText().toString();
        for (int i = 0; i < addedTagsView.getChildCount(); i++) {
            TextView childAt = (TextView) addedTagsView.getChildAt(i);
            if (deleteTag.equals(childAt.getText())) {
                isTip = true;
                addedTagsView.removeViewAt(i);
                // Removes by the view index, relying on addedTags mirroring the child order of
                // addedTagsView.
                addedTags.remove(i);
                break;
            }
        }

        // Every full-list view with the same text is returned to the unselected style.
        for (int i = 0; i < allTagsView.getChildCount(); i++) {
            TextView childAt = (TextView) allTagsView.getChildAt(i);
            if (deleteTag.equals(childAt.getText())) {
                childAt.setTag("unselected");
                toggleTagState(childAt, false);
            }
        }
    }

    /**
     * Tapping a full-list tag toggles it: a selected one is removed, an unselected one is put at
     * the front of both chosen collections.
     */
    private void clickTagAllTags(TextView view) {
        String tag = view.getText().toString();
        // The view's tag object holds the "selected"/"unselected" state set by toggleTagState and
        // getTagTextViewWithStyle.
        if (view.getTag().equals("selected")) {
            deleteTagAddedTags(view);
        } else {
            isTip = true;
            addedTags.add(0, tag);
            addedTagsView(getTagTextViewWithStyle(tag), true);

            for (int i = 0; i < allTagsView.getChildCount(); i++) {
                TextView childAt = (TextView) allTagsView.getChildAt(i);
                if (tag.equals(childAt.getText())) {
                    childAt.setTag("selected");
                    toggleTagState(childAt, true);
                }
            }
        }
    }

    /**
     * New tag views start in the "unselected" state; callers restyle them when they represent a
     * chosen tag.
     */
    private TextView getTagTextViewWithStyle(String tag) {
        TextView textView = new TextView(this);
        textView.setText(tag);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
        textView.setTextAppearance(this, R.style.XSL_Tag_Patient);
        int pd = ScreenUtil.dip2px(this, 10.0F);
        int pdHeit = ScreenUtil.dip2px(this, 4.0F);
        textView.setPadding(pd, pdHeit, pd, pdHeit);
        textView.setTag("unselected");
        return textView;
    }

    // 改变标签颜色
    private void toggleTagState(TextView view, boolean isSelected) {
        // Sets the state string as well as the colours, so getTag always agrees with how the view
        // looks.
        if (isSelected) {
            view.setTextColor(getResources().getColor(R.color.xsl_bg_white));
            view.setBackgroundResource(R.drawable.xsl_patient_tag_bg_added);
            view.setTag("selected");
        } else {
            view.setTextColor(getResources().getColor(R.color.xsl_text_t1));
            view.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
            view.setTag("unselected");
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setAllTagView(List<String> tags) {
        // Full-list tags already in addedTags are drawn selected when they arrive.
        if (null != tags && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                TextView textView = getTagTextViewWithStyle(tags.get(i));
                for (String addedTag : addedTags) {
                    if (addedTag.equals(tags.get(i))) {
                        textView.setTag("selected");
                        toggleTagState(textView, true);
                        break;
                    }
                }
                textView.setOnClickListener(view -> {
                    clickTagAllTags(textView);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                allTagsView.addView(textView);
            }
        } else if (addedTags.size() == 0) {
            // With no tags to offer and none chosen, the edit field gets focus and the keyboard
            // opens so the user can type a first tag.
            etTag.requestFocus();
            KeyBoardUtils.showKeyboard(this);
        }
    }

    @Override
    public void saveFinish(boolean result) {
        // On false the screen stays open with the current selection.
        if (result) {
            doFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter may be null if onCreate did not get as far as initData.
        if (null != mPresenter) {
            mPresenter.stop();
        }
    }
}
