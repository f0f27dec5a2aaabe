/*
 * Drives one screen for creating, editing or previewing a schedule entry: a text of at most 40
 * code points, a start and end time from date pickers, and up to three reminders picked in a
 * bottom dialog. A schedule id of -1 means a new entry; any other id makes the presenter load the
 * entry and call back setScheduleDetail, which fills the form, stores the baseline and sets
 * editability. Reminders live twice: remainList holds the chosen titles, while bottomBeans holds
 * the dialog's check and enable state, matched to them by title and to resetTypes by index.
 * Saving, deleting and leaving all read the form back through setCurrItem.
 */
package com.obleren.schedulelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.schedulelib.model.ScheduleBean;
import com.obleren.schedulelib.presenter.ScheduleEditContract;
import com.obleren.schedulelib.presenter.ScheduleEditPresenter;
import com.obleren.schedulelib.utils.DateUtils;
import com.obleren.schedulelib.utils.SoftInputUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomBean;
import com.obleren.xDesign.alert.CheckBottomAdapter;
import com.obleren.xDesign.alert.TitleBottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.datepicker.CustomDatePicker;
import com.obleren.xDesign.datepicker.DateFormatUtils;
import com.obleren.xDesign.scheme.XSLScheme;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建/编辑日程页面
 */
public class ScheduleEditActivity extends BaseActivity implements ScheduleEditContract.View {

    /**
     * Extra key used twice: callers pass the selected calendar day in it, and toFinish returns a
     * time under the same key.
     */
    public static final String EXTRA_TIME_MILL = "timeMillis";
    public static final String EXTRA_SCHEDULE_ID = "scheduleId";

    private ImageView imgBack;   //返回 X 图标

    private TextView editTitle;    //标题 ：创建/编辑 日程

    private Button scheduleSave;     //保存按钮

    private EditText content;   //输入框内容

    private View contentLine;   //编辑框的下划线


    private XSLTextInputLayout startTimeLayout;   //开始时间输入框

    private ImageView imgStartTime;   // 开始时间选择图标

    private XSLTextInputLayout endTimeLayout;  //结束时间输入框

    private ImageView imgEndTime;  //结束时间选择图标

    private TextView endTimeTip;  //结束时间 提示文本

    private RecyclerView remainRecyclerView;    //提醒列表

    /**
     * Reminder minute counts as strings from R.array.remain_tip; index i lines up with bottomBeans
     * index i, which getRemains relies on.
     */
    private String[] resetTypes;

    private XSLTextInputLayout remaindLayout;   //提醒时间 选择结果

    private TextView addRemaind;   // 提醒按钮

    private ScheduleEditRemainListAdapter remainAdapter;  //提醒列表的列表适配器

    /**
     * Titles of chosen reminders as produced by DateUtils.formatMinute, so they compare equal to
     * BottomBean titles built the same way.
     */
    private List<String> remainList = new ArrayList<>();   //提醒的项

    private Button deleteRemain;     //删除 日程按钮

    private Button goAction;   //关联操作按钮

    private ScheduleEditPresenter mPresenter;

    private String oldTextString;  //为限制输入框输入个数，记录上一个

    private long timeMillis = 0;      //日历中选中的该天的时间，

    private int scheduleId = -1;    //日程的id ，为-1代表添加

    /**
     * Option rows for the reminder dialog, rebuilt by initBottomData and resynced from remainList
     * by resetBottomBeans.
     */
    private List<BottomBean> bottomBeans = new ArrayList<>();

    /**
     * Baseline for the unsaved-changes check; an empty Items until setScheduleDetail replaces it
     * with the loaded entry.
     */
    private ScheduleBean.Items oldItem = new ScheduleBean.Items();

    private boolean editable;     //该日程是否可以编辑

    /**
     * Reused form snapshot, refilled by setCurrItem before every save and back check.
     */
    private ScheduleBean.Items currItem;

    /**
     * Both pickers are built on first use and kept, so their year range is fixed when the picker
     * is first opened.
     */
    private CustomDatePicker startTimePicker;

    private CustomDatePicker endTimePicker;

    /**
     * 提供静态跳转
     *
     * @param activity   从哪儿来
     * @param timeMillis 日历选中的时间
     * @param SchId      日程id -1 添加
     */
    public static void start(Activity activity, long timeMillis, int SchId) {
        Intent intent = new Intent(activity, ScheduleEditActivity.class);
        intent.putExtra(ScheduleEditActivity.EXTRA_TIME_MILL, timeMillis);
        intent.putExtra(ScheduleEditActivity.EXTRA_SCHEDULE_ID, SchId);
        // Result code 100 is what the calling activity sees in onActivityResult; toFinish fills
        // the result extras.
        activity.startActivityForResult(intent, 100);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_schedule_edit);
        // initView must run first: it reads the extras and resetTypes that initData and
        // initBottomData need.
        initView();
        initData();
    }


    private void initView() {
        resetTypes=getResources().getStringArray(R.array.remain_tip);
        timeMillis = getIntent().getLongExtra(EXTRA_TIME_MILL, 0);
        scheduleId = getIntent().getIntExtra(EXTRA_SCHEDULE_ID, -1);
        imgBack = findViewById(R.id.img_back);
        editTitle = findViewById(R.id.tv_sch_title);
        scheduleSave = findViewById(R.id.tv_schedule_save);
        content = findViewById(R.id.et_sch_content);
        contentLine = findViewById(R.id.sch_content_line);
        startTimeLayout = findViewById(R.id.sch_edit_start_time_layout);
        // Time fields take no focus, so tapping them goes to their click listeners, which open the
        // pickers instead of a keyboard.
        startTimeLayout.getInputEditText().setFocusable(false);
        imgStartTime = findViewById(R.id.sch_img_start_time);
        endTimeLayout = findViewById(R.id.sch_edit_end_time_layout);
        //禁止输入框弹出键盘。
        endTimeLayout.getInputEditText().setFocusable(false);
        imgEndTime = findViewById(R.id.sch_img_end_time);
        endTimeTip = findViewById(R.id.tv_end_time_tip);
        remaindLayout = findViewById(R.id.sch_edit_remind_layout);
        remaindLayout.getInputEditText().setEnabled(false);
        addRemaind = findViewById(R.id.sch_edit_add_remaind);
        remainRecyclerView = findViewById(R.id.rl_remain);
        deleteRemain = findViewById(R.id.tv_delete_remain);
        goAction = findViewById(R.id.tv_go);

        //编辑时，显示删除按钮
        deleteRemain.setVisibility(scheduleId == -1 ? View.GONE : View.VISIBLE);

        editTitle.setText(getString(scheduleId == -1 ? R.string.sch_create_schedule : R.string.sch_edit_schedule));

        //@ 如果选中的时间当天，则为当前时间。如不是则为8点。
        String currySelectDay = DateFormatUtils.long2Str(timeMillis, "yyyy-MM-dd");
        String currDay = DateFormatUtils.long2Str(System.currentTimeMillis(), "yyyy-MM-dd");

        // Dates are compared as yyyy-MM-dd strings, so any time on today's date counts as today.
        if (currySelectDay.equals(currDay)) {  //是当天  显示当前时间
            startTimeLayout.getInputEditText().setText(DateFormatUtils.long2Str(System.currentTimeMillis(), true));
        } else {
            //不是当天，显示选中日期加上 08:00
            currySelectDay = currySelectDay + " 08:00";
            long defaultTime = DateFormatUtils.str2Long(currySelectDay, true);
            startTimeLayout.getInputEditText().setText(DateFormatUtils.long2Str(defaultTime, true));
        }

        // Removal callback for a reminder row: unchecks the matching dialog option before removing
        // the title, because the title is looked up by pos and would be gone afterwards.
        remainAdapter = new ScheduleEditRemainListAdapter(this, remainList, (item, pos) -> {
            for (BottomBean bean : bottomBeans) {
                if (bean.getTitle().equals(remainList.get(pos))) {
                    bean.setCheck(false);
                }
            }

            remainList.remove(pos);
            remainAdapter.notifyItemRemoved(pos);
            remainAdapter.notifyDataSetChanged();
            // At three reminders the add button hides, so with one removed it shows again.
            addRemaind.setVisibility(remainList.size() >= 3 ? View.GONE : View.VISIBLE);
            if (remainList.size() == 0) {   //如果提醒都删除了，就显示输入框
                remaindLayout.getInputEditText().setText("");
                remaindLayout.setInputEditTextVisibile(true);
            }
            scheduleSave.setEnabled(checkSave());   //检查保存按钮状态
        });

        remainRecyclerView.setAdapter(remainAdapter);
        remainRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Save starts disabled here for a new entry, since the end-time field is still empty.
        scheduleSave.setEnabled(checkSave());  //检查保存按钮状态
        content.requestFocus();   //输入框获得焦点
        setListener();
    }


    private void initData() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            XToast.makeText(this, getString(R.string.sch_net_error)).show();
        }

        // bottomBeans is only empty on the first call; later refreshes go through showRemainAlert
        // or resetBottomBeans.
        if (bottomBeans.size() == 0) {
            initBottomData();
        }

        //创建日程时，直接弹出键盘。
        if (scheduleId == -1) {
            // Presenter is created after the views exist, because its detail callback writes
            // straight into them.
            SoftInputUtils.KeyBoard(content, "open");
        }

        mPresenter = new ScheduleEditPresenter(this);
        if (scheduleId != -1) {
            //只有编辑时，才去请求详情数据
            mPresenter.start(scheduleId);
        }
    }

    private void initBottomData() {

        if (bottomBeans != null) {
            // Clearing first keeps the option list from doubling when this is called again from
            // showRemainAlert.
            bottomBeans.clear();
        }

        for (String strType : resetTypes) {
            // Each option is enabled, and only the one whose value is 5 starts checked.
            bottomBeans.add(new BottomBean(DateUtils.formatMinute(Integer.valueOf(strType)), (Integer.valueOf(strType) == 5), true));
        }
    }


    private void setListener() {

        imgBack.setOnClickListener(view -> {
                    checkBack();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
        );


        preventRepeatedClick(scheduleSave, view -> {
            toSave();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });


        // Runs on every layout pass to guess whether the soft keyboard is open from how far the
        // visible frame's bottom sits above the root view's height.
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    Rect r = new Rect();
                    content.getWindowVisibleDisplayFrame(r);
                    int heightDiff = content.getRootView().getHeight() - r.bottom;
                    // A gap over 200 px is treated as an open keyboard; the light line then shows
                    // whether or not there is text.
                    if (heightDiff > 200) { // 软键盘弹起
                        contentLine.setBackgroundColor(getResources().getColor(R.color.sch_line_color));
                    } else {
                        //有输入内容显示深色分割线，否则显示浅色
                        if (TextUtils.isEmpty(content.getText())) {   //判断是否有输入内容
                            contentLine.setBackgroundColor(getResources().getColor(R.color.sch_line_color));
                        } else {
                            contentLine.setBackgroundColor(getResources().getColor(R.color.xsl_black_alpha_5));
                        }
                    }
                });


        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Snapshot of the text before each edit, used by afterTextChanged to undo an edit
                // that goes past the limit.
                oldTextString = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    String text = editable.toString();
                    // setText below triggers this watcher again; on that pass beforeTextChanged
                    // stores the same text, so the equality check stops the recursion.
                    if (!oldTextString.equals(text)) {
                        long codePointCount = Character.codePointCount(text, 0, text.length());
                        // Counting code points lets a character made of two UTF-16 units count
                        // once; with 40 already entered, a 41st makes the count 41 and the old
                        // text is put back.
                        if (codePointCount > 40) {       //限制最多输入40字
                            text = oldTextString;
                        }
                        content.setText(text);
                        content.setSelection(text.length()); //光标一直在文字最后
                    }
                } else {    //输入框没有内容添加浅色线
                    contentLine.setBackgroundColor(getResources().getColor(R.color.sch_line_color));
                }
                scheduleSave.setEnabled(checkSave());   //检查保存按钮是否可用
            }
        });


        //结束时间输入框焦点变化时，切换提示文本
        endTimeLayout.setFacusChangeListener(hasFacus -> {
            // The end-time hint hides while the field has focus and shows when it loses focus.
            endTimeTip.setVisibility(hasFacus ? View.GONE : View.VISIBLE);
        });




        endTimeLayout.getInputEditText().setOnClickListener(view -> {
            //关闭键盘
            SoftInputUtils.KeyBoard(content, "close");
            showEndTimePicker();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        preventRepeatedClick(addRemaind, view -> {
            //关闭键盘
            SoftInputUtils.KeyBoard(content, "close");
            showRemainAlert();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });


        startTimeLayout.getInputEditText().setOnClickListener(view -> {
            //关闭键盘
            SoftInputUtils.KeyBoard(content, "close");
            showStartTimePicker();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        preventRepeatedClick(deleteRemain,view -> {
            showDeleteAlert();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    /**
     * 是否需要提示退出
     */
    private void checkBack() {  //用户修改过可编辑的日程，就提示离开。
        // Back check: editable starts false and is set only from loaded detail, so a new entry, or
        // one loaded without state, exits without a prompt; otherwise the snapshot is compared
        // with oldItem using Items.equals.
        setCurrItem();
        if (!editable || currItem.equals(oldItem)) {  //该条日程不可编辑，或者数据没有改变，直接退出。
            finish();
        } else {
            exitAlert();
        }

    }


    /**
     * 判断保存按钮状态
     */
    private boolean checkSave() {   //保存按钮激活状态。
        // Reminders are optional; only text, start and end must be filled for save to enable.
        return !TextUtils.isEmpty(content.getText().toString())
                && !TextUtils.isEmpty(startTimeLayout.getInputEditText().getText())
                && !TextUtils.isEmpty(endTimeLayout.getInputEditText().getText());
    }


    private void exitAlert() {
        // Left button leaves without saving; the right button does nothing, which keeps the user
        // on the page.
        XAlert.create(this).setDeleteConfirmStyle(getString(R.string.sch_exit_remind_tip), "", getString(R.string.sch_exit_remind_left), getString(R.string.sch_exit_remind_right),
                new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... input) { }

                    @Override
                    public void onLeftButtonClick() {
                        finish();
                    }
                })
                .show();
    }


    private void showRemainAlert() {
        // With no reminders chosen, the options go back to their defaults, so the option for 5
        // minutes shows checked again.
        if (remainList != null && remainList.size() == 0) {
            initBottomData();
        }

        TitleBottomDialog bottomDialog = new TitleBottomDialog(this);
        bottomDialog.setDataSource(bottomBeans);

        bottomDialog.setClick(new TitleBottomDialog.ItemClick() {
            @Override
            public void onclickChange(CompoundButton compoundButton, CheckBottomAdapter adapter, int position, boolean isChecked) {

                //选择的个数达到三个的时候，未选中的都置灰
                bottomBeans.get(position).setCheck(isChecked);
                // The count is taken after the tapped option's new state is stored, so checking a
                // third option gives 3.
                int count = 0;
                for (BottomBean bean : bottomBeans) {
                    if (bean.isCheck())
                        count++;
                }
                if (count >= 3) {

                    // Only a new check disables the rest; unchecking while three or more are still
                    // checked changes nothing.
                    if (isChecked) {
                        for (int i = 0; i < bottomBeans.size(); i++) {
                            if (!bottomBeans.get(i).isCheck()) {
                                bottomBeans.get(i).setEnable(false);
                                adapter.notifyItemChanged(i);
                                int finalI = i;
                                // Each refresh is posted to run after the checkbox callback
                                // returns, besides the direct notify above.
                                new Handler().post(() -> adapter.notifyItemChanged(finalI));
                            }
                        }
                    }

                } else {
                    //选择的个数不足三个的时候，正常
                    for (int i = 0; i < bottomBeans.size(); i++) {
                        // Below three checked, every disabled option is re-enabled so a new choice
                        // can be made.
                        if (!bottomBeans.get(i).isEnable()) {
                            bottomBeans.get(i).setEnable(true);
                            int finalI1 = i;
                            new Handler().post(() -> adapter.notifyItemChanged(finalI1));
                        }
                    }
                }

            }

            @Override
            public void onConfirmListener() {
                bottomDialog.dismiss();
                remainList.clear();
                // Walking backwards puts the titles into remainList in reverse order of the option
                // list.
                for (int i = bottomBeans.size() - 1; i >= 0; i--) {
                    if (bottomBeans.get(i).isCheck()) {
                        remainList.add(bottomBeans.get(i).getTitle());
                    }
                }

                //仅当有提醒的时候，隐藏 去添加提醒 输入框。
                if(remainList.size()>0) {
                    setRemainGone();
                }
                // Three or more reminders hide the add button; the recycler view is hidden again
                // if none remain.
                addRemaind.setVisibility(remainList.size() >= 3 ? View.GONE : View.VISIBLE);
                remainAdapter.notifyDataSetChanged();
                remainRecyclerView.setVisibility(remainList.size() > 0 ? View.VISIBLE : View.GONE);
                scheduleSave.setEnabled(checkSave());
            }

            @Override
            public void onDismissListener() {
            }
        })
                .setDataSource(bottomBeans)
                .IsaddHeadItem(true, "")
                .IsaddCancelItem(false)
                .setOnTouchOutside(true)
                .show();
    }


    private void resetBottomBeans() {
        // Makes the dialog match remainList: every option enabled, checked exactly when its title
        // is in the list.
        for (BottomBean bean : bottomBeans) {
            bean.setEnable(true);
            if (remainList.contains(bean.getTitle())) {
                bean.setCheck(true);
            } else {
                bean.setCheck(false);
            }
        }
    }



    private void showStartTimePicker() {

        if (startTimePicker == null) {

            long endTime = System.currentTimeMillis();

            startTimePicker = new CustomDatePicker(this, timestamp -> {

                String startTime = DateFormatUtils.long2Str(timestamp, true);
                startTimeLayout.getInputEditText().setText(startTime);
                scheduleSave.setEnabled(checkSave());
            }, DateFormatUtils.str2Long((DateUtils.getYear(new Date()) - 1) + "-1-1", false), DateFormatUtils.str2Long((DateUtils.getYear(new Date()) + 1) + "-12-31 23:59", true));

            startTimePicker.setCanShowAnim(false);
        }

        // Picker opens at the time in the field, or at the current time if the field is empty.
        long begin = TextUtils.isEmpty(startTimeLayout.getInputEditText().getText()) ?
                System.currentTimeMillis() : DateFormatUtils.str2Long(startTimeLayout.getInputEditText().getText().toString(), true);
        startTimePicker.show(begin);

    }


    private void showEndTimePicker() {

        if (endTimePicker == null) {
            long endTime = System.currentTimeMillis();

            endTimePicker = new CustomDatePicker(this, timestamp -> {

                String tillTime = DateFormatUtils.long2Str(timestamp, true);
                endTimeLayout.getInputEditText().setText(tillTime);
                endTimeTip.setVisibility(View.GONE);
                scheduleSave.setEnabled(checkSave());
            }, DateFormatUtils.str2Long((DateUtils.getYear(new Date()) - 1) + "-1-1", false), DateFormatUtils.str2Long((DateUtils.getYear(new Date()) + 1) + "-12-31 23:59", true));

            endTimePicker.setCanShowAnim(false);
        }


        // With no end time yet, the picker opens one hour (1000 * 3600 ms) after the start, so a
        // start of 09:30 opens at 10:30.
        long end = TextUtils.isEmpty(endTimeLayout.getInputEditText().getText()) ?
                DateFormatUtils.str2Long(startTimeLayout.getInputEditText().getText().toString(), true) + 1000 * 3600 :
                DateFormatUtils.str2Long(endTimeLayout.getInputEditText().getText().toString(), true);
        endTimePicker.show(end);
    }


    private void showDeleteAlert() {
        XAlert.create(this).setRightDeleteConfirmStyle(getString(R.string.sch_delete_remind_tip), "", new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick(String... input) {
                // Deletion happens only after the right button confirms; the presenter reports
                // back through deleteSchedule or scheduleDeleted.
                mPresenter.deleteSchedule(scheduleId);
            }
        }).show();
    }


    @Override
    public void setScheduleDetail(ScheduleBean.Items item) {
        if (item == null)
            return;

        // Stored as the baseline that checkBack compares the form against.
        this.oldItem = item;

        content.setText(item.getContent());
        startTimeLayout.getInputEditText().setText(DateFormatUtils.long2Str(item.getStartTime(), true));
        endTimeLayout.getInputEditText().setText(DateFormatUtils.long2Str(item.getEndTime(), true));
        endTimeTip.setVisibility(item.getEndTime() > 0 ? View.GONE : View.VISIBLE);

        if (item.getReminder() != null && item.getReminder().size() > 0) {
            remainList.clear();
            // Reminder minute values become display titles, then resetBottomBeans checks the
            // matching dialog options.
            for (Integer remain : item.getReminder()) {
                remainList.add(DateUtils.formatMinute(remain));
            }

            resetBottomBeans();
            remainAdapter.notifyDataSetChanged();
            remainRecyclerView.setVisibility(View.VISIBLE);
            //仅当有提醒的时候，隐藏 去添加提醒 输入框。
            setRemainGone();
            addRemaind.setVisibility(remainList.size() < 3 ?View.VISIBLE : View.GONE);
        }



        // With no state object, deletability and editability are left as set up in initView.
        if(item.getState()!=null) {
            deleteRemain.setEnabled(item.getState().isDeletable());
            //设置是否可以编辑
            setViewEditable(item.getState().isEditable());
        }

        if (item.getRefs() != null) {
            for (ScheduleBean.Ref ref : item.getRefs()) {
                // Only refs with action type "button" are used, and the break keeps just the first
                // one.
                if ("button".equals(ref.getActionType())) {  //仅支持按钮。
                    goAction.setVisibility(View.VISIBLE);
                    goAction.setText(ref.getActionText());
                    goAction.setOnClickListener(click -> {
                        XSLScheme.go(this, ref.getActionUri());
                        SensorsDataAutoTrackHelper.trackViewOnClick(click);
                    });
                    break;
                }
            }
        }
    }


    private void setRemainGone() {
        // The field gets a single space and loses visibility while reminders show in the list; the
        // removal callback clears it and shows it again when the last reminder goes.
        remaindLayout.getInputEditText().setText(" ");
        remaindLayout.getInputEditText().requestFocus();
        remaindLayout.setInputEditTextVisibile(false);
    }


    @Override
    public void scheduleDeleted() {   //日程被删除
        XToast.makeText(this.getContext(), "该日程已删除").show();

        // Leaves with RESULT_CANCELED and no data, unlike toFinish, which sends RESULT_OK with a
        // time.
        setResult(Activity.RESULT_CANCELED);    //删除时，返回0 ，activity不接收返回值。
        finish();
    }



    /**
     * 设置该项是否可编辑。
     * @param editable 是否可编辑
     */
    private void setViewEditable(boolean editable) {
        // Stored so checkBack knows whether leaving needs a prompt.
        this.editable = editable;
        content.setFocusable(editable);
        startTimeLayout.getInputEditText().setEnabled(editable);
        imgStartTime.setVisibility(editable ? View.VISIBLE : View.GONE);
        endTimeLayout.getInputEditText().setEnabled(editable);
        imgEndTime.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The add button is only hidden here; passing true does not show it again.
        if(!editable){
          addRemaind.setVisibility(View.GONE);
        }
        remainAdapter.setEditable(editable);
        scheduleSave.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Read-only entries also lose the save button and get the preview title.
        editTitle.setText(getString(editable ? R.string.sch_edit_schedule : R.string.sch_preview_schedule));
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void deleteSchedule(boolean success) {    //点击删除
        if (success) {
            // true marks a deletion, so the originally selected day is returned instead of the
            // start time.
            toFinish(true);
        }
    }

    @Override
    public void saveSchedule(boolean success) {  //保存日程
        if (success) {
            XToast.makeText(this, "保存成功").show();
            toFinish(false);
        }
    }

    private void toFinish(boolean deleted) {
        // The result carries the original selected time after a deletion, or the parsed start time
        // after a save.
        Intent intent = new Intent();
        //删除日程时返回原选中时间，否则返回该日程的开始时间。
        intent.putExtra(EXTRA_TIME_MILL,deleted ? timeMillis : DateFormatUtils.str2Long(startTimeLayout.getInputEditText().getText().toString(), true));

        setResult(Activity.RESULT_OK,intent);

        finish();
    }

    private void toSave() {

        //@当【开始时间】晚于【结束时间】时
        //请提醒
        //“开始时间需小于结束时间，请重新选择”
        if (!TextUtils.isEmpty(startTimeLayout.getInputEditText().getText()) && DateFormatUtils.str2Long(startTimeLayout.getInputEditText().getText().toString(), true) > DateFormatUtils.str2Long(endTimeLayout.getInputEditText().getText().toString(), true)) {
            // Equal start and end times pass this check; only a start later than the end stops the
            // save.
            XToast.makeText(this, "开始时间需小于结束时间，请重新选择").show();
            return;
        }

        setCurrItem();

        // setCurrItem puts 0 in the id for a new entry, so 0 picks create and any other id picks
        // modify.
        if (currItem.getId() == 0) {  //创建
            mPresenter.saveSchedule(currItem);
        } else {
            mPresenter.modifySchedule(currItem);
        }

    }

    private void setCurrItem(){

        if (currItem == null) {
            currItem = new ScheduleBean.Items();
        }

        // -1 from the intent becomes 0, the id a new entry is sent with.
        currItem.setId(scheduleId == -1 ? 0 : scheduleId);  //添加时没有id
        // Empty text becomes null and empty times become 0, so the snapshot can still be built
        // from a blank form.
        currItem.setContent(!TextUtils.isEmpty(content.getText()) ? content.getText().toString() : null);
        currItem.setStartTime(!TextUtils.isEmpty(startTimeLayout.getInputEditText().getText()) ? DateFormatUtils.str2Long(startTimeLayout.getInputEditText().getText().toString(), true) : 0);
        currItem.setEndTime(!TextUtils.isEmpty(endTimeLayout.getInputEditText().getText()) ? DateFormatUtils.str2Long(endTimeLayout.getInputEditText().getText().toString(), true) : 0);
        // An empty reminder list is stored as an empty list, not null.
        if (remainList != null && remainList.size() > 0) {
            currItem.setReminder(getRemains());
        } else {
            currItem.setReminder(new ArrayList<>());
        }
    }


    private List<Integer> getRemains() {   //选中的提醒对应的分钟数
        List<Integer> list = new ArrayList<>();
        // Index i of bottomBeans matches resetTypes[i] because initBottomData builds the options
        // in array order; a checked title at index 1 adds the integer value of resetTypes[1].
        for (int i = 0; i < bottomBeans.size(); i++) {
            if (remainList.contains(bottomBeans.get(i).getTitle())) {
                // Only beans shown in the reminder list count. A reminder loaded from the server whose value is not
                // in the remain_tip array gets no bean, so it is dropped on the next save.
                list.add(Integer.valueOf(resetTypes[i]));
            }
        }

        return list;


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key is consumed and sent through the same unsaved-changes check as the close icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
