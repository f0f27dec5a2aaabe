package com.welveza.followup.followupsolution;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.model.FollowupSolutionFormContent;
import com.welveza.followup.model.FollowupSolutionFormItem;
import com.welveza.followup.model.SolutionRemindFormDate;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates or edits a doctor's own follow-up solution: its name and its reminders, each a number
 * of days from the base date and the text it sends. A new solution starts from the two-reminder
 * default, or, for the first solution of a patient ("defaultSolution"), from the first-use
 * default. Saving sends the solution as JSON and tells the solution list.
 */
public class FollowupUserDefinedSolutionModifyActivity extends BaseActivity {
    private static final String EXTRA_SOLUTION = "FOLLOWUP_SOLUTION";
    private static final String EXTRA_IS_CREATE = "isCreate";

    private FollowupSolution solution;
    private boolean isCreate;
    private EditText nameEdit;
    private LinearLayout itemList;
    private final List<EditText> dayEdits = new ArrayList<>();
    private final List<EditText> contentEdits = new ArrayList<>();

    public static void goCreateSolutionActivity(Activity activity) {
        start(activity, FollowupSolution.createDefaultSolutionForCreation(), true);
    }

    public static void goCreateSolutionActivity(Activity activity, String type, String patientId) {
        start(activity, FollowupSolution.DEFAULT_SOLUTION.equals(type)
                ? FollowupSolution.createFirstUseDefaultSolution()
                : FollowupSolution.createDefaultSolutionForCreation(), true);
    }

    static void goEditSolutionActivity(Activity activity, FollowupSolution solution) {
        start(activity, solution, false);
    }

    private static void start(Activity activity, FollowupSolution solution, boolean isCreate) {
        Intent intent = new Intent(activity, FollowupUserDefinedSolutionModifyActivity.class);
        intent.putExtra(EXTRA_SOLUTION, solution);
        intent.putExtra(EXTRA_IS_CREATE, isCreate);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        solution = getIntent().getParcelableExtra(EXTRA_SOLUTION);
        isCreate = getIntent().getBooleanExtra(EXTRA_IS_CREATE, true);
        if (solution == null) {
            finish();
            return;
        }
        if (solution.getItems() == null) {
            solution.setItems(new ArrayList<>());
        }
        setTitle(isCreate ? "新建随访方案" : "编辑随访方案");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        nameEdit = new EditText(this);
        nameEdit.setHint("方案名称");
        nameEdit.setText(solution.getName());
        content.addView(nameEdit);
        itemList = new LinearLayout(this);
        itemList.setOrientation(LinearLayout.VERTICAL);
        content.addView(itemList);
        for (FollowupSolutionFormItem item : solution.getItems()) {
            addItemRow(item);
        }
        Button add = new Button(this);
        add.setText("添加提醒");
        add.setOnClickListener(v -> {
            readItems();
            FollowupSolutionFormItem item = FollowupSolutionFormItem.createDefaultDataRow();
            item.setOrderNum(solution.getItems().size() + 1);
            solution.getItems().add(item);
            addItemRow(item);
        });
        content.addView(add);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        content.addView(save);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    private void addItemRow(FollowupSolutionFormItem item) {
        SolutionRemindFormDate date = TextUtils.isEmpty(item.getJson()) ? new SolutionRemindFormDate()
                : JSON.parseObject(item.getJson(), SolutionRemindFormDate.class);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = new TextView(this);
        label.setText("第几天");
        row.addView(label);
        EditText days = new EditText(this);
        days.setInputType(InputType.TYPE_CLASS_NUMBER);
        days.setText(String.valueOf(date.getTotalDays()));
        row.addView(days);
        EditText text = new EditText(this);
        text.setHint("提醒内容");
        List<FollowupSolutionFormContent> contents = item.getContents();
        text.setText(contents == null || contents.isEmpty() ? "" : contents.get(0).getName());
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        itemList.addView(row);
        dayEdits.add(days);
        contentEdits.add(text);
    }

    /** Copies the rows back into the items: period (whole weeks when divisible) and content. */
    private void readItems() {
        List<FollowupSolutionFormItem> items = solution.getItems();
        for (int i = 0; i < items.size() && i < dayEdits.size(); i++) {
            FollowupSolutionFormItem item = items.get(i);
            String daysText = dayEdits.get(i).getText().toString().trim();
            int totalDays = TextUtils.isEmpty(daysText) ? 0 : Integer.parseInt(daysText);
            SolutionRemindFormDate date = new SolutionRemindFormDate();
            date.setTotalDays(totalDays);
            date.setWeek(totalDays % 7 == 0 ? totalDays / 7 : 0);
            item.setJson(JSON.toJSONString(date));
            item.setName(String.format(getString(R.string.followup_solution_defined_date_period), date.toString()));
            FollowupSolutionFormContent itemContent = new FollowupSolutionFormContent();
            itemContent.setName(contentEdits.get(i).getText().toString().trim());
            List<FollowupSolutionFormContent> contents = new ArrayList<>();
            contents.add(itemContent);
            item.setContents(contents);
        }
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请填写方案名称");
            return;
        }
        if (NetworkUtils.noNetworkConnection()) {
            showToast("网络连接不可用");
            return;
        }
        readItems();
        solution.setName(name);
        HashMap<String, String> body = new HashMap<>();
        body.put("json", JSON.toJSONString(solution));
        addSubscription(MedChartHttpClientSolution.getServiceInstance().createOrUpdateDefinedFollowupSolution(body)
                .lift(new MedChartHttpResponseOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(saved -> {
                    FollowupSolution result = saved == null ? solution : saved;
                    if (isCreate) {
                        FollowupSolutionListActivity.refreshSolutionListAfterSolutionAdded(result);
                    } else {
                        FollowupSolutionListActivity.refreshSolutionListAfterSolutionUpdated(result);
                    }
                    finish();
                }, new MedChartDefaultErrorHandler()));
    }
}
