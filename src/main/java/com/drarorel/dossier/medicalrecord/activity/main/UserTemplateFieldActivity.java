package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;

/**
 * Creates a custom template field: the user types its name and picks its value type (text,
 * number or date). Saving returns templateType (as given), templateFormat and templateName.
 */
public class UserTemplateFieldActivity extends BaseActivity {
    private static final String[] FORMATS = {"文本", "数字", "日期"};

    private EditText nameInput;
    private RadioGroup formatGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TopBarView topBar = new TopBarView(this);
        topBar.setTitle(getString(R.string.create_custom_fields));
        topBar.setRightSubmitText(getString(R.string.common_save));
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                save();
            }
        });
        root.addView(topBar);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(padding, padding, padding, 0);
        root.addView(nameInput, inputParams);
        formatGroup = new RadioGroup(this);
        formatGroup.setOrientation(RadioGroup.HORIZONTAL);
        formatGroup.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < FORMATS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText(FORMATS[i]);
            formatGroup.addView(button);
        }
        formatGroup.check(1);
        root.addView(formatGroup);
        setContentView(root);
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameInput.requestFocus();
            return;
        }
        Intent data = new Intent();
        data.putExtra("templateType", getIntent().getIntExtra("templateType", 0));
        data.putExtra("templateFormat", formatGroup.getCheckedRadioButtonId() - 1);
        data.putExtra("templateName", name);
        setResult(RESULT_OK, data);
        finish();
    }
}
