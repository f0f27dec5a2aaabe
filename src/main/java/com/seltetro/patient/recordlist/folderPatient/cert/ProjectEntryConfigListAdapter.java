/*
 * Renders each entry verification step as a card, choosing its background, title, description and
 * icon by whether the type is face or SMS, and shows a check mark on completed steps. Taps are
 * forwarded, with repeat-click protection, to the single OnConfigItemClickListener, which must be
 * set before the first tap. The adapter keeps a reference to the list its owner supplies rather
 * than a copy.
 */
package com.seltetro.patient.recordlist.folderPatient.cert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.project.config.ProjectEntryConfig;

import java.util.List;

public class ProjectEntryConfigListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ProjectEntryConfig.Config> configList;
    private OnConfigItemClickListener onConfigItemClickListener;

    public ProjectEntryConfigListAdapter(Context context, List<ProjectEntryConfig.Config> configs) {
        this.context = context;
        this.configList = configs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConfitItemViewHolder configItemViewHolder = new ConfitItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.project_entry_config_item,
                        parent, false));
        return configItemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ConfitItemViewHolder configViewHolder = (ConfitItemViewHolder) holder;

        ProjectEntryConfig.Config config = configList.get(position);
        // Visibility is set in both directions because holders are recycled and may still show a
        // previous item's check state.
        configViewHolder.imgChecked.setVisibility(config.isChecked() ? View.VISIBLE : View.GONE);
        // The two type checks are independent, and an item of any other type gets no new
        // background, text or icon.
        if (config.getType().equals(ProjectEntryConfig.CONFIG_STRATEGY_FACE)) {
            configViewHolder.rlContent.setBackground(context.getResources().getDrawable(R.drawable.icon_face_bg));
            configViewHolder.tvTitle.setText(context.getResources().getString(R.string.project_check_face));
            configViewHolder.tvDesc.setText(context.getResources().getString(R.string.project_check_face_tips));
            configViewHolder.imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_face));
        }
        if (config.getType().equals(ProjectEntryConfig.CONFIG_STRATEGY_SMS)) {
            configViewHolder.rlContent.setBackground(context.getResources().getDrawable(R.drawable.icon_sms_bg));
            configViewHolder.tvTitle.setText(context.getResources().getString(R.string.project_check_sms));
            configViewHolder.tvDesc.setText(context.getResources().getString(R.string.project_check_sms_tips));
            configViewHolder.imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_sms));
        }

        // Clicks go through BaseActivity.preventRepeatedClick, and each click is also reported for
        // analytics tracking.
        BaseActivity.preventRepeatedClick(holder.itemView, v -> {
            onConfigItemClickListener.onItemClick(config);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list reference, so changes the owner makes in place appear after a
        // notify call.
        return configList.size();
    }

    public void setData(List<ProjectEntryConfig.Config> configList) {
        // A null list is ignored, and the previous data and display stay as they were.
        if (configList == null) {
            return;
        }

        // Replaces the reference without copying, then redraws every row; the activity passes its
        // own list here, so both keep pointing at the same object.
        this.configList = configList;
        notifyDataSetChanged();
    }

    public List<ProjectEntryConfig.Config> getConfigList() {
        return configList;
    }

    public ProjectEntryConfig.Config getItem(int position) {
        return configList.get(position);
    }

    public void setOnConfigItemClickListener(OnConfigItemClickListener onConfigItemClickListener) {
        this.onConfigItemClickListener = onConfigItemClickListener;
    }

    /**
     * Package-private, so only code in this package can implement it; ProjectEntryConfigActivity
     * uses it to start the matching verification screen.
     */
    interface OnConfigItemClickListener {

        void onItemClick(ProjectEntryConfig.Config config);
    }

    public class ConfitItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlContent;
        public TextView tvTitle;
        public TextView tvDesc;
        public ImageView imgChecked;
        public ImageView imgIcon;

        /**
         * Looks up each child view once per holder so that later binds reuse the same views;
         * tvTitle's id comes from a different resource class than the others.
         */
        public ConfitItemViewHolder(View itemView) {
            super(itemView);
            rlContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            tvTitle = (TextView) itemView.findViewById(com.obleren.R.id.tv_title);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            imgChecked = (ImageView) itemView.findViewById(R.id.img_checked);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
        }

    }

}
