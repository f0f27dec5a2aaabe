/*
 * Binds one case-history record to a timeline row. It fills in the visit status, four labelled
 * text lines and up to four media thumbnails (images first, then videos, then audio), a creator
 * line, and a delete menu behind the "more" icon. setRecord reads the isScreen flag stored by
 * setScreen to pick divider visibility, the date format and left margins, so the flag must be set
 * before binding. Thumbnail URLs come from getUrl, which prefers an existing local copy for
 * non-http paths; picturePreView resolves the whole image list the same way before opening the
 * image browser. Deleting runs through a bottom menu, a confirm alert and a network check, then
 * calls the delete request and, on success, posts a record-deleted event.
 */
package com.welveza.patient.record;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.model.record.CaseHistoryRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;
import com.welveza.imageloader.UriScheme;
import com.welveza.patient.track.MedChartDataAnalyzer;
import com.welveza.patient.views.MediaThumbnailView;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例记录ViewHolder
 */

public class RecordCaseHistoryViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {

    private TextView time;
    private TextView state;
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView creator;
    private ImageView more;
    private ViewGroup image_layout;
    private TextView total;
    private View view_line;
    private View view_line_tag;
    private View record_line;
    /**
     * Four thumbnail slots, always filled from index 0 in the order images, videos, audio; any
     * slots left over are cleared in setRecord.
     */
    private MediaThumbnailView[] imgs;
    private Context mContext;
    /**
     * Defaults to false, giving the narrow layout: connector lines shown, record line hidden,
     * month-day date and 32dp margins.
     */
    private boolean isScreen = false;
    public RecordCaseHistoryViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        time = (TextView) itemView.findViewById(R.id.time_tag);
        state = (TextView) itemView.findViewById(R.id.state);
        t1 = (TextView) itemView.findViewById(R.id.t1);//初步诊断
        t2 = (TextView)itemView.findViewById(R.id.t2);//患者自诉
        t3 = (TextView) itemView.findViewById(R.id.t3);
        t4 = (TextView) itemView.findViewById(R.id.t4);//既往史
        creator = (TextView) itemView.findViewById(R.id.creator);
        more = (ImageView) itemView.findViewById(R.id.more);
        image_layout = (ViewGroup) itemView.findViewById(R.id.image_layout);
        imgs = new MediaThumbnailView[4];
        imgs[0] = (MediaThumbnailView) itemView.findViewById(R.id.image_1);
        imgs[1] = (MediaThumbnailView) itemView.findViewById(R.id.image_2);
        imgs[2] = (MediaThumbnailView) itemView.findViewById(R.id.image_3);
        imgs[3] = (MediaThumbnailView) itemView.findViewById(R.id.image_4);
        total = (TextView) itemView.findViewById(R.id.total);//大于4张 显示总共多少张
        view_line = itemView.findViewById(R.id.view_line);
        view_line_tag = itemView.findViewById(R.id.view_line_tag);
        record_line = itemView.findViewById(R.id.record_line);
    }

    /**
     * Only stores the flag; nothing on screen changes until the next setRecord call.
     */
    @Override public void setScreen(boolean isScreen) {
        this.isScreen = isScreen;
    }

    /**
     * Rebinds every view on each call, because a RecyclerView reuses this holder for different
     * records and old text, thumbnails or listeners would otherwise remain.
     */
    @Override public void setRecord(final BasicRecord record) {
        view_line.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        view_line_tag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        record_line.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        // Screen mode shows the full year-month-day; otherwise only month and day are shown, using
        // the record's updated time.
        time.setText(isScreen ? TimeUtil.getTimeYMD(record.getUpdatedTimestamp())
                : TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));
        setLayoutParams();
        // Any BasicRecord that is not a CaseHistoryRecord fails this cast with a
        // ClassCastException.
        CaseHistoryRecord caseHistoryRecord = (CaseHistoryRecord) record;
        if (caseHistoryRecord.getSummary() != null) {
            final CaseHistorySummaryBean caseHistorySummaryBean = caseHistoryRecord.getSummary();
            state.setText(caseHistoryRecord.getSummary().getVisitStatus());
            // Each label is a format resource filled with the field's value, turned into text by
            // one of the getString overloads so that null becomes an empty string.
            t1.setText(t1.getContext().getResources().getString(R.string.p_patient_case_history_diagnosis, getString(caseHistorySummaryBean.getDiagnosis())));
            t2.setText(t2.getContext().getResources().getString(R.string.p_patient_case_history_selfReport, getString(caseHistorySummaryBean.getSelfReport())));
            t3.setText(t3.getContext().getResources().getString(R.string.p_patient_case_history_history, getString(caseHistorySummaryBean.getHistory())));
            t4.setText(t4.getContext().getResources().getString(R.string.p_patient_case_history_pastHistory, getString(caseHistorySummaryBean.getPastHistory())));
            final List<String> imageUrl = caseHistorySummaryBean.getImageUrl();
            final List<String> videoUrl = caseHistorySummaryBean.getVideoUrl();
            final List<String> audioUrl = caseHistorySummaryBean.getAudioUrl();
            // Running total of media items across all three lists; it also gives the first free
            // slot for the next media type.
            int counts = 0;
            if (imageUrl != null) {
                for (int i = 0; i < 4 && i < imageUrl.size(); i++) {
                    // Copies i into a local variable so the click lambda can capture it as the
                    // start position in the preview.
                    int index = i;
                    imgs[i].setImage(getUrl(imageUrl.get(i)));
                    imgs[i].setOnClickListener(v -> {
                        //预览图片
                        picturePreView(v.getContext(), imageUrl, index);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
                // Adds the full list size, not just the number shown, so counts can exceed 4. For
                // example, 6 images fill all four slots, make counts 6, skip the video and audio
                // blocks, and later show 共6张.
                counts += imageUrl.size();
            }
            // Videos continue in the slots after the images. With 2 images and 3 videos, videos go
            // into slots 2 and 3 and counts becomes 5.
            if (videoUrl != null && counts < 4) {
                for (int i = 0; i < 4 - counts && i < videoUrl.size(); i++) {
                    final String url = videoUrl.get(i);
                    imgs[i + counts].setVideo(getUrl(url));
                    imgs[i + counts].setOnClickListener(v -> {
                        //预览视频
                        Intent intent = new Intent(PackageUtil.getAppName(v.getContext())+ ".app.playVideo");
                        intent.putExtra("showMenu",false);
                        intent.putExtra("local_file_path", IOUtils.getLocalFilePath(mContext, url));
                        intent.putExtra("remote_file_url", GlideUrls.getImgRedirectUrl(mContext, url, "content.patient.file"));
                        v.getContext().startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
                counts += videoUrl.size();
            }
            if (audioUrl != null && counts < 4) {
                for (int i = 0; i < 4 - counts && i < audioUrl.size(); i++) {
                    final String url = audioUrl.get(i);
                    // Audio slots show only an audio marker with no thumbnail URL. Playback starts
                    // from the click handler below.
                    imgs[i + counts].setAudio();
                    imgs[i + counts].setOnClickListener(v -> {
                        //播放音频
                        Intent intent = new Intent(PackageUtil.getAppName(v.getContext()) + ".app.playAudio");
                        intent.putExtra("local_file_path",  IOUtils.getLocalFilePath(mContext, url));
                        intent.putExtra("remote_file_url", GlideUrls.getImgRedirectUrl(mContext, url, "content.patient.file"));
                        // The saved file name is built from the visit status and visit time. The
                        // record uid and container id go along so the player can relate the audio
                        // to this record.
                        intent.putExtra("local_file_name", caseHistorySummaryBean.getVisitStatus() + " " + caseHistorySummaryBean.getVisitTime());
                        intent.putExtra("audio_record", record.getRecordUid());
                        intent.putExtra("KEY_PATIENT_ID", record.getContainerId());
                        intent.putExtra("showMenu",false);
                        v.getContext().startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
                counts += audioUrl.size();
            }

            // With no media at all, the whole image strip and the total label are hidden.
            if (counts < 1) {
                image_layout.setVisibility(View.GONE);
                total.setVisibility(View.GONE);
            } else if (counts > 4) {
                total.setText("共" + counts + "张");
                image_layout.setVisibility(View.VISIBLE);
                total.setVisibility(View.VISIBLE);
            } else {
                image_layout.setVisibility(View.VISIBLE);
                total.setVisibility(View.GONE);
                // Clears each unused slot and replaces its click listener, so a reused row shows
                // no media or preview action from a previously bound record.
                for (int i = counts; i < 4; i++) {
                    imgs[i].setNull();
                    imgs[i].setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));
                }
            }
        } else {
            // Without a summary, the labels still show with empty values and the media strip is
            // hidden.
            state.setText("");
            t1.setText(t1.getContext().getResources().getString(R.string.p_patient_case_history_diagnosis, ""));
            t2.setText(t2.getContext().getResources().getString(R.string.p_patient_case_history_selfReport, ""));
            t3.setText(t3.getContext().getResources().getString(R.string.p_patient_case_history_history, ""));
            t4.setText(t4.getContext().getResources().getString(R.string.p_patient_case_history_pastHistory, ""));
            image_layout.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
        }

        // If author is null or formatting throws, creator is cleared.
        try {
            // The creator line always uses the full year-month-day date of creation, whatever the
            // isScreen setting.
            creator.setText(record.getAuthor().getFullName() + " " + TimeUtil.getTimeYMD(record.getCreatedTimestamp()) + " 创建");
        } catch (Exception e) {
            creator.setText("");
        }

        // The bottom menu has a single delete entry. The selected position is ignored, so any
        // selection opens the confirm alert.
        more.setOnClickListener(v -> {
            List<String> list = new ArrayList();
            list.add("删除");
            new BottomDialog(v.getContext()).setClick(position -> {
                XAlert.create(v.getContext()).setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                    @Override public void onLeftButtonClick() {

                    }

                    @Override public void onRightButtonClick(String... in) {
                        // Checks connectivity before sending the request. When offline, it warns
                        // the user, logs a failed delete to analytics and returns without calling
                        // the server.
                        if(!NetworkUtils.isNetworkConnected()) {
                            ToastWrapper.warn(R.string.patient_check_network_failed);
                            MedChartDataAnalyzer.trackNoteSave("病程", "删除", record.getContainerId()+"", "失败", "网络不畅,删除失败");
                            return;
                        }
                        // On success it posts a record-deleted event with the uid and shows a
                        // toast. On error it shows the exception message if it is not blank, or a
                        // generic failure string otherwise, and logs the failure in either case.
                        PatientContentTools.deleteRecord(itemView.getContext(), record.getContainerId()+"", record.getRecordUid()).subscribe(s -> {
                            PatientEventBus.notifyRecordOnlyDeleted(record.getRecordUid());
                            MedChartDataAnalyzer.trackNoteSave("病程", "删除", record.getContainerId()+"", "成功", "");
                            ToastWrapper.success("已删除");
                        }, e -> {
                            String error = e.getMessage();
                            if (StringUtils.isNotBlank(error)) {
                                XToast.makeWarn(v.getContext(), error);
                            } else {
                                ToastWrapper.warn(R.string.p_common_delete_failed);
                            }
                            MedChartDataAnalyzer.trackNoteSave("病程", "删除", record.getContainerId()+"", "失败", error);
                        });

                    }
                }).setCancellable(true).show();
            }).setDataSource(list).IsaddCancelItem(true).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Resolves a thumbnail URL. An empty input gives null, and an http-prefixed path goes through
     * the image redirect. Any other path becomes a file-scheme URI if the local file exists, or
     * else a redirect URL tagged "content.patient.file".
     */
    private String getUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            if (url.startsWith("http")) {
                return GlideUrls.getImgRedirectUrl(mContext, url);
            } else {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(mContext, url))) {
                    return UriScheme.Scheme.FILE.wrap((IOUtils.getLocalFilePath(mContext, url)));
                } else {
                    return GlideUrls.getImgRedirectUrl(mContext, url, "content.patient.file");
                }
            }
        }
    }

    /**
     * Sets a left margin of 20dp in screen mode or 32dp otherwise on seven views, all converted
     * with the time view's context. The margin is written straight into each view's existing
     * ConstraintLayout params.
     */
    private void setLayoutParams() {
        ((ConstraintLayout.LayoutParams)time.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(time.getContext(), 20) : ScreenUtil.dip2px(time.getContext(), 32);
        ((ConstraintLayout.LayoutParams)t1.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(time.getContext(), 20) : ScreenUtil.dip2px(time.getContext(), 32);
        ((ConstraintLayout.LayoutParams)t2.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(time.getContext(), 20) : ScreenUtil.dip2px(time.getContext(), 32);
        ((ConstraintLayout.LayoutParams)t3.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(time.getContext(), 20) : ScreenUtil.dip2px(time.getContext(), 32);
        ((ConstraintLayout.LayoutParams)t4.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(time.getContext(), 20) : ScreenUtil.dip2px(time.getContext(), 32);
        ((ConstraintLayout.LayoutParams)creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(time.getContext(), 20) : ScreenUtil.dip2px(time.getContext(), 32);
        ((ConstraintLayout.LayoutParams)image_layout.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(time.getContext(), 20) : ScreenUtil.dip2px(time.getContext(), 32);
    }

    /**
     * Builds the full preview list, not just the four shown, so index matches the tapped image.
     * Unlike getUrl, http-prefixed entries are passed on unchanged rather than redirected.
     */
    private void picturePreView(Context context, List<String> imageUrls, int index) {
        ArrayList<String> images = new ArrayList<>(imageUrls.size());
        for (int i = 0; i < imageUrls.size(); i++) {
            String image = imageUrls.get(i);
            if (!image.startsWith("http")) {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(context, image))) {
                    image = UriScheme.Scheme.FILE.wrap((IOUtils.getLocalFilePath(context, image)));
                } else {
                    image = GlideUrls.getImgRedirectUrl(mContext, image, "content.patient.file");
                }
            }
            images.add(image);
        }
        BrowseImageActivity.go(context, images, index, false);
    }


    /**
     * Joins the entries, each followed by a full-width semicolon. For example, ["a","b"] gives
     * "a；b；", and a null or empty list gives "".
     */
    private String getString(List<String> list) {
        if (list == null || list.size() < 1) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String text : list) {
                sb.append(text);
                sb.append("；");
            }
            return sb.toString();
        }

    }

    /**
     * Turns null into an empty string so the label format never shows "null".
     */
    private String getString(String text) {
        return text == null? "" : text;
    }
}
