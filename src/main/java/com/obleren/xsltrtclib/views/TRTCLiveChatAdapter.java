/*
 * Holds IM chat messages for a RecyclerView and binds each to a row showing a sender name, a
 * marker when the sender is the current user, and the message text. Messages are kept in one list:
 * older batches are inserted at the top, single new messages are appended at the bottom, and every
 * change redraws the whole list.
 */
package com.obleren.xsltrtclib.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.usercenter.UserSystem;
import com.example.xsltrtclib.R;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天
 */
public class TRTCLiveChatAdapter extends RecyclerView.Adapter<TRTCLiveChatAdapter.ItemHolder> {


    /**
     * Final and never null; every add, refersh and clean changes this one list in place.
     */
    private final List<V2TIMMessage> datasource = new ArrayList<>();
    private ItemClickCallback callback;

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public void add(List<V2TIMMessage> messages) {
        if (messages == null) {
            return;
        }
        // Inserts the batch at the top, keeping its own order, e.g. [C, D] added to [E] gives [C,
        // D, E].
        datasource.addAll(0, messages);
        notifyDataSetChanged();
    }

    public void add(V2TIMMessage messages) {
        if (messages == null) {
            return;
        }
        // A single message goes to the end, after everything already shown.
        datasource.add(messages);
        notifyDataSetChanged();
    }

    public void refersh(List<V2TIMMessage> messages) {
        // Appends the batch at the end; unlike add, there is no null check, so a null list throws.
        datasource.addAll(messages);
        notifyDataSetChanged();
    }

    public List<V2TIMMessage> getDatasource() {
        // Returns the live list itself, so changes made by the caller alter what is shown but do
        // not redraw it.
        return datasource;
    }

    public void clean() {
        datasource.clear();
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout's own params are lost; they are set below, with
        // full width and an 8 dp bottom margin between rows.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_chat_item, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) itemView.getLayoutParams()).bottomMargin = ScreenUtil.dip2px(itemView.getContext(), 8);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        V2TIMMessage message = datasource.get(i);
        bindViewHolder(itemHolder, message);
    }

    @Override
    public int getItemCount() {
        return datasource == null ? 0 : datasource.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id, so ids follow positions and change when messages are
        // prepended.
        return position;
    }

    private void bindViewHolder(ItemHolder itemHolder, V2TIMMessage info) {
        // The marker shows when the sender id equals the current user's id compared as text; a
        // message with no sender throws here.
        boolean isMaster = info.getSender().equals(String.valueOf(UserSystem.getUserId(itemHolder.masterIcon.getContext())));
        itemHolder.masterIcon.setVisibility(isMaster ? View.VISIBLE : View.GONE);
        // An empty or missing nickname is shown as "游客".
        itemHolder.name.setText(TextUtils.isEmpty(info.getNickName()) ? "游客" : info.getNickName());
        // Assumes every message carries a text element; a message without one fails here.
        itemHolder.message.setText(info.getTextElem().getText());
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView masterIcon, name, message;

        public ItemHolder(View itemView) {
            super(itemView);
            masterIcon = (TextView) itemView.findViewById(R.id.tv_master_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            message = (TextView) itemView.findViewById(R.id.tv_message);
        }
    }

    public interface ItemClickCallback {
        void onItemClick(V2TIMMessage info);
    }
}
