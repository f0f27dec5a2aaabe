/*
 * List adapter that shows replay entries; each row has an image, a title, and formatted start and
 * end times. setDataSource copies the given list into the adapter's own list and asks the list
 * view to redraw. getView reuses recycled rows through an ItemHolder kept in the row's tag, then
 * fills the row in bindViewHolder.
 */
package com.seltetro.patient.videoLive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.welveza.business.module.VideoRePlayInfo;
import com.welveza.utils.glideUtil.XSLGlideUrls;

import java.util.ArrayList;
import java.util.List;

public class VideoLiveReplayAdapter extends BaseAdapter {
    /**
     * Owned by the adapter and never reassigned, so later changes to a caller's list do not reach
     * it.
     */
    private List<VideoRePlayInfo> dataSource = new ArrayList<>();

    public void setDataSource(List<VideoRePlayInfo> dataSource) {
        // Replaces the content rather than appending, so each call shows only the new list.
        this.dataSource.clear();
        this.dataSource.addAll(dataSource);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public VideoRePlayInfo getItem(int position) {
        return dataSource == null ? null : dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;

        if (null == convertView) {
            // A new row is inflated without a parent, and its child views are looked up once and
            // cached in the holder.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_live_replay_item, null);
            holder = new ItemHolder();
            holder.image = (ImageView) convertView.findViewById(com.obleren.R.id.image);
            holder.title = (TextView) convertView.findViewById(com.obleren.R.id.title);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);

            convertView.setTag(holder);
        } else {
            // A recycled row still carries the holder attached when it was inflated.
            holder = (ItemHolder) convertView.getTag();
        }

        bindViewHolder(holder, dataSource.get(position));

        return convertView;
    }

    private void bindViewHolder(ItemHolder holder, VideoRePlayInfo info) {

        XSLGlideUrls.loadImage(holder.image.getContext(), info.getImage()).into(holder.image);
        holder.title.setText(info.getTitle());
        // Start and end times both go through the same TimeUtil formatting, so they read alike.
        holder.startTime.setText(TimeUtil.getTimeYMDHMS(info.getStartTime()));
        holder.endTime.setText(TimeUtil.getTimeYMDHMS(info.getEndTime()));

    }

    /**
     * Caches the child views of one row, so scrolling avoids repeated findViewById calls.
     */
    class ItemHolder {
        ImageView image;
        TextView startTime;
        TextView endTime;
        TextView title;
    }


}
