package com.obleren.xsltrtclib.views;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.xsltrtclib.module.GroupMemberUserInfo;
import com.welveza.bff.module.live.LiveRealTimeUserResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list of viewers now in the live room, by name.
 */
public class TRTCLiveUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LiveRealTimeUserResult.LiveUsers> datasource = new ArrayList<>();

    /**
     * Replaces the list; a null list leaves it as it is.
     */
    public void refersh(List<LiveRealTimeUserResult.LiveUsers> users) {
        if (users == null) {
            return;
        }
        List<LiveRealTimeUserResult.LiveUsers> copy = new ArrayList<>(users);
        datasource.clear();
        datasource.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Removes the viewer who left the room.
     */
    public void deleteItem(GroupMemberUserInfo member) {
        if (member == null || TextUtils.isEmpty(member.getUserId())) {
            return;
        }
        Iterator<LiveRealTimeUserResult.LiveUsers> iterator = datasource.iterator();
        while (iterator.hasNext()) {
            if (member.getUserId().equals(iterator.next().getUserId())) {
                iterator.remove();
                notifyDataSetChanged();
                return;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView name = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, parent.getResources().getDisplayMetrics());
        name.setPadding(padding, padding, padding, padding);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(name) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(datasource.get(position).getUserName());
    }

    @Override
    public int getItemCount() {
        return datasource.size();
    }
}
