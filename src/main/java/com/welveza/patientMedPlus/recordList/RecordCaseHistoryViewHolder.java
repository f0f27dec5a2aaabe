/*
 * Binds one case-history record into a list row. The row shows the visit status, four labelled
 * summary lines, up to four media thumbnails and an author line. setRecord reads the flag last
 * passed to setScreen (false by default), so the flag should be set before binding; it switches
 * the divider lines, the date format and the left margins. Thumbnails are filled in order: images,
 * then videos, then audio. Tapping one opens the image browser or the video or audio player,
 * handing over a local path and a redirect URL. The more button leads through a bottom dialog and
 * a confirm alert to a network delete, followed by an event-bus notice, analytics tracking and a
 * toast.
 */
package com.welveza.patientMedPlus.recordList;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.CaseHistoryRecord;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.audio.PlayAudioActivity;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.seltetro.patient.recordlist.video.PlayVideoActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.UriScheme;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordCaseHistoryViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {
    private TextView timeTag, state, diagnosisView, selfReportView, historyView, pastHistoryView, creator, total;
    private ImageView more;
    private ViewGroup image_layout;
    private View viewLine;
    private View viewLineTag;
    /**
     * Exactly four thumbnail slots; setRecord never fills more than four, whatever the media
     * counts.
     */
    private MediaThumbnailView[] images;
    private View recordLine;
    /**
     * Set by setScreen and read on every bind, so a recycled holder keeps the last mode it was
     * given.
     */
    private boolean isScreen = false;

    public RecordCaseHistoryViewHolder(View itemView) {
        super(itemView);
        timeTag = itemView.findViewById(R.id.time_tag);
        state = itemView.findViewById(R.id.state);
        diagnosisView = itemView.findViewById(R.id.t1);
        selfReportView = itemView.findViewById(R.id.t2);
        historyView = itemView.findViewById(R.id.t3);
        pastHistoryView = itemView.findViewById(R.id.t4);
        creator = itemView.findViewById(R.id.creator);
        more = itemView.findViewById(R.id.more);
        image_layout = itemView.findViewById(com.welveza.followup.R.id.image_layout);
        images = new MediaThumbnailView[4];
        images[0] = itemView.findViewById(R.id.image_1);
        images[1] = itemView.findViewById(R.id.image_2);
        images[2] = itemView.findViewById(R.id.image_3);
        images[3] = itemView.findViewById(R.id.image_4);
        total = itemView.findViewById(R.id.total);
        viewLine = itemView.findViewById(R.id.view_line);
        viewLineTag = itemView.findViewById(R.id.view_line_tag);
        recordLine = itemView.findViewById(R.id.record_line);
    }

    @Override
    public void setScreen(boolean screen) {
        isScreen = screen;
    }

    @Override
    public void setRecord(final BasicRecord record) {
        // Screen mode hides the timeline line and tag and shows the record line instead; normal
        // mode does the reverse.
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        // Screen mode shows the full year-month-day of the update time; normal mode shows only
        // month and day.
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(record.getUpdatedTimestamp()) : TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));
        setLayoutParams();
        // The cast requires the caller to pass a CaseHistoryRecord; any other BasicRecord subtype
        // throws ClassCastException here.
        CaseHistoryRecord recordAdapter = (CaseHistoryRecord) record;
        if (recordAdapter.getSummary() != null) {
            CaseHistorySummaryBean caseHistorySummaryBean = recordAdapter.getSummary();
            state.setText(recordAdapter.getSummary().getVisitStatus());
            // Each label is a format string filled with the field text; a null field becomes ""
            // through the getString overloads, so the label prefix still shows.
            diagnosisView.setText(diagnosisView.getContext().getResources().getString(R.string.patient_case_history_diagnosis, getString(caseHistorySummaryBean.getDiagnosis())));
            selfReportView.setText(selfReportView.getContext().getResources().getString(R.string.patient_case_history_selfReport, getString(caseHistorySummaryBean.getSelfReport())));
            historyView.setText(historyView.getContext().getResources().getString(R.string.patient_case_history_history, getString(caseHistorySummaryBean.getHistory())));
            pastHistoryView.setText(pastHistoryView.getContext().getResources().getString(R.string.patient_case_history_pastHistory, getString(caseHistorySummaryBean.getPastHistory())));
            final List<String> file = caseHistorySummaryBean.getImageUrl();
            List<String> videoUrl = caseHistorySummaryBean.getVideoUrl();
            List<String> audioUrl = caseHistorySummaryBean.getAudioUrl();
            // Running count of media taken so far; it picks the next free slot and later decides
            // between hiding the area, padding empty slots or showing a total.
            int index = 0;
            if (file != null) {
                // Images take slots 0 upward, but index grows by the full list size, so six images
                // fill all four slots and leave index at 6.
                for (int i = 0; i < 4 && i < file.size(); i++) {
                    final int positionPic = i;
                    String picUrl = file.get(positionPic);
                    images[i].setImage(getUrl(images[i].getContext(), picUrl));
                    // positionPic is captured per iteration, so each slot opens the preview at its
                    // own image; the preview receives the whole list, not only the four shown.
                    images[positionPic].setOnClickListener(v -> {
                        picturePreView(v.getContext(), file, positionPic);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
                index = index + file.size();
            }
            if (videoUrl != null && index < 4) {
                // Videos start at slot index and stop at the last slot; for example, 2 images and
                // 3 videos put videos in slots 2 and 3, and index becomes 5.
                for (int i = 0; i < 4 - index && i < videoUrl.size(); i++) {
                    final String str = videoUrl.get(i);
                    images[i + index].setVideo(getUrl(images[i + index].getContext(), str));
                    images[i + index].setOnClickListener(v -> {
                        Intent intent = new Intent(v.getContext(), PlayVideoActivity.class);
                        intent.putExtra("showMenu", false);
                        // The player is given both the local path and a redirect URL for the same
                        // name, so it can use whichever is available.
                        intent.putExtra("local_file_path", IOUtils.getLocalFilePath(str));
                        intent.putExtra("remote_file_url", AppUrls.getRedirectUrl(v.getContext(), str, "content.casehistory.file"));
                        v.getContext().startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
                index = index + videoUrl.size();
            }
            if (audioUrl != null && index < 4) {
                for (int i = 0; i < 4 - index && i < audioUrl.size(); i++) {
                    final String str = audioUrl.get(i);
                    // Audio slots show only an audio marker and no thumbnail URL; this block runs
                    // only while fewer than four slots are taken.
                    images[i + index].setAudio();
                    images[i + index].setOnClickListener(v -> {
                        Intent intent = new Intent(v.getContext(), PlayAudioActivity.class);
                        intent.putExtra("local_file_path", IOUtils.getLocalFilePath(str));
                        intent.putExtra("remote_file_url", AppUrls.getRedirectUrl(v.getContext(), str, "content.casehistory.file"));
                        // The player's file name is built from visit status and visit time joined
                        // by a space; null parts become the text "null".
                        intent.putExtra("local_file_name", caseHistorySummaryBean.getVisitStatus() + " " + caseHistorySummaryBean.getVisitTime());
                        intent.putExtra("audio_record", record.getRecordUid());
                        intent.putExtra("KEY_PATIENT_ID", record.getContainerId());
                        intent.putExtra("showMenu", false);
                        v.getContext().startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
                index = index + audioUrl.size();
            }

            // No media hides the whole area and the total. More than four shows a count label, for
            // example 5 after 2 images and 3 videos. Otherwise the unused slots are padded.
            if (index < 1) {
                image_layout.setVisibility(View.GONE);
                total.setVisibility(View.GONE);
            } else if (index > 4) {
                total.setText("共" + index + "张");
                image_layout.setVisibility(View.VISIBLE);
                total.setVisibility(View.VISIBLE);
            } else {
                image_layout.setVisibility(View.VISIBLE);
                total.setVisibility(View.GONE);
                // With 1 image, slots 1 to 3 are cleared and given a listener that only tracks the
                // click, replacing any listener left from an earlier bind of this recycled holder.
                for (int i = index; i < 4; i++) {
                    images[i].setNull();
                    images[i].setOnClickListener(v -> {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
            }
        } else {
            // Without a summary, every field is reset because the holder may be reused; the labels
            // keep their prefix with an empty argument, and the media area is hidden.
            state.setText("");
            diagnosisView.setText(diagnosisView.getContext().getResources().getString(R.string.patient_case_history_diagnosis, ""));
            selfReportView.setText(selfReportView.getContext().getResources().getString(R.string.patient_case_history_selfReport, ""));
            historyView.setText(historyView.getContext().getResources().getString(R.string.patient_case_history_history, ""));
            pastHistoryView.setText(pastHistoryView.getContext().getResources().getString(R.string.patient_case_history_pastHistory, ""));
            image_layout.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
        }
        // Any exception while building the author line clears the creator text instead
        // of failing the bind.
        try {
            creator.setText(record.getAuthor().getFullName() + " " + TimeUtil.getTimeYMD(record.getCreatedTimestamp()) + " 创建");
        } catch (Exception e) {
            creator.setText("");
        }
        // The listener captures this bind's record, so a delete always targets the record shown
        // when the button was tapped.
        more.setOnClickListener(view -> {
            List list = new ArrayList<>();
            list.add("删除");
            // The dialog has a single delete entry, so the click position is ignored and any
            // selection goes straight to the confirm alert.
            new BottomDialog(view.getContext()).setClick(position -> {
                XAlert.create(view.getContext())
                        .setRightDeleteConfirmStyle("确认删除该内容？"
                                , "删除后，本地和云端将永久抹除该内容信息，无法找回。",
                                new XAlertCallback() {

                                    // The cancel side of the alert does nothing here.
                                    @Override
                                    public void onLeftButtonClick() {

                                    }

                                    @Override
                                    public void onRightButtonClick(String... strings) {
                                        // Connectivity is checked first; when offline, no request
                                        // is sent and only the warning and a failure event are
                                        // produced.
                                        if (NetworkUtils.isNetworkConnected()) {
                                            {

                                                RecordDataSource dataSource = new RecordDataSource();
                                                // The container id is turned into a String by
                                                // concatenating it with ""; the request runs on the
                                                // threads chosen by RxUtils.applySchedulers.
                                                dataSource.deleteRecord("" + record.getContainerId(), record.getRecordUid())
                                                        .compose(RxUtils.applySchedulers())
                                                        .subscribe(o -> {
                                                            // On success, other screens learn of the removal
                                                            // through the event bus by record uid, then a
                                                            // success event is tracked and a toast is shown.
                                                            RecordEventBus.notifyRecordOnlyDeleted(record.getRecordUid());
                                                            ContentUploader.trackNoteSave("病程", "删除", record.getContainerId() + "", "成功", "");
                                                            ToastWrapper.success("已删除");
                                                        }, throwable -> {
                                                            // A non-blank error message is shown as it is;
                                                            // otherwise the generic delete-failed string is
                                                            // shown. The raw message, possibly null, is tracked
                                                            // either way.
                                                            String message = throwable.getMessage();
                                                            if(StringUtils.isNotBlank(message)){
                                                                XToast.makeWarn(view.getContext(),message);
                                                            }else{
                                                                ToastWrapper.warn(R.string.common_delete_failed);
                                                            }
                                                            ContentUploader.trackNoteSave("病程", "删除", record.getContainerId() + "", "失败",message);
                                                        });
                                            }
                                        } else {

                                            // The failure event records a fixed network-failure
                                            // reason rather than an exception message.
                                            ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                            ContentUploader.trackNoteSave("病程", "删除", record.getContainerId() + "", "失败", "网络不畅,删除失败");
                                        }
                                    }
                                })
                        .setCancellable(true).show();
            })
                    .setDataSource(list)
                    .IsaddCancelItem(true)
                    .show();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Resolves a stored media name to something loadable: empty or null gives null, and a name
     * starting with "http" is returned unchanged.
     */
    private String getUrl(Context context, String file) {

        if (TextUtils.isEmpty(file)) {
            return null;
        }
        // A relative name becomes a file-scheme URI when the file exists at its local path;
        // otherwise it becomes the redirect URL under the case-history file key.
        if (!file.startsWith("http")) {
            if (FileUtils.fileExists(IOUtils.getLocalFilePath(file))) {
                file = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(file));
            } else {
                file = AppUrls.getRedirectUrl(context, file, "content.casehistory.file");
            }
        }
        return file;
    }

    /**
     * Each left margin is 20dp in screen mode and 32dp otherwise, converted to pixels; the casts
     * require every view to sit directly in a ConstraintLayout.
     */
    private void setLayoutParams() {
        ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) diagnosisView.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) selfReportView.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) historyView.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) pastHistoryView.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) image_layout.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
    }

    /**
     * Builds a fresh resolved list so the browser can page through every image and open at the
     * tapped position.
     */
    private void picturePreView(Context context, List<String> images, int position) {
        ArrayList<String> images1 = new ArrayList<>(images.size());
        for (int i = 0; i < images.size(); i++) {
            String image = images.get(i);
            // Uses the same rule as getUrl, except that empty names are not handled: an empty name
            // is neither http nor an existing file, so it is looked up as a redirect URL.
            if (!image.startsWith("http")) {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(image))) {
                    image = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(image));
                } else {
                    image = AppUrls.getRedirectUrl(context, image, "content.casehistory.file");
                }
            }
            images1.add(image);
        }
        BrowseImageActivity.go(context, images1, position, false);
    }

    /**
     * Joins the items, putting a full-width semicolon after each one, including the last; for
     * example, ["a","b"] gives "a；b；", and null or empty gives "".
     */
    private String getString(List<String> s) {
        if (s == null || s.size() < 1) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String str : s) {
            builder.append(str);
            builder.append("；");
        }
        return builder.toString();
    }

    /**
     * Turns null into "" so that the format never prints the word null.
     */
    private String getString(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }
}
