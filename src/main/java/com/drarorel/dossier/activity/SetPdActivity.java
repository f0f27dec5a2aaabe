/*
 * Lets the user turn the app's four-character lock code on, change it or turn it off, writing the
 * result to AppUseStateShareService, where OpenPdActivity reads it. onCreate finds the views, then
 * init picks the operation and shows only the fields it needs, then setListener wires the top bar
 * and the confirm button. The operation comes from an intent extra or, when that is absent, from
 * whether a code is already enabled. The confirm handler validates the visible fields for that
 * operation and then saves or clears the code.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 设置密码界面
 *
 */
public class SetPdActivity extends BaseActivity
{
    private Context context = null;
    private Button confirmBtn;// 确认按钮
    private EditText old_pd_et, new_pd_et, quit_pd_et;// 旧密码，新密码，确认密码
    private TopBarView topBar;
    /**
     * Intent extra key that carries one of the three operation constants below.
     */
    public static String INTENT_TO_SET_PASSWORD = "operation_type";
    public static int OPRATION_TYPE_NEW = 1;
    public static int OPRATION_TYPE_MODIFY = 2;
    public static int OPRATION_TYPE_CLOSE = 3;
    /**
     * Operation chosen in init; it decides both which fields are visible and which branch of the
     * confirm handler runs.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpd);
        this.context = this;
        // Order matters: init and setListener dereference the views that initView finds.
        initView();
        init();
        setListener();
    }

    public void init() {
        // Hides all three fields first, so each branch reveals only what it uses: modify shows
        // old, new and confirm; new shows new and confirm; close shows only confirm, which then
        // takes the current code.
        old_pd_et.setVisibility(View.GONE);
        new_pd_et.setVisibility(View.GONE);
        quit_pd_et.setVisibility(View.GONE);
        // The default depends on the stored state: with no extra and the lock off, type becomes
        // OPRATION_TYPE_NEW; with the lock on, it becomes OPRATION_TYPE_CLOSE.
        type = getIntent().getIntExtra(INTENT_TO_SET_PASSWORD, AppUseStateShareService.getInstance().isOpenMyPD()
                ? OPRATION_TYPE_CLOSE : OPRATION_TYPE_NEW);
        if (OPRATION_TYPE_MODIFY == type) {
            topBar.setTitle(getString(R.string.common_update_pwd));
            old_pd_et.setVisibility(View.VISIBLE);
            new_pd_et.setVisibility(View.VISIBLE);
            quit_pd_et.setVisibility(View.VISIBLE);
        }
        if (OPRATION_TYPE_NEW == type) {
            // 初始化的状态
            topBar.setTitle(getString(R.string.common_new_pwd));
            new_pd_et.setVisibility(View.VISIBLE);
            quit_pd_et.setVisibility(View.VISIBLE);
            new_pd_et.setHint(getString(R.string.common_input_pwd_4));
            quit_pd_et.setHint(getString(R.string.common_ensure_pwd_4));
        }
        if (OPRATION_TYPE_CLOSE == type) {
            // 初始化的状态
            topBar.setTitle(getString(R.string.common_del_pwd));
            quit_pd_et.setVisibility(View.VISIBLE);
            quit_pd_et.setHint(getString(R.string.common_ensure_pwd_4));
        }
    }

    private void initView()
    {
        topBar = (TopBarView) findViewById(R.id.topbar);
        old_pd_et = (EditText) findViewById(R.id.old_pd_et);
        new_pd_et = (EditText) findViewById(R.id.new_pd_et);
        quit_pd_et = (EditText) findViewById(R.id.quit_pd_et);
        confirmBtn = (Button) findViewById(R.id.pdate_password_submit);
    }

    private void setListener()
    {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick() {
            }

            @Override
            public void leftClick() {
                finish();
            }
        });

        // Each click reports to the analytics helper exactly once: early returns call it
        // themselves, and successful branches fall through to the final call because the remaining
        // type checks fail.
        confirmBtn.setOnClickListener((v) -> {
            if (OPRATION_TYPE_NEW == type) {
                // Only the length is checked, and on trimmed text, so " 1234 " passes as four
                // characters and is saved as "1234".
                if (new_pd_et.getText().toString().trim().length() != 4) {
                    ToastWrapper.warn(context.getString(R.string.common_pwd_not_4));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!quit_pd_et.getText().toString().trim().equals(new_pd_et.getText().toString().trim())) {
                    ToastWrapper.warn(context.getString(R.string.common_confirm_pwd_error));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Enables the lock and stores the trimmed code that OpenPdActivity compares
                // entries against.
                AppUseStateShareService.getInstance().setOpenMyPD(true);
                AppUseStateShareService.getInstance().setMyPDedit(new_pd_et.getText().toString().trim());
                ToastWrapper.success(context.getString(R.string.common_operation_success));
                finish();
            }
            // Closing requires the current code in the confirm field; on a mismatch that field is
            // emptied so the user retypes.
            if (OPRATION_TYPE_CLOSE == type) {
                // 判断原密码是否正确
                if (!quit_pd_et.getText().toString().trim().equals(AppUseStateShareService.getInstance().getMyPD())) {
                    ToastWrapper.faile(R.string.common_old_pwd_error);
                    quit_pd_et.setText("");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Disabling the lock also blanks the stored code.
                AppUseStateShareService.getInstance().setOpenMyPD(false);
                AppUseStateShareService.getInstance().setMyPDedit("");
                ToastWrapper.success(context.getString(R.string.common_operation_success));
                finish();
            }
            // Modify checks in order: old code, then new length, then confirmation; the first
            // failure stops with its own warning and nothing is saved.
            if (OPRATION_TYPE_MODIFY == type) {
                // 判断原密码是否正确
                if (!old_pd_et.getText().toString().trim().equals(AppUseStateShareService.getInstance().getMyPD())) {
                    ToastWrapper.faile(context.getString(R.string.common_old_pwd_error));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (new_pd_et.getText().toString().trim().length() != 4) {
                    ToastWrapper.warn(context.getString(R.string.common_pwd_not_4));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!quit_pd_et.getText().toString().trim().equals(new_pd_et.getText().toString().trim())) {
                    ToastWrapper.warn(context.getString(R.string.common_confirm_pwd_error));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Sets the enabled flag again alongside the new trimmed code.
                AppUseStateShareService.getInstance().setOpenMyPD(true);
                AppUseStateShareService.getInstance().setMyPDedit(new_pd_et.getText().toString().trim());
                ToastWrapper.success(context.getString(R.string.user_center_update_password_success));
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }
}
