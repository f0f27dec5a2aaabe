/*
 * Binds each PrescriptionsBean in a list shared with its owner to a row that shows the issue date,
 * the diagnosis text, a one-line drug summary and an audit-status tag coloured by status. The
 * constructor keeps the caller's list reference, so the owner changes that list and then calls
 * notifyDataSetChanged. Item clicks go back through the Listener given to the constructor.
 */
package com.welveza.followup.prescriptionPlus.manage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.obleren.xDesign.Utils.BitmapGradientUtils;

import java.util.List;

public class PrescriptionManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Listener listener;
    private List<PrescriptionsBean> prescriptions;
    private Context context;

    public PrescriptionManageAdapter(Context context, List<PrescriptionsBean> prescriptionsBeans, Listener listener) {
        this.prescriptions = prescriptionsBeans;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 给 ViewHolder 设置布局文件
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated with a null parent, so the layout params of the XML root are not applied; the
        // MATCH_PARENT by WRAP_CONTENT params set next keep each row full width.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_prescription_manage_item, null);
        view.setLayoutParams(params);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // 给项目为条目中的组件填充数据
        final ViewHolder realHolder = (ViewHolder) holder;
        final PrescriptionsBean prescriptionsbean = prescriptions.get(position);
        realHolder.tv_pre_time.setText(TimeUtil.getTimeYMD(prescriptionsbean.getPrescriptionTime()) + " 开设");
        // Diagnoses are joined with a full-width semicolon; a result that isNotBlank rejects
        // leaves only the label.
        realHolder.tv_pre_dia.setText("诊断：" + getText(prescriptionsbean.getDiagnosisText("；")));
        // With no drug list, the Rp text shows the label with nothing after it.
        if (prescriptionsbean.getDrugs() != null) {
            realHolder.tv_pre_Rp.setText("Rp：" + getDrugString(prescriptionsbean.getDrugs()));
        } else {
            realHolder.tv_pre_Rp.setText("Rp：");
        }
        realHolder.tv_pre_status.setText(prescriptionsbean.getAuditValue());
        // Only REJECT and PENDING get their own colours; PASS and any other status value take the
        // green branch.
        if (prescriptionsbean.getAuditStatus().equals("REJECT")) {
            // Keeps the colour's RGB and sets its alpha byte to 0x21 for the tag background:
            // 0xFFFF551C & 0xFFFFFF gives 0x00FF551C, and OR 0x21000000 gives 0x21FF551C. The text
            // uses the same colour at full opacity.
            int red = 0xffffff & Color.parseColor("#FF551C") | 0x21000000;
            realHolder.tv_pre_status.setBackground(BitmapGradientUtils.getXSLDrawable(red, 50));
            realHolder.tv_pre_status.setTextColor(Color.parseColor("#FF551C"));
        } else if (prescriptionsbean.getAuditStatus().equals("PENDING")) {
            int orange = 0xffffff & Color.parseColor("#FF9900") | 0x21000000;
            realHolder.tv_pre_status.setBackground(BitmapGradientUtils.getXSLDrawable(orange, 50));
            realHolder.tv_pre_status.setTextColor(Color.parseColor("#FF9900"));
        } else {
            int green = 0xffffff & Color.parseColor("#3ABF4E") | 0x21000000;
            realHolder.tv_pre_status.setBackground(BitmapGradientUtils.getXSLDrawable(green, 50));
            realHolder.tv_pre_status.setTextColor(Color.parseColor("#3ABF4E"));
        }
        // The lambda captures the bean bound at this position, and a null listener skips only the
        // callback, not the tracking.
        realHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(prescriptionsbean);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private String getText(String string) {
        if (StringUtils.isNotBlank(string)) {
            return string;
        } else
            return "";
    }

    /**
     * Appends one "proprietary-popular (countunit); " entry per drug in list order, and the last
     * entry also ends with "; ". The i == 0 branch gives the same result as appending to the empty
     * start. Example: two drugs give "A-a (2box); B-b (1bottle); ", and an empty list gives "".
     */
    private String getDrugString(List<Drug> drugs) {
        String drugString = "";
        for (int i = 0; i < drugs.size(); i++) {
            Drug drug = drugs.get(i);
            if (i == 0) {
                drugString = drug.getProprietaryName() + "-" + drug.getPopularName() + " (" + drug.getDrugCount() + drug.getDrugUnit() + "); ";
            } else {
                drugString = drugString + drug.getProprietaryName() + "-" + drug.getPopularName() + " (" + drug.getDrugCount() + drug.getDrugUnit() + "); ";
            }
        }
        return drugString;
    }

    /**
     * Maps the three known statuses to xDesign tag styles and any other value to -1.
     */
    private int getStatusStyle(String status) {
        switch (status) {
            case "PENDING":
                return com.obleren.xDesign.R.style.XSL_Tag_Small_main;
            case "REJECT":
                return com.obleren.xDesign.R.style.XSL_Tag_Small_red;
            case "PASS":
                return com.obleren.xDesign.R.style.XSL_Tag_Small_green;
            default:
                return -1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero items, so no row is bound.
        if (prescriptions == null || prescriptions.size() == 0) return 0;
        return prescriptions.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_pre_time, tv_pre_dia, tv_pre_Rp, tv_pre_status;

        public ViewHolder(View view) {
            super(view);
            tv_pre_time = (TextView) view.findViewById(R.id.tv_pre_time);
            tv_pre_dia = (TextView) view.findViewById(R.id.tv_pre_dia);
            tv_pre_Rp = (TextView) view.findViewById(R.id.tv_pre_Rp);
            tv_pre_status = (TextView) view.findViewById(R.id.tv_pre_status);
        }
    }

    interface Listener {
        void onItemClick(PrescriptionsBean bean);
    }
}
