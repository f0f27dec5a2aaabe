/*
 * Shows a blood sugar screen: the title bar back icon closes it, and the "understand blood
 * glucose" text opens the AppUrls.BLOOD_GLUCOSE page in BannerContentActivity. onCreate must call
 * initView before initListener, because the listeners are attached to views that initView looks
 * up.
 */
package com.welveza.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.webview.BannerContentActivity;
import com.welveza.followup.webview.XSLWebViewActivity;

public class FollowupBloodGlucoseActivity extends BaseActivity {

    private ImageView back;
    private TextView understandBloodGlucose;

    /**
     * Starts this screen from any context and puts sourcePage in the intent under the key
     * source_page.
     */
    public static void go(Context context, String sourcePage) {
        Intent intent = new Intent(context, FollowupBloodGlucoseActivity.class);
        intent.putExtra("source_page", sourcePage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fu_activity_blood_glucose);
        initView();
        initListener();
    }

    private void initListener() {
        back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        understandBloodGlucose.setOnClickListener(v -> {
            // The page opens titled with the understand_blood_sugar string. It has no session key
            // and no share, menu or close button, and it shows a progress bar. The click is then
            // reported to Sensors analytics, like the back click.
            XSLWebViewActivity.go(this, BannerContentActivity.class,
                    new XSLWebViewActivity.Builder().setURL(AppUrls.BLOOD_GLUCOSE)
                            .setTitle(getString(R.string.understand_blood_sugar))
                            .shouldAddSessionKey(false).shouldShowShareButton(false).shouldShowMenu(false)
                            .shouldShowCloseButton(false).shouldShowProgressBar(true).build());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.back_title_title);
        back = (ImageView)findViewById(R.id.back_title_left_img);
        title.setText(getString(R.string.blood_sugar));

        understandBloodGlucose = (TextView)findViewById(R.id.understand_blood_glucose);
    }
}
