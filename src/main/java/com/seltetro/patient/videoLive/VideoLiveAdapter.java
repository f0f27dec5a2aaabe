/*
 * RecyclerView adapter that keeps live courses in its own list and shows each as a cover, title,
 * start time and status badge, passing taps to one ItemClickCallback. refresh replaces the whole
 * list, while add merges incoming courses by uid so repeated pages update rows in place instead of
 * duplicating them. Every change redraws the full list with notifyDataSetChanged.
 */
package com.seltetro.patient.videoLive;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.module.LiveCourse;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoLiveAdapter extends RecyclerView.Adapter<VideoLiveAdapter.ItemHolder> {
    /**
     * The adapter owns this list: refresh and add copy elements into it, and the caller's list
     * object is not kept.
     */
    private final List<LiveCourse> datasource = new ArrayList<>();

    private ItemClickCallback callback;

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public void add(List<LiveCourse> course) {
        // A null page is ignored, while an empty page still triggers a full redraw.
        if (course == null) return;
        for (LiveCourse courseBean : course) {
            // Each course is matched against the list as it grows. Two entries with the same uid
            // in one page therefore end up as one row, at the first entry's position but holding
            // the later entry's data.
            int index = findCourseIndex(courseBean);
            if (index >= 0) {
                datasource.set(index, courseBean);
            } else {
                datasource.add(courseBean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first row whose uid equals the course's, or -1. A course with a
     * null or empty uid never matches, so add always appends it.
     */
    private int findCourseIndex(LiveCourse liveCourse) {
        if (liveCourse != null && !TextUtils.isEmpty(liveCourse.getUid())) {
            String id = liveCourse.getUid();
            for (int i = 0; i < datasource.size(); i++) {
                LiveCourse course = datasource.get(i);
                if (id.equals(course.getUid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void refresh(List<LiveCourse> course) {
        datasource.clear();
        // course must not be null, because addAll throws on null, unlike add, which ignores it.
        datasource.addAll(course);
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_live_item, null);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindViewHolder(holder, datasource.get(position));
    }

    @Override
    public int getItemCount() {
        return datasource.size();
    }

    private void bindViewHolder(ItemHolder holder, LiveCourse liveCourse) {
        holder.title.setText(liveCourse.getTitle());
        holder.time.setText(TimeUtil.utc2Local(liveCourse.getStartTime(), "yyyy-MM-dd HH:mm") );
        XSLGlideUrls.loadImage(holder.image.getContext(), liveCourse.getCoverImage()).into(holder.image);
        if (liveCourse.getFlowStatus() == null) {
            holder.status.setVisibility(View.GONE);
        } else {
            // Color.parseColor throws IllegalArgumentException for an unparsable string. The catch
            // swallows it and leaves the badge visible with its text, plus any colors left from a
            // recycled row.
            try {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(liveCourse.getFlowStatus().getText());
                holder.status.setBackground(XSLDrawableUtils.getDrawable(Color.parseColor(liveCourse.getFlowStatus().getBgColor()), 100));
                holder.status.setTextColor(Color.parseColor(liveCourse.getFlowStatus().getColor()));
            } catch (Exception e) {
            }
        }
        holder.itemView.setOnClickListener(v -> {
            // callback must be set before any row is tapped, because it is called without a null
            // check.
            callback.itemClick(liveCourse);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView status;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(com.obleren.R.id.image);
            title = itemView.findViewById(com.obleren.R.id.title);
            time = itemView.findViewById(com.obleren.R.id.time);
            status = itemView.findViewById(R.id.status);
        }
    }


    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the slot rather than the course.
        return position;
    }

    public interface ItemClickCallback {
        void itemClick(LiveCourse liveCourse);
    }
}
