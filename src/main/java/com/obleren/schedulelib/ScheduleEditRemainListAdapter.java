/*
 * Shows a list of strings in a RecyclerView, each row holding the text and a delete icon whose
 * visibility follows an editable flag. Tapping the icon passes the row's string and position to
 * the callback given at construction, then records the click with the analytics helper.
 */
package com.obleren.schedulelib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * TagEdit RemainList Adapter
 */
public class ScheduleEditRemainListAdapter extends RecyclerView.Adapter<ScheduleEditRemainListAdapter.RemainViewHolder> {
    /**
     * The constructor swaps this for the caller's list reference, so the empty default only
     * matters if it is never called; a null list is tolerated by getItemCount.
     */
    private List<String> tagInfos = new ArrayList<>();// 标签数据
    private boolean isEditable = true;// 标签是否可编辑

    private Context context;
    // 列表的点击事件
    private onTagClickLister lister;

    public ScheduleEditRemainListAdapter(Context context, List<String> tagInfos, onTagClickLister lister) {
        this.context = context;
        this.tagInfos = tagInfos;
        this.lister = lister;
    }

    /**
     * No notify call is made here, so rows already on screen keep their old icon visibility until
     * they are bound again.
     */
    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    @Override
    public RemainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sch_remain_list_item, parent, false);
        RemainViewHolder holder = new RemainViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RemainViewHolder holder, int position) {
        holder.diagTitle.setText(tagInfos.get(position));
        holder.diagTitle.setTag(position);
        holder.delDiagImg.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        // The listener captures position as it was at bind time, so the index and string reported
        // are those of the last bind of this row.
        holder.delDiagImg.setOnClickListener(v -> {
            lister.itemOnClick(tagInfos.get(position), position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return tagInfos == null ? 0 : tagInfos.size();
    }

    static class RemainViewHolder extends RecyclerView.ViewHolder {
        private TextView diagTitle;
        private ImageView delDiagImg;

        public RemainViewHolder(View itemView) {
            super(itemView);
            diagTitle = (TextView) itemView.findViewById(R.id.tv_diagnose_item);
            delDiagImg = (ImageView) itemView.findViewById(R.id.img_del_diagnose);
        }
    }

    // 列表点击事件的接口
    public interface onTagClickLister {
        /**
         * Receives the string of the tapped row and its adapter position, which here equals its
         * index in the list.
         */
        void itemOnClick(String str, int position);
    }


}
