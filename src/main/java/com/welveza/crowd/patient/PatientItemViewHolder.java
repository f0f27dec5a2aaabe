/*
 * Binds one patient record to a list row: the name or a placeholder, the summary, a created or
 * updated time, and one status line chosen from the slot, the to-do count or the last message. It
 * also sets the business, shared and follow-up badges. Each branch sets visibility as well as text
 * and colour, so a recycled row does not keep a previous patient's state.
 */
package com.welveza.crowd.patient;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.model.patient.Patient;
import com.welveza.crowd.R;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.BitmapGradientUtils;

public class PatientItemViewHolder extends RecyclerView.ViewHolder {
    private TextView patientName;
    private TextView patientOtherInfo;
    private ImageView followUpMsg;
    private TextView patientSummary;
    private TextView patientUpdateTime;
    private TextView peddingTotalView;
    private String timeType;
    private Context context;
    private LinearLayout tagsContainer;
    private TextView businessStatus;
    private TextView shareStatus;
    private TextView followupStatus;
    private View splitLine;


    /**
     * timeType fixes which timestamp setPatient shows: CREATE_TIME picks the creation time, and
     * any other value, null included, picks the update time.
     */
    public PatientItemViewHolder(View itemView, String timeType) {
        super(itemView);
        patientName = itemView.findViewById(R.id.patient_name);
        patientOtherInfo = itemView.findViewById(R.id.patient_other_info);

        followUpMsg = itemView.findViewById(R.id.follow_up_msg);
        patientSummary = itemView.findViewById(R.id.patient_summary);
        patientUpdateTime = itemView.findViewById(R.id.patient_update_time);
        peddingTotalView = itemView.findViewById(R.id.patient_pedding_total);
        tagsContainer = itemView.findViewById(R.id.tags_container);
        splitLine = itemView.findViewById(R.id.split_line);
        businessStatus = itemView.findViewById(R.id.business_status);
        shareStatus = itemView.findViewById(R.id.share_status);
        followupStatus = itemView.findViewById(R.id.followup_status);
        context = itemView.getContext();
        this.timeType = timeType;

    }

    public void setPatient(Patient patient) {
        setText(patientName, patient.getName(), context.getString(R.string.crowd_patient_name));
        patientSummary.setText(TextUtils.isEmpty(patient.getSummary()) ? "" : patient.getSummary());

        if ("CREATE_TIME".equals(timeType)) {
            patientUpdateTime.setText(getFormatUpdateTime(patient.getCreateTime()) + "创建");
        } else {
            patientUpdateTime.setText(getFormatUpdateTime(patient.getUpdateTime()) + "更新");
        }
        // A slot wins over the to-do count: the count view is hidden and the other-info line shows
        // either the follow-up marker or the slot's text.
        if (patient.getSlot() != null) {
            //强提醒 显示红色的 [随访消息]
            peddingTotalView.setVisibility(View.GONE);
            patientOtherInfo.setVisibility(View.VISIBLE);
            // The red marker needs both messages and a slot priority below 1000; otherwise the
            // slot value is shown in the colour parsed from its style string.
            if (patient.getMessageCount() > 0 && patient.getSlot().getPriority() < 1000){
                patientOtherInfo.setText("[随访消息]");
                patientOtherInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crowd_red_point, 0, 0, 0);
                patientOtherInfo.setTextColor(context.getResources().getColor(R.color.xsl_sub_red));
            }else {

                patientOtherInfo.setText(patient.getSlot().getValue());
                patientOtherInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    patientOtherInfo.setTextColor(Color.parseColor(patient.getSlot().getStyle()));
            }

        } else {
            // Without a slot, a non-zero to-do count shows in red instead of the other-info line.
            // With no to-dos, the last message is shown, in the main colour only when it is the
            // follow-up marker and messages exist.
            if (patient.getTodoTotal() != 0) {
                peddingTotalView.setVisibility(View.VISIBLE);
                patientOtherInfo.setVisibility(View.GONE);
                peddingTotalView.setText(context.getString(R.string.crowd_wait_to_resolve_with_num, patient.getTodoTotal()));
                peddingTotalView.setTextColor(context.getResources().getColor(R.color.xsl_sub_red));
            } else {
                peddingTotalView.setVisibility(View.GONE);
                patientOtherInfo.setVisibility(View.VISIBLE);
                patientOtherInfo.setText(patient.getLastContent());
                patientOtherInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                //随访消息用主色显示
                patientOtherInfo.setTextColor(patient.getMessageCount() > 0 && "[随访消息]".equals(patient.getLastContent()) ? context.getResources().getColor(R.color.xsl_main) : context.getResources().getColor(R.color.xsl_text_t3));
            }
        }
        //业务状态
        try {
            // Color.parseColor throws on a malformed colour string, and the catch hides the badge
            // rather than failing the whole bind.
            if (patient.showStatus()) {
                businessStatus.setVisibility(View.VISIBLE);
                businessStatus.setTextColor(Color.parseColor(patient.getColor()));
                businessStatus.setText(patient.getStatusStr());
                // The background keeps the colour's RGB and sets its alpha byte to 0x21: #FF3366
                // parses to 0xFFFF3366 and becomes 0x21FF3366, a faint tint of the text colour.
                businessStatus.setBackground(BitmapGradientUtils.getXSLDrawable((Color.parseColor(patient.getColor()) & 0x00FFFFFF) + 0x21000000, 50));
            } else {
                businessStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            businessStatus.setVisibility(View.GONE);
        }
        shareStatus.setVisibility(patient.isShared() ? View.VISIBLE : View.GONE);
        followupStatus.setVisibility(patient.isFollowUp() ? View.VISIBLE : View.GONE);

        // Tags and the split line are hidden on every bind, and the name's top margin is reset to
        // 13dp in pixels while the other margins are kept.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) patientName.getLayoutParams();
        //隐藏标签
        tagsContainer.setVisibility(View.GONE);
        splitLine.setVisibility(View.GONE);
        params.setMargins(params.leftMargin, ScreenUtil.dip2px(context, 13), params.rightMargin, params.bottomMargin);
        patientName.setLayoutParams(params);
    }

    public TextView getPatientName() {
        return patientName;
    }

    /**
     * Both branches set the colour as well as the text, so a recycled view does not keep the faint
     * placeholder colour beside real text.
     */
    private void setText(TextView view, String text, String defaultText) {//为空时显示默认文字
        if (TextUtils.isEmpty(text)) {
            view.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_10));
            view.setText(defaultText);
        } else {
            view.setTextColor(context.getResources().getColor(R.color.xsl_text_t1));
            view.setText(text);
        }
    }

    public static String getFormatUpdateTime(long updateTime) {
        long now = System.currentTimeMillis();
        // Elapsed whole days are truncated toward zero, so a time 24 hours or more away in either
        // direction shows yyyy-MM-dd. Within 24 hours the calendar dates are compared: today gives
        // HH:mm, while 3 hours ago but before midnight still gives the date.
        if ((int) ((now - updateTime) / (86400 * 1000)) != 0) {
            return DateFormat.format("yyyy-MM-dd", updateTime).toString();
        } else {
            if (DateFormat.format("yyyy-MM-dd", now).toString().equals(DateFormat.format("yyyy-MM-dd", updateTime).toString())) {
                return DateFormat.format("HH:mm", updateTime).toString();
            } else {
                return DateFormat.format("yyyy-MM-dd", updateTime).toString();
            }
        }
    }


}
