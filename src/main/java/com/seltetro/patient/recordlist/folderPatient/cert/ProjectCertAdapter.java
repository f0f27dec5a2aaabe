/*
 * Renders one row per configuration item from the certification status. Each row shows a title, a
 * description and a status button. The button's label and enabled state come from the item's
 * config status, and tapping it opens the item's URL through XSLScheme. New data arrives only
 * through setData, which replaces the whole list and redraws every row.
 */
package com.seltetro.patient.recordlist.folderPatient.cert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.project.config.ProjectConfigStatusBean;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.List;

class ProjectCertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProjectConfigStatusBean> configStatusList;
    private OnBtnClickListener onBtnClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CertViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                              .inflate(R.layout.project_config_cert_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CertViewHolder cerHolder = (CertViewHolder) holder;
        // The position indexes the list set by setData directly, so the list must be non-null and
        // cover getItemCount entries.
        final ProjectConfigStatusBean bean = configStatusList.get(position);
        cerHolder.title.setText(bean.getTitle());
        cerHolder.desc.setText(bean.getDesc());
        // The button text comes from the nested config status, not from the item itself.
        cerHolder.btnStatus.setText(bean.getConfigStatus().getTitle());
        // A disabled button does not fire its click, so items whose status is not enabled cannot
        // be opened.
        cerHolder.btnStatus.setEnabled(bean.getConfigStatus().isEnable());
        // The click handler is registered through BaseActivity.preventRepeatedClick rather than
        // set directly on the button.
        BaseActivity.preventRepeatedClick(cerHolder.btnStatus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation target is the item's URL scheme, resolved against the button's
                // context.
                XSLScheme.go(cerHolder.btnStatus.getContext(), bean.getUrl());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return configStatusList.size();
    }

    public void setData(List<ProjectConfigStatusBean> configStatusList) {
        // A null list is ignored. The previous rows stay and no refresh happens.
        if (configStatusList == null) {
            return;
        }

        this.configStatusList = configStatusList;
        // A full refresh follows every replacement, since the list is swapped wholesale.
        this.notifyDataSetChanged();
    }

    public List<ProjectConfigStatusBean> getRecordInfoList() {
        return configStatusList;
    }

    public ProjectConfigStatusBean getItem(int position) {
        return configStatusList.get(position);
    }

    public void setOnItemClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    static interface OnBtnClickListener {

        void onBtnClick(String data);
    }

    /**
     * Caches the three row views so binding avoids repeated lookups.
     */
    public class CertViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        private TextView desc;
        private TextView btnStatus;

        public CertViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_config_title);
            desc = (TextView) itemView.findViewById(R.id.tv_config_desc);
            btnStatus = (TextView) itemView.findViewById(R.id.btn_config_status);
        }
    }

}
