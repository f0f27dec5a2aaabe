/*
 * Shows a list of module tiles, each with the module's label and an icon loaded from
 * ImageUtil.getImgRedirectUrl of its icon URL. Taps and long presses go to one
 * OnItemClickListener, which is attached while binding, so it must be set before items are bound.
 * Rows that are already bound get handlers only when they are bound again.
 */
package com.welveza.followup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.domain.FollowupModulesBean;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.List;

public class FollowupChatMoreAdapter extends RecyclerView.Adapter<FollowupChatMoreAdapter.ChatMoreAdapterViewHolder>{

    private Context mContext;
    private List<FollowupModulesBean> modulesResults;
    private OnItemClickListener onItemClickListener;
    private XSLImageDisplayOptions options;

    public FollowupChatMoreAdapter(Context context, List<FollowupModulesBean> modulesResults){
        mContext = context;
        this.modulesResults = modulesResults;

        // The same placeholder drawable is shown while loading, as the placeholder and on failure,
        // and loaded icons are cached in memory.
        options = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder)
                .showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public ChatMoreAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatMoreAdapterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fu_followup_chat_more_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatMoreAdapterViewHolder holder, int position) {
        // Bean order in modulesResults is tile order. The list is kept as passed, not copied, so
        // getItemCount follows its current size.
        FollowupModulesBean result = modulesResults.get(position);
        holder.itemTitle.setText(result.getLabel());

        XSLImageLoader.getInstance().displayImage(holder.itemImage, ImageUtil.getImgRedirectUrl(mContext, result.getIconUrl()), options, null);
        if(null != onItemClickListener){
            // position is captured at bind time, so the click reports the index this row had when
            // it was last bound.
            holder.itemView.setOnClickListener(v -> {
                onItemClickListener.onItemClick(holder.itemView, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            holder.itemView.setOnLongClickListener(v -> {
                // Long presses carry no position, so every row makes the same call.
                onItemClickListener.onItemLongClick();
                // Returning true consumes the long press, so no click is also delivered on
                // release.
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return modulesResults.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ChatMoreAdapterViewHolder extends RecyclerView.ViewHolder{

        private ImageView itemImage;
        private TextView itemTitle;

        public ChatMoreAdapterViewHolder(View itemView){
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.followup_chat_more_item_image);
            itemTitle = (TextView)itemView.findViewById(R.id.followup_chat_more_item_title);
        }
    }

    /**
     * Callbacks for the tiles: onItemClick gets the tapped row view and its bound position.
     */
    public interface OnItemClickListener{
        void onItemLongClick();
        void onItemClick(View v, int position);
    }
}
