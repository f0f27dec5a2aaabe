/*
 * Shows module entries in a RecyclerView using the top-option item layout, with a label and an
 * icon loaded from a URL in each row. Taps and long presses go to one listener. The adapter keeps
 * the caller's list as given, so list changes appear only after a RecyclerView notify call. The
 * listener is checked at bind time, so it has to be set before rows are bound for them to respond
 * to touches.
 */
package com.welveza.followup.followupChatPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.domain.FollowupModulesBean;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.imageloader.XSLImageDisplayOptions;

import java.util.List;

public class FollowupChatMoreTopAdapter extends RecyclerView.Adapter<FollowupChatMoreTopAdapter.ChatMoreAdapterViewHolder> {
    private List<FollowupModulesBean> modulesResults;
    private OnTopItemClickListener mOnTopItemClickListener;
    private XSLImageDisplayOptions options;
    private Context context;

    /**
     * Stores the caller's list reference directly, so the adapter and the caller share one list.
     */
    public FollowupChatMoreTopAdapter( Context context,List<FollowupModulesBean> followupModulesBeans) {
        this.context=context;
        this.modulesResults = followupModulesBeans;
        options = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder)
                .showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(true)
                .build();
    }

        @Override
        public ChatMoreAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Hands the parent over for layout params with attachToRoot false, since RecyclerView
            // adds the view to itself.
            return new ChatMoreAdapterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fu_followup_top_option_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ChatMoreAdapterViewHolder holder, final int position) {
        // position is fixed when the row is bound, and the click handler below reports that value.
        // It matches the list only until the items move without this row being rebound.
        FollowupModulesBean modulesBean = modulesResults.get(position);
        holder.itemTitle.setText(modulesBean.getLabel());
        // Loads the icon with the adapter's context and no extra request options.
        ImageUtil.loadImage(context, modulesBean.getIconUrl()).into( holder.itemImage);

            if (mOnTopItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    // Sends the row view and its bound position to the listener, then records the
                    // click with the analytics helper. The long press below carries no position.
                    mOnTopItemClickListener.onItemClick(holder.itemView, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                // Returning true consumes the long press, so the click listener does not fire as
                // well when the finger lifts.
                holder.itemView.setOnLongClickListener(v -> {
                    mOnTopItemClickListener.onItemLongClick();
                    return true;
                });
            }
        }

        @Override
        public int getItemCount() {
            return modulesResults.size();
        }

        static class ChatMoreAdapterViewHolder extends RecyclerView.ViewHolder {
            private TextView itemTitle;
            private ImageView itemImage;

            public ChatMoreAdapterViewHolder(View itemView) {
                super(itemView);
                itemImage = (ImageView) itemView.findViewById(R.id.fu_chat_top_img);
                itemTitle = (TextView) itemView.findViewById(R.id.fu_chat_top_title);
            }
        }

        /**
         * Only rows bound after this call get click handlers. Rows already on screen keep their
         * state until rebound.
         */
        public void setOnItemClickListener(OnTopItemClickListener onItemClickListener) {
            this.mOnTopItemClickListener = onItemClickListener;
        }

        public interface OnTopItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick();
        }
    }
