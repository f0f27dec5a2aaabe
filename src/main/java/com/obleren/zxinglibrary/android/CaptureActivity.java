// Stand-in for the QR code scanner screen (the camera is a device and is not driven): it returns the
// content a scan would read, typed in or given as the "codedContent" extra.
package com.obleren.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obleren.zxinglibrary.bean.ZxingConfig;

/**
 * Stand-in for the QR scan screen: the camera is a device and is not driven here. The screen takes
 * the content a scan would read (typed in, or given as the "codedContent" extra) and returns it to
 * the caller under "codedContent", with request code 111.
 */
public class CaptureActivity extends Activity {

    public static final int REQUEST_CODE_SCAN = 111;
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    public static final String CODED_CONTENT = "codedContent";

    private EditText contentView;

    public static void start(Activity activity, ZxingConfig config) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra(INTENT_ZXING_CONFIG, config);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        contentView = new EditText(this);
        contentView.setHint("扫描内容");
        String given = getIntent().getStringExtra(CODED_CONTENT);
        if (given != null) {
            contentView.setText(given);
        }
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> returnResult());
        root.addView(contentView);
        root.addView(done);
        setContentView(root);
    }

    /**
     * Hands the read content back; nothing read means the scan was cancelled.
     */
    private void returnResult() {
        String content = contentView.getText().toString();
        if (TextUtils.isEmpty(content)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(CODED_CONTENT, content);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
