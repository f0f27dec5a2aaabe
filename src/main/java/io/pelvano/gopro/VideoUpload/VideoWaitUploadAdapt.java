/*
 * Backs a list screen of recorded videos by showing three lists as one scrolling list: drafts
 * first, then failed uploads, then uploads in progress. getCount, getType and getVideomodel map a
 * flat row position onto the right list and offset. getView binds each row and wires its actions.
 * Rename, delete and submit go through confirmation dialogs; submitting runs checkVideo, then
 * uploadVideo and two server checks, then moves the video into the uploading list. Upload task
 * callbacks later remove the row or move it to the failed list, and every change to the shared
 * datasource array is followed by notifyDataSetChanged and, where relevant, a call on Callback.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.alert.XAlertCallback2;
import com.obleren.xDesign.loading.XLoading;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.network.VideoRequestUtils;
import io.pelvano.gopro.util.NetworkUtil;
import io.pelvano.gopro.videoUtil.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoWaitUploadAdapt extends BaseAdapter {
    /**
     * Indexed by the DATASOURCE_TYPE_* constants, so slot 0 is drafts, 1 is failed uploads and 2
     * is uploading; getCount treats anything shorter than three lists as empty.
     */
    private List<VideoModel>[] datasource;
    private Context context;
    public static final int DATASOURCE_TYPE_DRAFT = 0;
    public static final int DATASOURCE_TYPE_UPLOAD_FAILED = 1;
    public static final int DATASOURCE_TYPE_UPLOADING = 2;
    public static String VideoLocked = "";
    private Callback callback;
    /**
     * Shared field that getView overwrites for each row it binds, so it only refers to the row
     * currently being bound.
     */
    private ViewHolder holder = null;
    /**
     * Size of the uploading list taken just before the server pre-check, or -1 when it can't be
     * read; checkUploadVideo receives this value.
     */
    private int uploadCount;
    private String projectId;

    private String contextId;
    private String contextType;

    /**
     * With null lists the three lists are loaded from RecordVideoDao, filtered by project and
     * context; otherwise the caller's array is used as is.
     */
    public VideoWaitUploadAdapt(Context context, List<VideoModel>[] lists, Callback callback, String projectId,
                                String contextId, String contextType) {
        this.context = context;
        this.projectId = projectId;
        this.contextId = contextId;
        this.contextType = contextType;
        if (lists == null) {
            datasource = new RecordVideoDao(context)
                .select(null, projectId, contextId, contextType);
        } else {
            datasource = lists;
        }

        this.callback = callback;

        // The callback can fire before the constructor returns, so the caller must already be able
        // to handle notifyEmptyDatasource at that point.
        if (getCount() == 0) {
            if (callback != null) {
                callback.notifyEmptyDatasource();
            }
        }
    }

    @Override
    public int getCount() {
        if (datasource == null || datasource.length < 3) {
            return 0;
        }
        // Total rows are the sum of the three list sizes, e.g. 2 drafts, 1 failed and 3 uploading
        // give 6.
        return datasource[0].size() + datasource[1].size() + datasource[2].size();
    }

    @Override
    public Object getItem(int position) {
        if (datasource == null || datasource.length < 3) {
            return null;
        }
        return getVideomodel(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and stores a ViewHolder as its tag; a recycled row reuses
        // the holder found in that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_wait_item_layout, null);
            holder.videoImg = (ImageView)convertView.findViewById(R.id.video_img);
            holder.more = (ImageView)convertView.findViewById(R.id.more);
            holder.videoTitle = (TextView)convertView.findViewById(R.id.video_title);
            holder.reupload = (Button)convertView.findViewById(R.id.reupload);
            holder.createTime = (TextView)convertView.findViewById(R.id.create_time);
            holder.videoStatus = (TextView)convertView.findViewById(R.id.video_status);
            holder.videoContext = (TextView)convertView.findViewById(R.id.tv_video_context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final VideoModel video = getVideomodel(position);

        // The video URL tagged on the status view lets onProcess detect when this recycled view
        // has since been rebound to a different video.
        holder.videoStatus.setTag(video.getUrl());

        // Titles longer than 20 characters are cut, e.g. a 25-character title shows its first 20
        // characters followed by "...".
        holder.videoTitle.setText(video.getTitle().length() <= 20 ? video.getTitle()
            : video.getTitle().substring(0, 20) + "...");
        // The "From:" label reads course recording for context type BUTTON and to-do task for any
        // other non-empty type, and the label is hidden when the type is empty.
        holder.videoContext.setText("来自：" + (TextUtils.isEmpty(video.getContextType()) ? "" :
            video.getContextType().equals("BUTTON") ? "课程录制" : "待办任务"));
        holder.videoContext.setVisibility(TextUtils.isEmpty(video.getContextType()) ? (View.GONE) : (View.VISIBLE));
        // An image load failure is only printed, so the row still binds without a thumbnail.
        try {
            Glide.with(context).load(video.getUrl()).into(holder.videoImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the creation date as year.month.day; getCreateTime is compared numerically
        // elsewhere, so the formatter receives it as a number.
        holder.createTime.setText(new SimpleDateFormat("yyyy.MM.dd").format(video.getCreateTime()));

        // The list index is fixed when the row is bound and captured by the listeners below, so
        // later actions work on the list the video was in at bind time.
        final int index = getType(position);

        switch (index) {

            case DATASOURCE_TYPE_UPLOAD_FAILED:
                Drawable drawableFailed = convertView.getResources()
                    .getDrawable(R.drawable.video_upload_failed);
                holder.videoStatus.setCompoundDrawablesWithIntrinsicBounds(drawableFailed, null, null, null);
                holder.videoStatus.setText("上传失败");

                holder.more.setVisibility(View.VISIBLE);
                holder.reupload.setVisibility(View.VISIBLE);
                // Retrying a failed upload goes through the same file check as submitting a draft,
                // with its own label for tracking.
                holder.reupload.setOnClickListener((view) -> {
                        checkVideo(index, video, "重新上传");
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                );

                // The sheet's item positions follow the order of lis, so 0 renames and 1 deletes;
                // reordering the labels requires changing the checks in onclick too.
                holder.more.setOnClickListener((view) -> {
                        List<String> lis = new ArrayList<String>();
                        lis.add("重命名");
                        lis.add("删除");
                        new BottomDialog(context)
                            .setClick(new BottomDialog.ItemClick() {

                                @Override
                                public void onclick(int postion) {
                                    if (postion == 0) {
                                        updateVideo(video);
                                    } else if (1 == postion) {
                                        deleteVideo(index, video);
                                    }
                                }
                            })
                            .setDataSource(lis)
                            .IsaddCancelItem(true)
                            .show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                );
                break;
            // Draft rows offer rename, submit and delete, and they hide the retry button.
            case DATASOURCE_TYPE_DRAFT:
                Drawable drawable = convertView.getResources().getDrawable(R.drawable.video_draft);
                holder.videoStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                holder.videoStatus.setText("草稿");

                holder.more.setVisibility(View.VISIBLE);
                holder.reupload.setVisibility(View.GONE);
                // The item positions 0, 1 and 2 map to rename, submit and delete in the order the
                // labels are added.
                holder.more.setOnClickListener((view) -> {
                        List<String> list = new ArrayList<String>();
                        list.add("重命名");
                        list.add("提交");
                        list.add("删除");
                        new BottomDialog(context)
                            .setClick(new BottomDialog.ItemClick() {
                                @Override
                                public void onclick(int postion) {
                                    if (postion == 0) {
                                        updateVideo(video);
                                    } else if (1 == postion) {
                                        checkVideo(index, video, "草稿提交");
                                    } else if (2 == postion) {
                                        deleteVideo(index, video);
                                    }
                                }
                            })
                            .setDataSource(list)
                            .IsaddCancelItem(true)
                            .show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                );
                break;
            // Uploading rows have no actions; their status text comes from the live upload task
            // looked up by the video URL.
            case DATASOURCE_TYPE_UPLOADING:
                Drawable drawableUploading = convertView.getResources()
                    .getDrawable(R.drawable.video_uploading);
                holder.videoStatus.setCompoundDrawablesWithIntrinsicBounds(drawableUploading, null, null, null);
                holder.more.setVisibility(View.GONE);
                holder.reupload.setVisibility(View.GONE);
                final VideoUploadTask mVideoUploadTask = VideoUploadTasks.getInstance()
                    .getVideoUploadTask(video.getUrl());
                // With no running task the row is dropped and the list refreshed from inside
                // getView, which causes another layout pass.
                if (mVideoUploadTask == null) {
                    datasource[DATASOURCE_TYPE_UPLOADING].remove(video);
                    notifyDataSetChanged();
                } else {
                    // The task keeps the row's status view as its tag so its callbacks can write
                    // progress text into it.
                    mVideoUploadTask.setTag(holder.videoStatus);
                    ((TextView)mVideoUploadTask.getTag())
                        .setText("上传中...(" + mVideoUploadTask.getLoadind() + "%)");
                    // Clearing the task's callbacks first means only the listener from the latest
                    // bind stays on the task.
                    mVideoUploadTask.clearCallback();
                    mVideoUploadTask.addCallback(new VideoUploadTask.Callback1() {

                        @Override
                        public void sucess() {
                            datasource[DATASOURCE_TYPE_UPLOADING].remove(video);
                            notifyDataSetChanged();
                            if (getCount() == 0) {
                                if (callback != null) {
                                    callback.notifyEmptyDatasource();
                                }
                            }
                        }

                        @Override
                        public void onProcess(long progress, long length) {
                            // Only update the row if it is still bound to this task's video
                            if (mVideoUploadTask.getVideoModel().getUrl()
                                .equals(((TextView)mVideoUploadTask.getTag()).getTag())) {
                                ((TextView)mVideoUploadTask.getTag())
                                    .setText("上传中..." + "(" + (progress * 100) / length + "%)");

                                // On every progress tick on the matching row, the caller hears
                                // notifyUploadFailedNone whenever the failed list is empty.
                                if (callback != null) {
                                    if (datasource[1].size() == 0) {
                                        callback.notifyUploadFailedNone();
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure() {
                            // On failure the video moves to the failed list, which stays sorted
                            // newest first: the loop skips entries whose createTime is at least
                            // the video's, e.g. [90, 70, 50] with 60 becomes [90, 70, 60, 50].
                            datasource[DATASOURCE_TYPE_UPLOADING].remove(video);
                            // The contains check keeps a video from appearing twice if failure is
                            // reported again.
                            if (datasource[DATASOURCE_TYPE_UPLOAD_FAILED].contains(video) == false) {
                                int i = 0;
                                for (; i < datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size()
                                    && datasource[DATASOURCE_TYPE_UPLOAD_FAILED].get(i).getCreateTime() >= video
                                    .getCreateTime(); i++)
                                    ;
                                datasource[DATASOURCE_TYPE_UPLOAD_FAILED].add(i, video);
                            }
                            notifyDataSetChanged();
                            if (callback != null) {
                                callback.notifyUploadFailed();
                            }

                        }
                    });
                }
                break;
            default:
                break;
        }
        return convertView;

    }

    /**
     * Converts a flat position into an offset inside its list; with sizes 2, 1 and 3, position 4
     * is type 2 at offset 4 - 2 - 1 = 1. Positions at or past getCount return null.
     */
    public VideoModel getVideomodel(int position) {
        int type = getType(position);
        if (position < getCount()) {
            if (type == DATASOURCE_TYPE_DRAFT) {
                return datasource[type].get(position);
            } else if (DATASOURCE_TYPE_UPLOAD_FAILED == type) {
                return datasource[type].get(position - datasource[0].size());
            } else if (DATASOURCE_TYPE_UPLOADING == type) {
                return datasource[type]
                    .get(position - datasource[0].size() - datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size());
            }
        }
        return null;

    }

    /**
     * Picks the list by comparing the position with the running totals of the list sizes, and
     * returns -1 once the position passes all three.
     */
    public int getType(int position) {
        if (position >= 0 && position < datasource[0].size()) {
            return DATASOURCE_TYPE_DRAFT;
        } else if (position - datasource[0].size() < datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size()) {
            return 1;
        } else if (position - datasource[0].size() - datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size() < datasource[DATASOURCE_TYPE_UPLOADING]
            .size()) {
            return 2;
        }

        return -1;
    }

    /**
     * Asks for confirmation, then tracks the delete, removes the video through VideoUploadUtils,
     * drops it from the list given by index and refreshes. A canceled dialog changes nothing.
     */
    public void deleteVideo(int index, final VideoModel video) {
        XAlert.create(context)
            .setRightDeleteConfirmStyle("是否删除该视频", "", new XAlertCallback() {

                @Override
                public void onRightButtonClick(String... args) {
                    VideoRecorderTrack.clickDeleteVideo(video.getUrl(), video.getTitle());
                    VideoUploadUtils.deleteVideo(context, video.getUrl());
                    datasource[index].remove(video);
                    if (callback != null) {
                        // This runs after the removal, so deleting the last failed video reports
                        // that no failures remain.
                        if (datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size() == 0) {
                            callback.notifyUploadFailedNone();
                        }
                    }
                    if (getCount() <= 0 && callback != null) {
                        callback.notifyEmptyDatasource();
                    }
                    notifyDataSetChanged();
                    toast("已删除");
                }

                @Override
                public void onLeftButtonClick() {
                }
            }).setCancellable(true).show();
    }

    /**
     * Opens a rename dialog pre-filled with the current title. On submit the new title is set on
     * the model, saved by URL through RecordVideoDao and shown after a refresh.
     */
    public void updateVideo(final VideoModel video) {
        XAlert.create(context).setInputStyle("视频重命名", "", "请输入名称", video.getTitle(), true, 30, "取消", "提交",
            new XAlertCallback2() {
                @Override
                public void onRightButtonClick(String... args) {
                    video.setTitle(args[0]);
                    new RecordVideoDao(context).updateTitle(video.getUrl(), video.getTitle());
                    notifyDataSetChanged();
                }

                @Override
                public void onLeftButtonClick(String... args) {
                }
            }).show();
    }

    public interface Callback {
        void notifyEmptyDatasource();

        void notifyUploadFailedNone();

        void notifyUploadFailed();
    }

    /**
     * Runs VideoUtils.checkMp4 on the video file. If the check fails, a dialog warns that the
     * video looks abnormal and may fail review, and asks whether to submit anyway. Yes continues
     * to uploadVideo and No stops; both answers are tracked.
     */
    final void checkVideo(int index, final VideoModel video, String title) {
        String path = video.getUrl();
        if (VideoUtils.checkMp4(video.getUrl(), video.getTitle(), path, true) == false) {
            XAlert.create(context)
                .setPositiveStyle("提示",
                    "检测到视频存在异常，建议尝试重新启动软件或更换设备后进行录制。异常视频可能会导致审核失败，是否要继续提交？",
                    "否", "是", new XAlertCallback() {
                        @Override
                        public void onRightButtonClick(String... args) {
                            VideoRecorderTrack.click(video.getUrl(), video.getTitle(), "视频异常继续提交");
                            uploadVideo(index, video, title);

                        }

                        @Override
                        public void onLeftButtonClick() {
                            VideoRecorderTrack.click(video.getUrl(), video.getTitle(), "视频异常不继续提交");

                        }
                    })
                .show();
        } else {
            uploadVideo(index, video, title);
        }
    }

    /**
     * Shows a loading dialog that can't be canceled, then updates the model's status, source and
     * context before checking the network. Offline, the attempt is recorded and the method
     * returns. Online, it runs preCheckVideoUpload and then checkUploadVideo; only when both pass
     * does the upload start and the row move to the uploading list.
     */
    public void uploadVideo(final int index, final VideoModel video, final String title) {
        final XLoading xLoading = XLoading.create(context).setCancellable(false).show();
        VideoRecorderTrack.clickUpload(video.getUrl(), video.getTitle(), title);
        video.setStatus(3);
        video.setSource(projectId);
        if (!TextUtils.isEmpty(contextId)) {
            video.setContextId(contextId);
        }
        // A contextId from the adapter replaces the video's own only when it is non-empty; the
        // type is BUTTON without a context id and UFLOW with one.
        video.setContextType(TextUtils.isEmpty(video.getContextId()) ? "BUTTON" : "UFLOW");
        if (!NetworkUtil.isNetworkOnline(context)) {
            VideoRecorderTrack.upload_video(video.getUrl(), video.getTitle(), "failure", "网络无连接",
                video.getFileSize() / 1024);
            // Offline, only a draft is moved into the failed list, using the same newest-first
            // insertion as failure. A video that was already in the failed list stays there
            // unchanged.
            if (index == 0) {
                datasource[index].remove(video);
                int i = 0;
                for (; i < datasource[DATASOURCE_TYPE_UPLOAD_FAILED].size()
                    && datasource[DATASOURCE_TYPE_UPLOAD_FAILED].get(i).getCreateTime() >= video
                        .getCreateTime(); i++)
                    ;
                datasource[DATASOURCE_TYPE_UPLOAD_FAILED].add(i, video);
                notifyDataSetChanged();
                if (callback != null) {
                    callback.notifyUploadFailed();
                }
                // The status change is written to the database on a background thread, off the UI
                // thread.
                new Thread(() -> {
                    RecordVideoDao mRecordVideoDao = new RecordVideoDao(context);
                    mRecordVideoDao.updateStatus(video.getUrl(), 3);
                }).start();
            }
            // The loading dialog is dismissed on each exit path: offline return, check failure and
            // check success.
            if (xLoading != null && xLoading.isShowing()) {
                xLoading.dismiss();
            }
            return;
        }

        uploadCount = -1;
        if (datasource != null) {
            uploadCount = (datasource[DATASOURCE_TYPE_UPLOADING] == null ? -1 : datasource[DATASOURCE_TYPE_UPLOADING]
                .size());
        }
        VideoRequestUtils.preCheckVideoUpload(context, video, new VideoRequestUtils.CheckCallback<String>() {

            @Override
            public void checkSuccess(String o) {
                // The pre-check result is stored as the video's owner and saved by URL before the
                // second server check runs.
                video.setOwner(o);
                new RecordVideoDao(context).updateOwner(video.getUrl(), video.getOwner());
                VideoRequestUtils.checkUploadVideo(context, projectId, UserCenterUtil.getUserId(context), uploadCount,
                    new VideoRequestUtils.CheckUploadCallback() {

                        @Override
                        public void checkUploadSuccess() {
                            VideoUploadUtils.uploadVideo(context, new File(video.getUrl()), video, null);
                            // The video leaves the list it was bound from and joins the uploading
                            // list, which stays sorted oldest first, e.g. [10, 30] with 20 becomes
                            // [10, 20, 30]; equal times go after existing entries.
                            datasource[index].remove(video);
                            int i = 0;
                            for (; i < datasource[DATASOURCE_TYPE_UPLOADING].size()
                                && datasource[DATASOURCE_TYPE_UPLOADING].get(i)
                                    .getCreateTime() <= video.getCreateTime(); i++)
                                ;
                            datasource[DATASOURCE_TYPE_UPLOADING].add(i, video);
                            notifyDataSetChanged();
                            if (xLoading != null && xLoading.isShowing()) {
                                xLoading.dismiss();
                            }
                        }

                        @Override
                        public void checkUploadFail(String info) {
                            // A failed check keeps the video in its current list and only shows
                            // the server's message.
                            XToast.makeText(context, info).show();
                            if (xLoading != null && xLoading.isShowing()) {
                                xLoading.dismiss();
                            }
                        }
                    });
            }

            @Override
            public void checkFail(String info) {
                XToast.makeText(context, info).show();
                if (xLoading != null && xLoading.isShowing()) {
                    xLoading.dismiss();
                }
            }
        });

    }

    /**
     * String.format runs only when arguments are passed, so a plain message containing % is shown
     * unchanged.
     */
    private void toast(String string, Object... parm) {
        if (parm.length != 0) {
            string = String.format(Locale.US, string, parm);
        }
        XToast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches a row's child views as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView videoImg;
        ImageView more;
        TextView videoTitle;
        Button reupload;
        TextView createTime;
        TextView videoStatus;
        TextView videoContext;
    }
}
