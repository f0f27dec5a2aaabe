package com.drarorel.dossier.activity.set;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.views.TopBarView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Push settings: the switch for follow-up message notifications (read from and written to the
 * server, 1 on and 0 off), and a way to the system's notification settings of the app.
 */
public class PushManageActivity extends BaseActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private Switch followupSwitch;
    private final CompoundButton.OnCheckedChangeListener followupListener = (button, checked) -> setFollowupNotice(checked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TopBarView topBar = new TopBarView(this);
        topBar.setTitle("推送管理");
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        root.addView(topBar);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        followupSwitch = new Switch(this);
        followupSwitch.setText("随访消息通知");
        followupSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        followupSwitch.setPadding(padding, padding, padding, padding);
        followupSwitch.setEnabled(false);
        root.addView(followupSwitch);
        TextView system = new TextView(this);
        system.setText("系统通知设置");
        system.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        system.setTextColor(Color.parseColor("#333333"));
        system.setPadding(padding, padding, padding, padding);
        system.setOnClickListener(v -> openSystemSettings());
        root.addView(system);
        setContentView(root);
        loadFollowupNotice();
    }

    private void loadFollowupNotice() {
        Subscription subscription = MedChartHttpClient.getServiceInstance().getFollowupMessageNotice()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<Integer>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    followupSwitch.setChecked(status != null && status == 1);
                    followupSwitch.setEnabled(true);
                    followupSwitch.setOnCheckedChangeListener(followupListener);
                }, Throwable::printStackTrace);
        subscriptions.add(subscription);
    }

    private void setFollowupNotice(boolean on) {
        Subscription subscription = MedChartHttpClient.getServiceInstance().setFollowupMessageNotice(on ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                }, error -> {
                    error.printStackTrace();
                    followupSwitch.setOnCheckedChangeListener(null);
                    followupSwitch.setChecked(!on);
                    followupSwitch.setOnCheckedChangeListener(followupListener);
                });
        subscriptions.add(subscription);
    }

    private void openSystemSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
