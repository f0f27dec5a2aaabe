/*
 * Fills one patient row of a RecyclerView list from a PatientInfo. The constructor binds the row's
 * views through ButterKnife and caches the context, which setPatient then uses to resolve strings,
 * colours and dp sizes. setPatient sets every view it touches in every branch, so a recycled row
 * keeps nothing from the patient it showed before. The secondary line goes through a fixed order:
 * a slot first, then a pending to-do count, then the latest message or content.
 */
package com.seltetro.patient.patientlist.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.PatientInfo;
import com.welveza.baseService.model.patient.Patient;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.BitmapGradientUtils;

public class PatientItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.patient_name)
    TextView patientName;
    @BindView(R.id.patient_other_info)
    TextView patientOtherInfo;
    @BindView(com.welveza.followup.R.id.follow_up_msg)
    ImageView followUpMsg;
    @BindView(R.id.patient_summary)
    TextView patientSummary;
    @BindView(R.id.patient_update_time)
    TextView patientUpdateTime;
    /**
     * Shown in place of patientOtherInfo only when the patient has no slot and a non-zero to-do
     * total.
     */
    @BindView(com.welveza.followup.R.id.patient_pedding_total)
    TextView peddingTotalView;
    @BindView(com.welveza.followup.R.id.tags_container)
    LinearLayout tagsContainer;
    @BindView(com.welveza.followup.R.id.split_line)
    View splitLine;

    @BindView(R.id.business_status)
    TextView businessStatus;
    @BindView(R.id.share_status)
    TextView shareStatus;

    @BindView(R.id.followup_status)
    TextView followupStatus;


    /**
     * Taken from the item view once in the constructor and reused for resource lookups on every
     * bind.
     */
    private Context context;

    public PatientItemViewHolder(@NonNull View itemView) {
        super(itemView);
        // Must run before any bound field is read; until then every @BindView field is null.
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
    }

    /**
     * orderType decides which timestamp is shown: "CREATE_TIME" shows the creation time with the
     * "创建" (created) suffix, and any other value, null included, shows the update time with "更新"
     * (updated).
     */
    public void setPatient(PatientInfo patient, String orderType) {
        setText(patientName, patient.getName(), context.getString(R.string.patient_name));
        patientSummary.setText(TextUtils.isEmpty(patient.getSummary()) ? "" : patient.getSummary());
        patientUpdateTime.setText("CREATE_TIME".equals(orderType) ? TimeUtil.getFormatUpdateTime(patient.getCreateTime()) + "创建" : TimeUtil.getFormatUpdateTime(patient.getUpdateTime()) + "更新");

        // Exactly one of peddingTotalView and patientOtherInfo ends up visible, and a slot takes
        // precedence over the to-do count.
        if (patient.getSlot() != null) {
            peddingTotalView.setVisibility(View.GONE);
            patientOtherInfo.setVisibility(View.VISIBLE);
            // Unread follow-up messages override the slot text only while the slot priority is
            // below 1000; a slot with priority 1000 or more keeps its own value even when messages
            // are waiting.
            if (patient.getMessageCount() > 0 && (patient.getSlot().getPriority() < 1000)){
                patientOtherInfo.setText("[随访消息]");
                patientOtherInfo.setCompoundDrawablesWithIntrinsicBounds(com.yzy.notification.R.drawable.notification_red_point, 0, 0, 0);
                patientOtherInfo.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_sub_red));
            } else {
                patientOtherInfo.setText(patient.getSlot().getValue());
                patientOtherInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The slot's style string is passed to Color.parseColor as the text colour, so it
                // has to be a colour string such as "#RRGGBB".
                patientOtherInfo.setTextColor(Color.parseColor(patient.getSlot().getStyle()));
            }
        } else if (patient.getTodoTotal() != 0) {
            peddingTotalView.setVisibility(View.VISIBLE);
            patientOtherInfo.setVisibility(View.GONE);
            peddingTotalView.setText(context.getString(com.welveza.followup.R.string.wait_to_resolve_with_num, patient.getTodoTotal()));
            peddingTotalView.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_sub_red));
            // The other-info drawable is cleared even though that view is hidden, so it shows no
            // stale red dot when a later bind makes it visible.
            patientOtherInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            peddingTotalView.setVisibility(View.GONE);
            patientOtherInfo.setVisibility(View.VISIBLE);
            // With no slot and no to-do items, the line shows the follow-up message label if any
            // message is counted, and otherwise the last content, each with its own dot and
            // colour.
            patientOtherInfo.setText(patient.getMessageCount() > 0 ? "[随访消息]" : patient.getLastContent());
            patientOtherInfo.setCompoundDrawablesWithIntrinsicBounds(patient.getMessageCount() > 0 ? com.yzy.notification.R.drawable.notification_red_point : 0, 0, 0, 0);
            patientOtherInfo.setTextColor(patient.getMessageCount() > 0 ? context.getResources().getColor(com.obleren.R.color.xsl_sub_red) : context.getResources().getColor(com.obleren.R.color.xsl_text_t3));
        }
        // Color.parseColor throws on a null or malformed colour string; the catch hides the badge
        // instead of letting the bind fail.
        try {
            if (patient.showStatus()) {
                businessStatus.setVisibility(View.VISIBLE);
                businessStatus.setTextColor(Color.parseColor(patient.getColor()));
                businessStatus.setText(patient.getStatusStr());
                // The background keeps the status colour's RGB and forces alpha to 0x20, for
                // example "#FF3366" gives 0x00FF3366 + 0x20000000 = 0x20FF3366, a faint tint
                // behind text drawn in the full colour.
                businessStatus.setBackground(BitmapGradientUtils.getXSLDrawable((0xFFFFFF & Color.parseColor(patient.getColor())) + (0x20 << 24), 50));
            } else {
                businessStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            businessStatus.setVisibility(View.GONE);
        }
        shareStatus.setVisibility(patient.getShared() == false ? View.GONE : View.VISIBLE);
        // Only a follow-up status of exactly 1 shows the marker; every other value hides it.
        followupStatus.setVisibility(1 == patient.getFollowupStatus() ? View.VISIBLE : View.GONE);

        // The cast requires patientName's parent to be a ConstraintLayout, or a ClassCastException
        // is thrown here.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)patientName.getLayoutParams();
        /**
         * tags 相关显示置为 gone。
         */
        tagsContainer.setVisibility(View.GONE);
        splitLine.setVisibility(View.GONE);
        // Only the top margin changes, to a fixed 13dp converted to pixels; the left, right and
        // bottom margins keep their current values.
        layoutParams.setMargins(layoutParams.leftMargin, ScreenUtil.dip2px(context,13),
                layoutParams.rightMargin, layoutParams.bottomMargin);
        // Reassigning the params makes the view request a new layout, which applies the margin
        // change.
        patientName.setLayoutParams(layoutParams);
    }

    public TextView getPatientName() {
        return patientName;
    }

    /**
     * A blank value shows the placeholder in the faint colour, and real content uses the primary
     * text colour; the colour is set in both branches because recycled views keep whatever colour
     * they had before.
     */
    private void setText(TextView textView, String content, String defaultContent) {
        if (StringUtils.isBlank(content)) {
            textView.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_black_alpha_10));
            textView.setText(defaultContent);
        } else {
            textView.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_text_t1));
            textView.setText(content);
        }
    }
}
