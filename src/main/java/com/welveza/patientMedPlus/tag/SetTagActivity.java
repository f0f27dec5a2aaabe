/*
 * Lets the user pick a patient's tags. Tags passed in by the caller appear as selected chips in
 * one flow layout. All tags delivered through setAllTagView appear as toggleable chips in another,
 * and typed text can be added as a new tag. Every add, move or removal keeps addedTags and the
 * children of addedTagsView in the same order, because removal works by shared index. Saving hands
 * addedTags and groupId to the presenter, and a successful saveFinish returns the list with
 * RESULT_OK.
 */
package com.welveza.patientMedPlus.tag;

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

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.FlowLayout;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patientMedPlus.tag.presenter.SetTagContract;
import com.welveza.patientMedPlus.tag.presenter.SetTagPresenter;
import com.welveza.utils.ViewUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class SetTagActivity extends BaseActivity implements SetTagContract.View {

    @BindView(com.welveza.followup.R.id.tar_toolbar)
    TopBarView titleBar;
    @BindView(R.id.fly_tag_choose)
    FlowLayout addedTagsView;
    @BindView(R.id.fly_all_tag)
    FlowLayout allTagsView;
    @BindView(R.id.et_tag)
    EditText etTag;
    @BindView(R.id.tv_add_tag)
    TextView addTag;
    @BindView(R.id.choose_tag_line)
    View chooseTagLine;
    @BindView(R.id.all_tag_line)
    View allTagTine;

    /**
     * Used as the request code in start, so the caller's onActivityResult receives 100 for results
     * from this screen.
     */
    public static final int RESULT_REFRESH_TAG = 100;
    /**
     * Selected tag names, in the same order as the children of addedTagsView; deleteTagAddedTags
     * removes from both at the same index, so the two must stay aligned.
     */
    private List<String> addedTags = new ArrayList<>();
    private List<String> allTags = new ArrayList<>();
    /**
     * Optional gradient colours from the caller; the last entry is the accent used for the add
     * button's text and border.
     */
    private int[] themeColor;
    private int patientId;
    /**
     * Set on any add, move or removal of a selected tag; when true, closing shows a confirmation
     * alert instead of finishing at once.
     */
    private boolean isTip = false;
    private int groupId;

    /**
     * A null tag list is replaced by an empty one so initData always has a list to copy; the
     * screen is launched for a result with request code RESULT_REFRESH_TAG.
     */
    public static void start(Activity activity, int patientId, int groupId, ArrayList<String> tags, int[] themeColors) {
        Intent intent = new Intent(activity, SetTagActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("group_id", groupId);
        intent.putStringArrayListExtra("added_tags", null != tags ? tags : new ArrayList<String>());
        intent.putExtra("themeColors", themeColors);
        activity.startActivityForResult(intent, RESULT_REFRESH_TAG);
    }

    private SetTagPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settag);
        // Order matters: iniTitleBar reads theme colours and groupId, initView wires the input,
        // and initData creates and starts the presenter.
        iniTitleBar();
        initView();
        initData();
    }

    private void iniTitleBar() {
        themeColor = getIntent().getIntArrayExtra("themeColors");
        groupId = getIntent().getIntExtra("group_id", 0);
        titleBar.setLeftIcon(com.obleren.R.drawable.xsl_titlebar_close);
        titleBar.setTitle(getString(R.string.tag_set));
        // The second argument stays false until a tag exists; addedTagsView switches it to true
        // whenever a chip is added.
        titleBar.setSaveViewVisible(true, false);
        titleBar.setTitleLineVisible(false);
        // Without theme colours the save button, divider lines and add button keep their layout
        // defaults.
        if (themeColor != null && themeColor.length > 0) {
            titleBar.getSaveView().setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColor));
            chooseTagLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themeColor, 30), 8));
            allTagTine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themeColor, 30), 8));
            // Example: with three colours, themeColor[2] gives both the text colour and, at alpha
            // 55, the border of the white background.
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
                // Sends the current selection; the activity closes only when saveFinish reports
                // success.
                mPresenter.saveTags(addedTags, groupId);
            }
        });
    }

    private void initView() {
        // Hidden until the input holds non-blank text, so a click always carries a non-empty
        // trimmed name.
        addTag.setVisibility(View.GONE);
        addTag.setOnClickListener(v -> {
            isTip = true;
            String tagName = etTag.getText().toString().trim();
            // Clearing the field fires afterTextChanged, which hides the add button again.
            etTag.setText("");
            //如果有跟输入的名字相同的选中，选中的标签去重且放在第一位
            for (int index = 0; index < addedTagsView.getChildCount(); index++) {
                // Example: selected [A, B, C] with input C matches index 2; the old chip is
                // removed, a new one goes to position 0, and the list becomes [C, A, B], so view
                // and list order stay aligned.
                if (tagName.equals(((TextView) addedTagsView.getChildAt(index)).getText().toString())) {
                    TextView tagView = getTagTextViewWithStyle(tagName);
                    addedTagsView.removeViewAt(index);
                    addedTagsView(tagView, true);
                    // Moves the existing entry to the front instead of adding a duplicate.
                    addedTags.add(0, addedTags.remove(index));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
            }
            //新标签加到集合和选中视图集合第一位
            TextView tagView = getTagTextViewWithStyle(tagName);
            addedTags.add(0, tagName);
            addedTagsView(tagView, true);

            //所有的标签选中与输入标签的相同标签重置状态
            for (int index = 0; index < allTagsView.getChildCount(); index++) {
                TextView tagAllTag = (TextView) allTagsView.getChildAt(index);
                // Marks the matching chip in the all-tags list as selected so both lists show the
                // same state.
                if (tagName.equals(tagAllTag.getText())) {
                    tagAllTag.setTag("selected");
                    toggleTagState(tagAllTag, true);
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

            }

            @Override
            public void afterTextChanged(Editable temp) {
                // Trimming means input of only spaces keeps the add button hidden.
                int editCounter = temp.toString().trim().length();
                if (editCounter > 0) {
                    addTag.setVisibility(View.VISIBLE);
                } else {
                    addTag.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        patientId = getIntent().getIntExtra("patient_id", -1);
        addedTags.clear();
        // Copies the caller's names into this activity's own list, so later edits change only
        // addedTags.
        addedTags.addAll(getIntent().getStringArrayListExtra("added_tags"));
        mPresenter = new SetTagPresenter(this, patientId, -1);
        mPresenter.start();
        // Pre-selected tags are shown in their given order and switch the save action on.
        if (addedTags != null && addedTags.size() > 0) {
            titleBar.setSaveViewVisible(true, true);
            setaddedTagsView();
        }

    }

    private void setaddedTagsView() {
        for (int index = 0; index < addedTags.size(); index++) {
            TextView tagTextView = getTagTextViewWithStyle(addedTags.get(index));
            // false appends, so chips follow the order of addedTags.
            addedTagsView(tagTextView, false);
        }
    }

    /**
     * Styles a chip as selected and makes a click remove it. isAddedFirst inserts at position 0 to
     * mirror addedTags.add(0, ...); otherwise the chip is appended, as during the initial load.
     */
    private void addedTagsView(TextView tagChooseTextView, boolean isAddedFirst) {
        titleBar.setSaveViewVisible(true, true);
        tagChooseTextView.setTag("selected");
        toggleTagState(tagChooseTextView, true);
        tagChooseTextView.setOnClickListener(v -> {
            deleteTagAddedTags(tagChooseTextView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        if (isAddedFirst) {
            addedTagsView.addView(tagChooseTextView, 0);
        } else {
            addedTagsView.addView(tagChooseTextView);
        }
    }

    /**
     * Only the alert's left button finishes the activity; the right button's callback does
     * nothing. Finishing here sets no result, so the caller receives RESULT_CANCELED.
     */
    private void beforeFinish() {
        if (isTip) {
            XAlert.create(this)
                    .setDeleteConfirmStyle(getString(R.string.exit_alert_title), "", getString(R.string.exit_alert_left), getString(R.string.exit_alert_right), new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                            SetTagActivity.this.finish();
                        }

                        @Override
                        public void onRightButtonClick(String... dateTimes) {
                        }
                    }).show();
        } else {
            finish();
        }
    }

    private void doFinish() {
        Intent intent = new Intent();
        // The cast holds because addedTags is created as an ArrayList.
        intent.putStringArrayListExtra("added_tags", (ArrayList<String>) addedTags);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Matches by text, so it works whether the clicked view is a selected chip or a chip from the
     * all-tags list. Only the first matching chip is removed, and the list entry at that same
     * index goes with it.
     */
    private void deleteTagAddedTags(TextView textView) {
        //已选标签视图去掉该标签并且删除存储该标签的集合
        String tagName = textView.getText().toString();
        for (int index = 0; index < addedTagsView.getChildCount(); index++) {
            if (tagName.equals(((TextView) addedTagsView.getChildAt(index)).getText())) {
                // isTip is set only when a selected tag was actually found and removed.
                isTip = true;
                addedTagsView.removeViewAt(index);
                addedTags.remove(index);
                break;
            }
        }

        //所有标签视图中，该标签重置状态
        for (int index = 0; index < allTagsView.getChildCount(); index++) {
            TextView tagAllTag = (TextView) allTagsView.getChildAt(index);
            // Every all-tags chip with this text is reset to unselected.
            if (tagName.equals(tagAllTag.getText())) {
                tagAllTag.setTag("unselected");
                toggleTagState(tagAllTag, false);
            }
        }
    }

    /**
     * The view's tag string records its state: a selected chip is deselected through
     * deleteTagAddedTags, an unselected one is added to the front of both addedTags and the
     * selected chips.
     */
    private void clickTagAllTags(TextView tagTextView) {
        String tagName = tagTextView.getText().toString();
        if (tagTextView.getTag().equals("selected")) {
            deleteTagAddedTags(tagTextView);
        } else {
            isTip = true;
            addedTags.add(0, tagName);
            TextView tagChooseText = getTagTextViewWithStyle(tagName);
            addedTagsView(tagChooseText, true);
            for (int index = 0; index < allTagsView.getChildCount(); index++) {
                TextView tagAllTag = (TextView) allTagsView.getChildAt(index);
                if (tagName.equals(tagAllTag.getText())) {
                    tagAllTag.setTag("selected");
                    toggleTagState(tagAllTag, true);
                }
            }
        }
    }

    /**
     * Each new chip starts with tag "unselected" and the plain background; padding is 10dp
     * horizontally and 4dp vertically, converted to pixels.
     */
    private TextView getTagTextViewWithStyle(String tagName) {
        TextView tagTextView = new TextView(this);
        tagTextView.setText(tagName);
        tagTextView.setGravity(Gravity.CENTER_VERTICAL);
        tagTextView.setBackgroundResource(com.obleren.R.drawable.xsl_patient_tag_bg);
        tagTextView.setTextAppearance(this, com.obleren.R.style.XSL_Tag_Patient);
        int paddingH = ScreenUtil.dip2px(this, 10f);
        int paddingV = ScreenUtil.dip2px(this, 4f);
        tagTextView.setPadding(paddingH, paddingV, paddingH, paddingV);
        tagTextView.setTag("unselected");
        return tagTextView;
    }

    /**
     * Keeps the view's tag string in step with its look, since clickTagAllTags reads that string
     * to choose between adding and removing.
     */
    private void toggleTagState(TextView tagTextView, boolean isSelected) {
        if (isSelected) {
            tagTextView.setTextColor(getResources().getColor(com.obleren.R.color.white));
            tagTextView.setBackgroundResource(com.obleren.R.drawable.xsl_patient_tag_bg_added);
            tagTextView.setTag("selected");
        } else {
            tagTextView.setTextColor(getResources().getColor(com.obleren.R.color.xsl_text_t1));
            tagTextView.setBackgroundResource(com.obleren.R.drawable.xsl_patient_tag_bg);
            tagTextView.setTag("unselected");
        }
    }

    /**
     * Builds one clickable chip per tag, pre-selecting those already in addedTags. With no tags at
     * all and nothing selected, it focuses the input and opens the keyboard so the user can type
     * the first tag.
     */
    @Override
    public void setAllTagView(List<String> tags) {
        if (tags != null && tags.size() > 0) {
            for (int index = 0; index < tags.size(); index++) {
                TextView tagTextView = getTagTextViewWithStyle(tags.get(index));
                for (String tagChoose : addedTags) {
                    if (tagChoose.equals(tags.get(index))) {
                        tagTextView.setTag("selected");
                        toggleTagState(tagTextView, true);
                        break;
                    }
                }
                tagTextView.setOnClickListener(v -> {
                    clickTagAllTags(tagTextView);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                allTagsView.addView(tagTextView);
            }
        } else {
            if (addedTags.size() == 0) {
                etTag.requestFocus();
                ViewUtil.showKeyboard(this);
            }
        }
    }

    @Override
    public void saveFinish(boolean isSuccess) {
        // A failed save leaves the screen open with the selection unchanged.
        if (isSuccess)
            doFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the presenter was never created.
        if (null != mPresenter) {
            mPresenter.stop();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
