/*
 * Shows a fixed status description page under a title bar whose left button closes it and whose
 * right button does nothing.
 */
package io.pelvano.gopro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.pelvano.gopro.R;
import io.pelvano.gopro.view.MyTitleBar;

public class StateDescActivity extends AppCompatActivity {

    private MyTitleBar title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_desc);
        initView();
    }

    private void initView() {
        title = (MyTitleBar) findViewById(R.id.title);
        title.setTitle(R.string.recordvideo_status_desc);
        title.setOnclickListener(new MyTitleBar.OnClickListener() {
            @Override
            public void left() {
                finish();
            }

            @Override
            public void right() {
            }
        });
    }

    /**
     * Launches the page with no extras, because its content comes only from the layout and the
     * title string.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StateDescActivity.class);
        context.startActivity(intent);
    }
}
