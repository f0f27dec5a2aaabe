package com.welveza.followup.followupsolution;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.model.FollowupSolutionFormContent;
import com.welveza.followup.model.FollowupSolutionFormItem;

/**
 * A doctor's own follow-up solution: its name and each reminder with what it sends. Opened
 * editable from the solution list, where it leads to the edit screen; read-only elsewhere.
 */
public class FollowupUserdefinedSolutionPreviewActivity extends BaseActivity {
    private static final String EXTRA_SOLUTION = "FOLLOWUP_SOLUTION";
    private static final String EXTRA_EDITABLE = "editable";

    public static void go(Activity activity, FollowupSolution solution) {
        start(activity, solution, true);
    }

    public static void goNoEditable(Activity activity, FollowupSolution solution) {
        start(activity, solution, false);
    }

    private static void start(Activity activity, FollowupSolution solution, boolean editable) {
        Intent intent = new Intent(activity, FollowupUserdefinedSolutionPreviewActivity.class);
        intent.putExtra(EXTRA_SOLUTION, solution);
        intent.putExtra(EXTRA_EDITABLE, editable);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FollowupSolution solution = getIntent().getParcelableExtra(EXTRA_SOLUTION);
        if (solution == null) {
            finish();
            return;
        }
        setTitle(solution.getName());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(this);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setText(solution.getName());
        content.addView(name);
        if (solution.getItems() != null) {
            for (FollowupSolutionFormItem item : solution.getItems()) {
                TextView row = new TextView(this);
                row.setPadding(0, padding, 0, 0);
                StringBuilder text = new StringBuilder(item.getName() == null ? "" : item.getName());
                if (item.getContents() != null) {
                    for (FollowupSolutionFormContent itemContent : item.getContents()) {
                        if (itemContent.getName() != null && !itemContent.getName().isEmpty()) {
                            text.append("\n").append(itemContent.getName());
                        }
                    }
                }
                row.setText(text);
                content.addView(row);
            }
        }
        if (getIntent().getBooleanExtra(EXTRA_EDITABLE, false)) {
            Button edit = new Button(this);
            edit.setText("编辑");
            edit.setOnClickListener(v -> {
                FollowupUserDefinedSolutionModifyActivity.goEditSolutionActivity(this, solution);
                finish();
            });
            content.addView(edit);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }
}
