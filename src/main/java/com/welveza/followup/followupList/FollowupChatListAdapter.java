package com.welveza.followup.followupList;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.bff.module.followup.FollowupChatMsgBean;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The follow-up conversations of a project, one row each. A new message moves its conversation to
 * the top and shows under it as the chat shows it (its text, a link's title, a tip).
 */
public class FollowupChatListAdapter extends RecyclerView.Adapter<FollowupChatListAdapter.ChatHolder> {

    public interface OnItemClickListener {
        void onItemClick(FollowupChatMsgBean bean);
    }

    private final List<FollowupChatMsgBean> data = new ArrayList<>();
    /** the latest message per conversation (followupMessageKey) */
    private final Map<String, BaseFollowupChatMessage> latest = new HashMap<>();
    private OnItemClickListener itemClickListener;

    public void setData(List<FollowupChatMsgBean> chats) {
        data.clear();
        data.addAll(chats);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void refreshItem(BaseFollowupChatMessage message) {
        String key = message.getFollowupMessageKey();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getOwner() != null && data.get(i).getOwner().equals(key)) {
                latest.put(key, message);
                data.add(0, data.remove(i));
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void refreshItem(FollowupUnreadCount unreadCount) {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setPadding(32, 24, 32, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChatHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        FollowupChatMsgBean bean = data.get(position);
        BaseFollowupChatMessage message = latest.get(bean.getOwner());
        ChatItem item = message == null ? null : message.toChatItem(holder.itemView.getContext(), null, null);
        String summary = item == null ? null : item.getText() != null ? item.getText() : item.getTips();
        holder.text.setText(summary == null ? bean.getOwner() : bean.getOwner() + "\n" + summary);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ChatHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
