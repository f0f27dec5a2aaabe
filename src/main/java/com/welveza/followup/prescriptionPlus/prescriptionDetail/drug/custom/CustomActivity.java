/*
 * Lets the user type a custom drug phrase, saves it to the server and returns it to the caller.
 * The top bar's right button triggers the save, and the second argument to setSaveViewVisible
 * tracks whether the input is empty. Only after the server call succeeds is the text placed in the
 * result intent and the screen finished. On failure the screen stays open and shows a toast.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.customview.TopBarView;

public class CustomActivity extends BaseActivity {

    private TopBarView topBar;
    private EditText editText;
    /**
     * Request code passed to startActivityForResult by start. The saved text comes back under the
     * "result" extra with RESULT_OK.
     */
    public static final int INTENT_REQUEST_CODE = 133;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CustomActivity.class);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_custom);
        topBar = findViewById(R.id.top_bar);
        topBar.setTitleLineVisible(false);
        editText = findViewById(R.id.custom_input_view);
        topBar.setTitle("自定义");
        // Starts with false because the input is empty when the screen opens; the watcher below
        // switches the flag as the text changes.
        topBar.setSaveViewVisible(true, false);
        topBar.getSaveView().setText("确定");
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                save(editText.getText().toString());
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
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    topBar.setSaveViewVisible(true, false);
                } else {
                    topBar.setSaveViewVisible(true, true);
                }
            }
        });


    }

    /**
     * 保存
     */
    private void save(String content) {
        // The body is a JSON object with a single "content" field holding the text exactly as
        // typed, without trimming.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content", content);
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService().saveDrugPhrase(jsonObject)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(userResultWrapper -> {
                    // The result is set only here, after a successful save. Leaving through the
                    // left button or a failed request sets no result, so the caller gets
                    // RESULT_CANCELED with no data.
                    XToast.makeText(CustomActivity.this, "保存成功").show();
                    Intent intent = new Intent();
                    intent.putExtra("result", content);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }, throwable -> XToast.makeText(this, throwable == null ?
                        "保存失败" : throwable.getMessage())
                        .show()));
    }
}
