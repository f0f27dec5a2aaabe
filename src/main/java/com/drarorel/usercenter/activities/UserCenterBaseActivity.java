package com.drarorel.usercenter.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.usercenter.utils.ActivityHelper;
import com.drarorel.usercenter.views.TitleBar;

/**
 * Base of the user centre's screens: the subclass sets its layout in setContentView(), and a
 * title bar is put above it.
 */
public abstract class UserCenterBaseActivity extends AppCompatActivity {
    protected TitleBar titleBar;

    public abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ViewGroup content = findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        content.removeView(page);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (page != null) {
            root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.getInstance().onActivityStopped(this);
    }
}
