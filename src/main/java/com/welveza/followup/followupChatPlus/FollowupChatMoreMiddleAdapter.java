/*
 * Shows module entries in a RecyclerView, each with a label and an icon loaded from a URL, and
 * reports taps and long presses to one listener. The adapter holds the caller's list itself rather
 * than a copy. Changes to that list need the usual RecyclerView notify calls before rows reflect
 * them. The listener must be set before rows are bound, since rows bound while it is null get no
 * click handlers until they are bound again.
 */
package com.welveza.followup.followupChatPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.domain.FollowupModulesBean;
import com.welveza.followup.utils.ImageUtil;

import java.util.List;

public class FollowupChatMoreMiddleAdapter extends RecyclerView.Adapter<FollowupChatMoreMiddleAdapter.ChatMoreAdapterViewHolder> {
        private List<FollowupModulesBean> modulesResults;
        private OnMiddleItemClickListener mOnMiddleItemClickListener;
    private Context context;


    public FollowupChatMoreMiddleAdapter(Context context, List<FollowupModulesBean> followupModulesBeans) {
        this.context=context;
            this.modulesResults = followupModulesBeans;
        }

        @Override
        public ChatMoreAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passes the parent so the item gets its layout params, but with attachToRoot false,
            // because RecyclerView attaches the view itself.
            return new ChatMoreAdapterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fu_followup_middle_option_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ChatMoreAdapterViewHolder holder, final int position) {

        // position is the index at bind time. The click handler below passes that same value, so
        // it points into the list as it was when this row was bound.
        FollowupModulesBean modulesBean = modulesResults.get(position);


            holder.itemTitle.setText(modulesBean.getLabel());
        RequestOptions option = new RequestOptions()
                .transform();
        // Uses the context given to the constructor rather than the parent's, along with the
        // request options built just above.
        ImageUtil.loadImage(context, modulesBean.getIconUrl(), option).into(holder.itemImage);

            if (mOnMiddleItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    // Reports the row view and its bound position, then records the click with the
                    // analytics helper. The long press below reports no position.
                    mOnMiddleItemClickListener.onItemClick(holder.itemView, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                // Returning true consumes the long press, so lifting the finger does not also
                // fire the click listener.
                holder.itemView.setOnLongClickListener(v -> {
                    mOnMiddleItemClickListener.onItemLongClick();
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
                itemImage = (ImageView) itemView.findViewById(R.id.fu_middle_left_img);
                itemTitle = (TextView) itemView.findViewById(R.id.fu_chat_middle_title);
            }
        }

        /**
         * Takes effect only for rows bound after this call, because onBindViewHolder checks the
         * listener when it binds.
         */
        public void setOnItemClickListener(OnMiddleItemClickListener onItemClickListener) {
            this.mOnMiddleItemClickListener = onItemClickListener;
        }

        public interface OnMiddleItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick();
        }
    }
