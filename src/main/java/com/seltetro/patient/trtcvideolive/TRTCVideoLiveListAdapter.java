/*
 * Holds the live rooms for the list and binds each one to a card showing its name, start time,
 * cover image and an optional status badge. refresh replaces every item. add merges by room id: an
 * incoming room whose positive id matches an existing one replaces it in place, and others are
 * appended. Both redraw the whole list with notifyDataSetChanged. Item taps go to the
 * ItemClickCallback that the activity sets.
 */
package com.seltetro.patient.trtcvideolive;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class TRTCVideoLiveListAdapter extends RecyclerView.Adapter<TRTCVideoLiveListAdapter.ItemHolder> {


    /**
     * The order here is the display order, and positions index straight into this list.
     */
    final private List<LiveDetail> datasource = new ArrayList<>();
    private ItemClickCallback callback;

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Example: existing [A(id 1), B(id 2)] plus incoming [B'(id 2), C(id 3)] gives [A, B', C]. A
     * null list is ignored, and rooms with an id of 0 or less are always appended.
     */
    public void add(List<LiveDetail> list) {
        if (list == null) {
            return;
        }

        for (LiveDetail detail : list) {
            int index = findLiveIndex(detail);
            if (index >= 0) {
                datasource.set(index,detail);
            } else {
                datasource.add(detail);
            }
        }

        notifyDataSetChanged();

    }

    /**
     * A linear scan by room id returns the first match, or -1 for a null room or an id of 0 or
     * less, so those rooms never match; each call costs one pass over the current items.
     */
    private int findLiveIndex(LiveDetail live) {
        if (live == null || live.getRoomId() <= 0) {
            return -1;
        }

        int liveId = live.getRoomId();
        for (int i = 0; i < datasource.size(); i++) {
            if (liveId == datasource.get(i).getRoomId()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike add, this keeps the incoming list as it is, without merging duplicates.
     */
    public void refresh(List<LiveDetail> list) {
        datasource.clear();
        datasource.addAll(list);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trtc_video_live_item, null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        bindViewHolder(holder, datasource.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return datasource.size();
    }

    private void bindViewHolder(@NonNull ItemHolder holder, final LiveDetail detail) {
        holder.title.setText(detail.getRoomName());
        holder.time.setText(TimeUtil.getTimeYMDHM(detail.getStartTime()));
        XSLGlideUrls.loadImage(holder.image.getContext(),detail.getCoverUrl()).into(holder.image);
        // A room without a flow status hides the badge, so a recycled view does not keep the
        // previous room's badge.
        if (detail.getFlowStatus()==null){
            holder.status.setVisibility(View.GONE);
        }else {
            // If Color.parseColor rejects either colour string, the remaining styling stops
            // silently, and the badge stays visible with its new text.
            try {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(detail.getFlowStatus().getText());
                holder.status.setBackground(XSLDrawableUtils.getDrawable(Color.parseColor(detail.getFlowStatus().getBgColor()),100));
                holder.status.setTextColor(Color.parseColor(detail.getFlowStatus().getColor()));
            }catch (Exception e){}
        }

        // The listener is set again on every bind so that it captures this row's room; setCallback
        // must have been called before any tap.
        holder.itemView.setOnClickListener(v -> {
            callback.itemClick(detail);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView image;

        TextView title;

        TextView time;

        TextView status;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            // image, title and time come from com.obleren.R ids, while status uses this module's
            // R.
            image = itemView.findViewById(com.obleren.R.id.image);
            title = itemView.findViewById(com.obleren.R.id.title);
            time = itemView.findViewById(com.obleren.R.id.time);
            status = itemView.findViewById(R.id.status);
        }
    }


    public interface ItemClickCallback {
        void itemClick(LiveDetail detail);
    }


}
