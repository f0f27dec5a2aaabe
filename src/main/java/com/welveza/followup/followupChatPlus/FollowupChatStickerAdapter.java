/*
 * Shows stickers in a RecyclerView, one cell per StickerBean, each with its name as the caption
 * and its image loaded from the sticker's URL. Every cell shows the same gray drawable while its
 * image loads and if the load fails. Taps and long presses go to one listener that the host passes
 * in through setOnItemClickListener. A cell gets click handlers only if that listener is already
 * set when the cell is bound.
 */
package com.welveza.followup.followupChatPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.followupChatPlus.followupChatMessage.StickerBean;
import com.welveza.followup.utils.ImageUtil;

import java.util.List;

public class FollowupChatStickerAdapter extends RecyclerView.Adapter<FollowupChatStickerAdapter.StickerAdapterViewHolder> {
    private Context context;
    private List<StickerBean> modulesResults;
    private OnStickerItemClickListener mOnStickerItemClickListener;
    private RequestOptions requestOptions;

    public FollowupChatStickerAdapter(Context context, List<StickerBean> modulesResults) {
        this.context = context;
        this.modulesResults = modulesResults;

        // The placeholder and the error drawable are the same, so a cell looks the same while
        // loading as it does after a failed load.
        requestOptions = new RequestOptions()
                .error(R.drawable.followup_bg_gray_3_radius_4dp)
                .placeholder(R.drawable.followup_bg_gray_3_radius_4dp);

    }

    @NonNull
    @Override
    public StickerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_followup_chat_sticker_item, parent ,false);
        StickerAdapterViewHolder holder = new StickerAdapterViewHolder(view) ;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerAdapterViewHolder holder, final int position) {
        StickerBean bean = modulesResults.get(position);
        holder.itemTitle.setText(bean.getEmoName());
        ImageUtil.loadImage(context, bean.getEmoUrl(), requestOptions).into(holder.itemImage);
        // With no listener yet, the cell is left without handlers. Setting a listener later has no
        // effect on cells that are already bound until RecyclerView binds them again.
        if (mOnStickerItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The listener is called first, and then the click is reported to the Sensors
                // analytics helper.
                mOnStickerItemClickListener.onItemClick(holder.itemView, modulesResults.get(position));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            holder.itemView.setOnLongClickListener(v -> {
                mOnStickerItemClickListener.onItemLongClick(modulesResults.get(position));
                // Returning true consumes the long press, so lifting the finger afterwards
                // does not also deliver the normal click.
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list object that was passed to the constructor, so it
        // follows any changes the caller makes to that list.
        return modulesResults.size();
    }

    /**
     * Call this before the first layout pass so that the first cells shown are bound with
     * handlers.
     */
    public void setOnItemClickListener(OnStickerItemClickListener onItemClickListener) {
        mOnStickerItemClickListener = onItemClickListener;
    }

    static class StickerAdapterViewHolder extends RecyclerView.ViewHolder{
        private ImageView itemImage;
        private TextView itemTitle;

        public StickerAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.followup_chat_sticker_item_image);
            itemTitle = itemView.findViewById(R.id.followup_chat_sticker_item_title);
        }
    }

    /**
     * A tap passes the cell view and its bean, while a long press passes only the bean.
     */
    public interface OnStickerItemClickListener{
        void onItemClick(View view, StickerBean stickerBean);
        void onItemLongClick(StickerBean stickerBean);
    }
}
