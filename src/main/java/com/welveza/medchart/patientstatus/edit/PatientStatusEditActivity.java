/*
 * Screen that creates a new status or renames an existing one. With no status passed under
 * EDIT_STATUS it sends only a name to create one; with one passed it sends that status's fields in
 * a one-element array. The text watcher caps the length and blocks any name found in the passed
 * name list. A successful save returns RESULT_OK and closes the screen.
 */
package com.welveza.medchart.patientstatus.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.views.TitleBar;
import com.welveza.medchart.patientstatus.StatusModel;
import com.welveza.utils.EmptyErrorHandler;

import java.util.ArrayList;

public class PatientStatusEditActivity extends AppCompatActivity {

    /**
     * The delete screen uses the same key for its status list, where it holds status models rather
     * than names.
     */
    public static String KEY_CURRENT_STATUS = "current_status";
    public static String EDIT_STATUS = "edit_status";

    /**
     * Maximum number of characters kept in the name field.
     */
    int MAX_LENGTH = 20;
    @BindView(R.id.edit_status_title)
    TitleBar titleBar;
    @BindView(R.id.edit_stauts)
    EditText editText;
    @BindView(R.id.duplicate_tips)
    TextView duplicateTips;
    private ArrayList<String> statusNameArray;
    private StatusModel editStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_patient_status);
        ButterKnife.bind(this);
        statusNameArray = getIntent().getStringArrayListExtra(KEY_CURRENT_STATUS);
        editStatus = getIntent().getParcelableExtra(EDIT_STATUS);
        initView();
    }

    private void initView() {
        // A new status starts empty. Editing prefills the current name and puts the cursor at its
        // end.
        String temp = editStatus != null ? editStatus.getName() : "";
        editText.setText(temp);
        editText.setSelection(temp.length());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                String name = editText.getText().toString();
                // An empty name or one already in the list ends here without sending a request or
                // showing a message.
                if (name.length() == 0 || statusNameArray.contains(name)) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastWrapper.warn(R.string.common_check_network_failed);
                    return;
                }
                JSONObject data = new JSONObject();
                data.put("name", name);
                // Creating treats a null result as a failure, while editing accepts any result.
                if (editStatus == null) {
                    StatusModel.newStatus(data).subscribe(result -> {
                        if (result != null) {
                            setResult(RESULT_OK, null);
                            finish();
                        } else {
                            ToastWrapper.faile(com.obleren.R.string.common_save_fail);
                        }
                    }, throwable -> ToastWrapper.faile(com.obleren.R.string.common_save_fail));
                } else {
                    // The existing status, order and id travel with the new name, and the object
                    // is wrapped as {"patientStatus": [data]}.
                    data.put("status", editStatus.getStatus());
                    data.put("order", editStatus.getOrder());
                    data.put("id", editStatus.getId());
                    JSONArray patientStatus = new JSONArray();
                    patientStatus.add(data);
                    JSONObject patientStatusJson = new JSONObject();
                    patientStatusJson.put("patientStatus", patientStatus);
                    StatusModel.editStatus(patientStatusJson).subscribe(reuslt -> {
                        setResult(RESULT_OK, null);
                        finish();
                    }, throwable -> ToastWrapper.faile(com.obleren.R.string.common_save_fail));
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Example: pasting 25 characters cuts the text to 20. That setText fires this
                // watcher again, and the second pass, now within the limit, runs the duplicate
                // check below.
                if (temp.length() > MAX_LENGTH) {
                    editText.setText(temp.substring(0, MAX_LENGTH));
                    editText.setSelection(MAX_LENGTH);
                    return;
                }

                if (statusNameArray.contains(temp)) {
                    titleBar.setRightButtonEnable(false);
                    duplicateTips.setVisibility(View.VISIBLE);
                } else {
                    duplicateTips.setVisibility(View.INVISIBLE);
                    // A name made only of spaces keeps the save button disabled.
                    titleBar.setRightButtonEnable(temp.trim().length() > 0);
                }
            }
        });
    }
}
