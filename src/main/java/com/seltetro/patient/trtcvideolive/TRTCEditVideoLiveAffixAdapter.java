/*
 * RecyclerView adapter that shows a list of video attachments, each with a title, status text,
 * delete button and retry button. add, deleteItem and clean change the backing list, and each of
 * them redraws the whole list. On bind, the item's URL is looked up in the VideoUploadTasks
 * singleton. A live task shows an in-progress state and gets one callback that records failure (2)
 * or success (-1) on the model and redraws. With no task, the text comes from the model's stored
 * upload and transcode status. Delete taps, after a confirmation dialog, and retry taps are passed
 * to ItemClickCallback, which must be set before any click.
 */
package com.seltetro.patient.trtcvideolive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadTask;
import io.pelvano.gopro.VideoUpload.VideoUploadTasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TRTCEditVideoLiveAffixAdapter extends RecyclerView.Adapter<TRTCEditVideoLiveAffixAdapter.ItemHolder> {

    /**
     * If this is still null when a delete is confirmed or retry is tapped, a NullPointerException
     * is thrown.
     */
    ItemClickCallback callback;
    private final List<VideoModel> datasource = new ArrayList<>();
    /**
     * When false, the delete button is hidden in both bind paths.
     */
    private boolean isEdit = true;
    private Context mContext;
    /**
     * Overwritten on every bind, so it holds only the task of the most recently bound row.
     */
    private VideoUploadTask mVideoUploadTask;
    /**
     * Tasks that already carry this adapter's callback, so a rebind does not add another.
     */
    private final Set<VideoUploadTask> callbackTasks = new HashSet<>();

    public TRTCEditVideoLiveAffixAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public interface ItemClickCallback{
        void itemDelClick(VideoModel videoInfo);
        void itemRefreshClick(VideoModel videoInfo);
    }

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public void add(VideoModel videoModel) {
        if (videoModel == null) return;
        datasource.add(videoModel);
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal model and, if an upload task is registered under its URL, deletes
     * that task too. videoInfo must be non-null because getUrl is called on it.
     */
    public void deleteItem(VideoModel videoInfo) {
        if (datasource == null) return;
        datasource.remove(videoInfo);
        if (VideoUploadTasks.getInstance().getVideoUploadTask(videoInfo.getUrl()) != null){
            VideoUploadTasks.getInstance().delete(videoInfo.getUrl()); //停止上传任务
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first index whose URL equals the argument's, or -1. The
     * argument's URL must be non-null because equals is called on it.
     */
    public int findAffixIndexByUrl(VideoModel affixModel) {
        String url = affixModel.getUrl();
        for (int i = 0; i < datasource.size(); i++) {
            if (url.equals(datasource.get(i).getUrl())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same scan keyed on vid. The argument's vid must be non-null.
     */
    public int findAffixIndexByVid(VideoModel affixModel) {
        String vid = affixModel.getVid();
        for (int i = 0; i < datasource.size(); i++) {
            if (vid.equals(datasource.get(i).getVid())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip notifyDataSetChanged.
     */
    public List<VideoModel> getDatasource() {
        return datasource;
    }

    public void clean(){
        datasource.clear();
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the root's layout params are dropped. The next
        // line sets full width and wrap-content height explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trtc_edit_video_live_affix_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        VideoModel videoModel = datasource.get(position);
        bindViewHolder(holder, videoModel);
    }

    @Override
    public int getItemCount() {
        return datasource == null ? 0 : datasource.size();
    }

    private void bindViewHolder(ItemHolder holder, VideoModel videoModel) {

        holder.title.setText(videoModel.getTitle());
        // Tasks are keyed by URL, so two items sharing a URL both attach to the same task.
        mVideoUploadTask = VideoUploadTasks.getInstance().getVideoUploadTask(videoModel.getUrl());
        if (mVideoUploadTask == null) {
            //判断任务状态
            setVideoUploadStatus(holder, videoModel);
        } else {
            // The status TextView is stored on the task and read back through getTag to set the
            // in-progress text.
            mVideoUploadTask.setTag(holder.status);
            ((TextView)mVideoUploadTask.getTag()).setText("上传中……");
            holder.status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            holder.refresh.setVisibility(View.GONE);
            // The callback captures the videoModel of the first bind for this task. Later binds of
            // the same task register nothing new.
            if (callbackTasks.add(mVideoUploadTask)) mVideoUploadTask.addCallback(new VideoUploadTask.Callback1() {
                @Override
                public void failure() {
                    videoModel.setStatus(2);
                    // Redrawing rebinds rows. If the task is still registered under the URL, that
                    // row takes the in-progress branch again rather than setVideoUploadStatus.
                    notifyDataSetChanged();
                }

                @Override
                public void onProcess(long uploadedSize, long totalSize) {

                }

                @Override
                public void sucess() {
                    videoModel.setStatus(-1);
                    notifyDataSetChanged();
                }
            });
        }

        holder.delete.setOnClickListener(v -> {
            XAlert.create(mContext)
                    .setDeleteConfirmStyle("确认删除该文件？", "", "否", "是",new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                        }

                        @Override
                        public void onRightButtonClick(String... strings) {
                            callback.itemDelClick(videoModel);
                        }
                    })
                    .show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.refresh.setOnClickListener(
                v -> {
                    callback.itemRefreshClick(videoModel);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );
    }

    /**
     * The upload switch runs first. The transcode switch then replaces the text and icon for any
     * transcode status from 0 to 3. Example: status -1 with transcode 1 ends as "上传成功，转码成功" with
     * the complete icon. Status 2 with transcode 0 shows the transcoding text, yet the refresh
     * button still follows the upload status.
     */
    private void setVideoUploadStatus(ItemHolder holder, VideoModel videoModel) {
        holder.delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        switch (videoModel.getStatus()) {
            case -1://上传成功
                holder.status.setText("上传成功，转码中");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.icon_state_nothing), null, null, null);
                break;
            case 2://上传失败
                holder.status.setText("上传失败，点击右侧重新上传");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.fu_xsl_icon_state_remind_red), null, null, null);
                break;
            // Any status other than -1 or 2, including 0, shows in-progress with no icon.
            default:
                holder.status.setText("上传中...");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
        //判断转码状态
        switch (videoModel.getTranscodeStatus()) {
            case 1: //成功
                holder.status.setText("上传成功，转码成功");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.icon_state_complete), null, null, null);
                break;
            case 2://转码中
                holder.status.setText("上传成功，转码中");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.icon_state_nothing), null, null, null);
                break;
            case 3://转码失败
                holder.status.setText("上传成功，转码失败");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.fu_xsl_icon_state_remind_red), null, null, null);
                break;
            case 0://待转码
                holder.status.setText("上传成功，转码中");
                holder.status.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.icon_state_nothing), null, null, null);
                break;
            // Unknown transcode values keep the text and icon from the upload switch.
            default:
                break;
        }
        //如果是上传失败
        holder.refresh.setVisibility(videoModel.getStatus() == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Views are looked up once per holder. Any missing id in the layout leaves that field null.
     */
    class ItemHolder extends RecyclerView.ViewHolder{

        TextView title;
        ImageView delete;
        TextView status;
        ImageView refresh;

        public ItemHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.trtc_affix_title);
            delete = itemView.findViewById(R.id.trtc_affix_del);
            status = itemView.findViewById(R.id.trtc_affix_status);
            refresh = itemView.findViewById(R.id.trtc_affix_refresh);

        }
    }

    /**
     * The id is the position, so it changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }
}
