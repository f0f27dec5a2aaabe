/*
 * Shows one sent text message: the template filled with its stored params, the creation time, and
 * a failure reason when the bean carries one. The edit button opens SendShortMessageActivity for a
 * result, passing patient id 0 and an empty phone so the resend keeps the bean's own patient and
 * phone. When that screen reports a successful send, this one closes too. Edit is only enabled
 * when the passed count is above zero.
 */
package com.welveza.followup.shortMessage.shortMessageDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.shortMessage.model.FillBlankContent;
import com.welveza.followup.shortMessage.sendShortMessage.SendShortMessageActivity;
import com.welveza.followup.utils.TimeUtil;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.views.FillBlankView.FillBlankView;

public class ShortMessageDetailActivity extends BaseActivity {
    public static final int REQUEST_CODE_SEND = 700;
    private TopBarView titleBar;
    private FillBlankView content;
    private Button btnEdit;
    private TextView tvDate;
    private TextView tvError;
    private ShortMessageBean shortMessageBean;
    /**
     * This is read from FOLLOW_UP_MESSAGE_COUNT and defaults to 0 when absent, which leaves the
     * edit button disabled.
     */
    private int count;
    private int[] themeColor;

    public static void start(Context context, ShortMessageBean shortMessageBean, int count, int[] themeColors) {
        Intent intent = new Intent(context, ShortMessageDetailActivity.class);
        intent.putExtra("sms_template", shortMessageBean);
        intent.putExtra("FOLLOW_UP_MESSAGE_COUNT", count);
        intent.putExtra("themeColors", themeColors);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_short_message_detail);
        shortMessageBean = getIntent().getParcelableExtra("sms_template");
        count = getIntent().getIntExtra("FOLLOW_UP_MESSAGE_COUNT", 0);
        themeColor = getIntent().getIntArrayExtra("themeColors");

        titleBar = findViewById(R.id.title_bar);
        tvError = findViewById(R.id.tv_error);
        content = findViewById(R.id.content);
        tvDate = findViewById(R.id.tv_date);
        btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(v -> {
            // Using the Activity overload makes the send screen return its result here. Passing 0
            // and "" makes it reuse the bean's patient id and phone.
            SendShortMessageActivity.start(ShortMessageDetailActivity.this, 0, "", shortMessageBean, themeColor);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        btnEdit.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColor));
        btnEdit.setEnabled(count > 0);
        titleBar.setTitle("发送详情");
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // The reason line stays hidden unless the bean carries a non-empty reason.
        if (!TextUtils.isEmpty(shortMessageBean.getReason())) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("失败原因：" + shortMessageBean.getReason());
        }


        // The template is always rendered with the bean's stored params, and the view is not made
        // editable here.
        FillBlankContent fillBlankContent = FillBlankContent.getFillBlankContent(shortMessageBean.getSmsTemplateContent(), shortMessageBean.getSmsParams());
        content.setData(fillBlankContent.getContent(), fillBlankContent.getAnswerRanges());
        tvDate.setText(TimeUtil.getTimeYMDHM(shortMessageBean.getCreateTime()));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code compared is the send screen's 701. On a successful resend this detail page
        // closes as well, returning straight to whatever opened it.
        if (requestCode == SendShortMessageActivity.REQUEST_CODE_SEND && resultCode == RESULT_OK) {
            finish();
        }
    }
}
