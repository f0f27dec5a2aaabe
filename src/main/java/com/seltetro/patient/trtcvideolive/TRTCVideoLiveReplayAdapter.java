/*
 * Backs the replay list with one flat list of entries of two kinds: playback rows built by
 * setDataSource, followed by correlation rows appended by addCorrelation. getView picks the layout
 * from getItemViewType and reuses recycled views through a holder stored in the view tag. All
 * playback rows show the same cover image set through setCoverUrl. Since setDataSource clears
 * everything, correlation rows have to be added again after each reload.
 */
package com.seltetro.patient.trtcvideolive;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.patient.model.CorrelationBean;
import com.seltetro.patient.trtcvideolive.model.VideoReplayEntry;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.live.LivePlaybackBean;
import com.welveza.utils.glideUtil.XSLGlideUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TRTCVideoLiveReplayAdapter extends BaseAdapter {

    private List<VideoReplayEntry> dataSource = new ArrayList<>();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private String mCoverUrl;

    public TRTCVideoLiveReplayAdapter() {
    }

    /**
     * Clears all rows, correlation rows included, before rebuilding; null gives an empty list.
     */
    public void setDataSource(List<LivePlaybackBean> videoLiveBeans) {
        dataSource.clear();
        if (videoLiveBeans != null) {
            for (LivePlaybackBean playbackBean : videoLiveBeans) {
                dataSource.add(new VideoReplayEntry().setData(playbackBean));
            }
        }
        notifyDataSetChanged();
    }

    public void addCorrelation(CorrelationBean correlationBean) {
        // Marked type 1 and added at the end, so correlation rows always follow the playbacks.
        dataSource.add(new VideoReplayEntry()
                .setType(1)
                .setData(correlationBean));
        notifyDataSetChanged();
    }

    /**
     * This does not notify the list; the URL shows up on the next getView pass.
     */
    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public VideoReplayEntry getItem(int position) {
        return dataSource == null ? null : dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 1 means a correlation row; every other type value is drawn as a playback.
        if (1 == getItemViewType(position)) {
            CorrelationItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.correlation_layout, null);
                holder = new CorrelationItemHolder();
                holder.itemView = convertView;
                holder.title = (TextView) convertView.findViewById(com.obleren.R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.item_title);
                holder.time = (TextView) convertView.findViewById(com.obleren.R.id.time);
                // These visibility changes are made only when the view is inflated, because a
                // recycled view of this type keeps them.
                convertView.findViewById(R.id.item_title).setVisibility(View.VISIBLE);
                convertView.findViewById(com.obleren.R.id.text).setVisibility(View.GONE);
                convertView.findViewById(R.id.sub_title).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (CorrelationItemHolder) convertView.getTag();
            }
            CorrelationBean correlationBean = (CorrelationBean) dataSource.get(position).getData();
            bindViewHolder(holder, correlationBean, position);

        } else {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_live_replay_item, null);
                holder = new ItemHolder();
                holder.image = (ImageView) convertView.findViewById(com.obleren.R.id.image);
                holder.title = (TextView) convertView.findViewById(com.obleren.R.id.title);
                holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
                holder.endTime = (TextView) convertView.findViewById(R.id.end_time);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            LivePlaybackBean videoLiveBean = (LivePlaybackBean) dataSource.get(position).getData();
            bindViewHolder(holder, videoLiveBean, position);
        }
        return convertView;
    }

    private void bindViewHolder(ItemHolder viewHolder, LivePlaybackBean videoLiveBean, int position) {
        XSLGlideUrls.loadImage(viewHolder.image.getContext(), mCoverUrl).into(viewHolder.image);

        // Numbered from position, so position 0 shows as 1; because correlation rows come last,
        // playback numbers run 1, 2, 3 without gaps.
        viewHolder.title.setText("回放" + (position + 1));
        viewHolder.startTime.setText("开始时间：" + TimeUtil.getTimeYMDHMS(videoLiveBean.getStartTime()));
        viewHolder.endTime.setText("视频时长：" + TimeUtil.getTimeHMS(videoLiveBean.getVideoDuration()));
    }

    private void bindViewHolder(CorrelationItemHolder holder, CorrelationBean bean, int position) {

        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getContent());
        // createTime is read as milliseconds since the epoch and shown as a date only, in the
        // yyyy-MM-dd pattern.
        holder.time.setText(format.format(new Date(bean.getCreateTime())));

        // The listener is set again on every bind so that a recycled row acts on the bean it now
        // shows.
        BaseActivity.preventRepeatedClick(holder.itemView, v -> {
            // A URI that is null or shorter than four characters after trimming is only tracked,
            // not opened; for example, "  ab " trims to "ab", which has length 2.
            if (bean.getActionUri() == null || bean.getActionUri().trim().length() < 4) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Any exception from dispatching the URI is printed and stops there, so a tap never
            // throws out of the listener.
            try {
                SchemeUtils.dispatch(v.getContext(), Uri.parse(bean.getActionUri()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as type 0, the playback layout.
        return getItem(position) == null ? 0 : getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType can return, here 0 and 1, so that ListView
        // recycles each layout only into its own type.
        return 2;
    }

    class ItemHolder {
        ImageView image;
        TextView title;
        TextView startTime;
        TextView endTime;
    }

    class CorrelationItemHolder {
        View itemView;
        TextView title;
        TextView content;
        TextView time;
    }

}
