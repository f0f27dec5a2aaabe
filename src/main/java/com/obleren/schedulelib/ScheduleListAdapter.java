/*
 * Lays out a schedule list in which adapter position 0 is always a pinned header and positions
 * 1..n map to dataList entries at index position - 1. The header's icon and count live in fields;
 * their setters rebind position 0, which pushes the values into the header holder and records its
 * fold ImageView for getFolderView. Item rows show content and a time range, and forward clicks
 * and long clicks to OnItemClickListener, which must be set before any row is tapped.
 */
package com.obleren.schedulelib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.schedulelib.model.ScheduleBean;
import com.obleren.schedulelib.recyclerView.PinnedHeaderAdapter;
import com.obleren.schedulelib.recyclerView.PinnedHeaderViewHolder;
import com.obleren.schedulelib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ScheduleListAdapter extends PinnedHeaderAdapter {


    /**
     * View type of position 0 only; every other position uses ITEM_USER.
     */
    private static final int HEADER = 1;
    private static final int ITEM_USER = 2;
    private PinnedHeaderViewHolder.OnFoldClickListener onFoldClickListener;
    /**
     * Header icon used until setFolderIcon replaces it.
     */
    private int iconId = R.drawable.xsl_icon_direction_down;
    private int count;
    private List<ScheduleBean.Items> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Stays null until the header has been bound once; afterwards it is the fold view of the most
     * recently bound header holder.
     */
    private ImageView foldView;


    public ScheduleListAdapter(List<ScheduleBean.Items> dataList, PinnedHeaderViewHolder.OnFoldClickListener onFoldClickListener) {
        this.count = 0;
        this.onFoldClickListener = onFoldClickListener;
        this.dataList = dataList;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFolderIcon(int iconId) {
        this.iconId = iconId;
        // Rebinding position 0 reruns onBindHeaderViewHolder so the new icon reaches the header
        // view.
        notifyItemChanged(0);
    }

    public void setCount(int count) {
        this.count = count;
        notifyItemChanged(0);
    }

    public ImageView getFolderView() {
        // Returns null if called before the header's first bind.
        return foldView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                return PinnedHeaderViewHolder.getPinnedHeaderViewHolder(parent, onFoldClickListener);
            case ITEM_USER:
                return new ScheViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sch_schedule_item, parent, false));
            default:
                // Not reached in practice, since getItemViewType yields only HEADER or ITEM_USER.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            onBindHeaderViewHolder((PinnedHeaderViewHolder) holder);
        } else {
            // Position is offset by the header: adapter position 3 reads dataList.get(2).
            onBindScheViewHolder((ScheViewHolder) holder, position, dataList.get(position - 1));
        }
    }

    private void onBindScheViewHolder(ScheViewHolder holder, int position, ScheduleBean.Items items) {
        holder.title.setText(items.getContent());
        holder.time.setText(getTimeText(items.getStartTime(), items.getEndTime()));
        // 设置item 监听
        holder.itemView.setOnClickListener(v -> {
            // The position passed on is the adapter position, header included, so listeners must
            // subtract 1 to index dataList (position 1 is dataList.get(0)).
            onItemClickListener.onItemClick(position, items);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.itemView.setOnLongClickListener(v -> {
            onItemClickListener.onItemLongClick(holder.itemView, position, items);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        });
    }

    private void onBindHeaderViewHolder(PinnedHeaderViewHolder holder) {
        foldView = holder.getFolderView();
        holder.setFolderIcon(iconId);
        holder.setCount(count);
    }

    // 获取日程的时间区间
    private String getTimeText(long startTime, long endTime) {
        // When start and end fall on the same day in the device time zone, the end is formatted
        // with false as long2Str's flag; otherwise both ends use true. The two parts are joined
        // with "~".
        if (DateUtils.isSameDay(startTime, endTime, TimeZone.getDefault())) {
            return DateUtils.long2Str(startTime, true) + "~" + DateUtils.long2Str(endTime, false);
        } else {
            return DateUtils.long2Str(startTime, true) + "~" + DateUtils.long2Str(endTime, true);
        }
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adds nothing to the superclass behaviour.
        super.onBindPinnedViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so a null or empty list still yields one row.
        return dataList == null ? 1 : dataList.size() + 1;
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Only position 0 is pinned, because that is the only position typed HEADER.
        return getItemViewType(position) == HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : ITEM_USER;
    }


    /**
     * 日程item点击事件
     */
    public interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param items 数据
         */
        void onItemClick(final int position, final ScheduleBean.Items items);

        /**
         * 长按事件
         *
         * @param items 数据
         */
        void onItemLongClick(final View view, final int position, final ScheduleBean.Items items);
    }

    public class ScheViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;

        public ScheViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.sch_item_title);
            time = (TextView) itemView.findViewById(R.id.sch_item_time);
        }
    }
}
