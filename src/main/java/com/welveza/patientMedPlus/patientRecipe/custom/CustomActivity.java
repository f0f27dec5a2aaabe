/*
 * Lets the user enter a custom drug phrase, saves it to the server and returns it to the calling
 * activity. The top bar's save view stays visible, and its second flag follows whether the input
 * is empty. Pressing it posts the text. On success the activity finishes with RESULT_OK and the
 * text under the "result" extra. On failure it shows a toast and stays open.
 */
package com.welveza.patientMedPlus.patientRecipe.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.google.gson.JsonObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;

public class CustomActivity extends BaseActivity {

    /**
     * Request code (0x85, 133 decimal) that the caller matches in onActivityResult to pick up the
     * saved text.
     */
    public static final int INTENT_REQUEST_CODE = 0x85;
    private TopBarView topBar;
    private EditText editText;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CustomActivity.class);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        topBar = findViewById(R.id.top_bar);
        topBar.setTitleLineVisible(false);
        editText = findViewById(R.id.custom_input_view);
        topBar.setTitle("自定义");
        // The second flag starts false because the input begins empty; afterTextChanged flips it
        // as the user types.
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
                if (TextUtils.isEmpty(editText.getText().toString()))
                    topBar.setSaveViewVisible(true, false);
                else
                    topBar.setSaveViewVisible(true, true);
            }
        });
    }

    private void save(String content) {
        // The request body is a JSON object with one "content" field holding the raw text, e.g.
        // {"content":"twice daily"}.
        JsonObject object = new JsonObject();
        object.addProperty("content", content);
        addSubscription(HttpClient.getHospitalOnlinePrescriptionService()
                .saveDrugPhrase(object)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(r -> {
                    XToast.makeText(this, "保存成功").show();
                    Intent intent = new Intent();
                    intent.putExtra("result", content);
                    setResult(RESULT_OK, intent);
                    finish();
                }, e -> {
                    // A null throwable shows the fixed failure message instead of an error
                    // message; the screen stays open so the user can try again.
                    XToast.makeText(this, e == null ? "保存失败" : e.getMessage()).show();
                }));
    }

}
