/*
 * Lets the user pick high or low image quality with two radio buttons and stores the choice as the
 * HD-image flag. Both buttons start from the stored flag. After that, checking one button unchecks
 * the other and writes the flag. Leaving through the top bar or the back key returns RESULT_OK
 * with the launching intent.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 *设置图片质量
 */

public class SetImgQualityActivity extends BaseActivity
{

    private RadioButton highRadioButton;
    private RadioButton lowRadioButton;

    private Intent homeIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        homeIntent = getIntent();
        initView();
    }

    private void initView()
    {
        setContentView(R.layout.afdu_set_img_quality_main);
        TopBarView topBar = (TopBarView)findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.set_img_quality_title));
        highRadioButton = (RadioButton)findViewById(R.id.imgquality_main_high_rbtn);
        lowRadioButton = (RadioButton)findViewById(R.id.imgquality_main_low_rbtn);
        // The initial state is set before the listeners are attached, so opening the screen
        // neither writes the preference nor records a click.
        if (AppUseStateShareService.getInstance().getSaveHDImg())
        {
            highRadioButton.setChecked(true);
        }
        else
        {
            lowRadioButton.setChecked(true);
        }
        // Checking high unchecks low; low's listener then sees b as false and only tracks, so the
        // flag is written once, as true. The low listener mirrors this and writes false.
        highRadioButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                lowRadioButton.setChecked(false);
                AppUseStateShareService.getInstance().setSaveHDImg(b);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        });

        lowRadioButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                highRadioButton.setChecked(false);
                AppUseStateShareService.getInstance().setSaveHDImg(!b);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        });
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick()
            {

            }

            @Override
            public void leftClick()
            {
                FinishActivity();
            }
        });
    }

    private void FinishActivity()
    {
        setResult(RESULT_OK, homeIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back key down finishes the screen; returning false means no key is ever
        // reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            FinishActivity();
        }
        return false;
    }
}
