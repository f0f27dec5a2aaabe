/*
 * Shows a video record in a list row, with title, formatted duration and a rounded screenshot, and
 * lets the user delete it from the more button. setRecord lets RecordViewHold fill the time tag
 * first, then fills the views, using getDurationStr for an mm:ss text. The delete flow matches the
 * text holder: bottom sheet, confirm alert, network check, RecordDataSource request, then toast,
 * RecordEventBus notice and ContentUploader tracking with the video label.
 */
package com.seltetro.patient.recordlist.components;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.VideoRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class RecordVideoViewHold extends RecordViewHold {

    @BindView(R.id.video_image)
    ImageView videoImage;
    @BindView(R.id.main_title)
    TextView mainTitle;
    @BindView(R.id.sub_title)
    TextView timeLength;
    @BindView(R.id.more)
    ImageView more;


    public RecordVideoViewHold(View itemView) {
        super(itemView);
    }

    @Override
    public void setRecord(BasicRecord record) {
        super.setRecord(record);
        // The cast assumes only VideoRecord items reach this holder; any other BasicRecord throws
        // ClassCastException.
        VideoRecord videoRecord = (VideoRecord) record;
        mainTitle.setText(videoRecord.getSummary().getTitle());
        int duration = videoRecord.getSummary().getDuration();
        // The summary duration is formatted as mm:ss and put into the common_media_duration
        // string; a duration of 125 becomes 02:05.
        timeLength.setText(String.format(XSLApplicationLike.getInstance().getString(R.string.common_media_duration), getDurationStr(duration)));
        // These two log lines print the raw screenshot URL and its redirect form under the tag
        // screenshot; they do not change what is shown.
        Log.d("screenshot", "setRecord: "+videoRecord.getSummary().getScreenshotsUrl());
        Log.d("screenshot", "url: "+AppUrls.getRedirectUrl(mainTitle.getContext(), videoRecord.getSummary().getScreenshotsUrl()));
        String screenshotsUrl = videoRecord.getSummary().getScreenshotsUrl();
        // With no screenshot URL, the image view is cleared for this bind.
        if(!TextUtils.isEmpty(screenshotsUrl)) {
            // A local copy of the screenshot wins: if the file at IOUtils.getLocalFilePath exists
            // it is wrapped as a file URI, otherwise the remote URL goes through
            // AppUrls.getRedirectUrl.
            String url =  FileUtils.fileExists(IOUtils.getLocalFilePath(screenshotsUrl)) ? UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(screenshotsUrl)) : AppUrls.getRedirectUrl(videoImage.getContext(), screenshotsUrl);
            // The chosen URL goes through getRedirectUrl before the loader shows it with rounded
            // corners, radius argument 10.
            XSLImageLoader.getInstance().displayRoundImage(AppUrls.getRedirectUrl(videoImage.getContext(), url), videoImage, 10);
        } else {
            videoImage.setImageDrawable(null);
        }
        // Reset on every bind so a recycled row deletes the record it now shows.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> dataSource = new ArrayList<>();
                dataSource.add("删除");
                new BottomDialog(v.getContext()).setClick(new BottomDialog.ItemClick() {
                    @Override
                    public void onclick(int ppsition) {
                        XAlert.create(v.getContext()).setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... message) {
                                // Offline, nothing is sent; the failure is tracked with a reason
                                // text and the method returns.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                    ContentUploader.trackNoteSave("视频",
                                            "删除",  record.getContainerId()+"","失败","网络不畅,删除失败");
                                    return;
                                }
                                Observable<JSONObject> deleteResult = new RecordDataSource().deleteRecord(record.getContainerId()+"", record.getRecordUid()).compose(RxUtils.applySchedulers());
                                deleteResult.subscribe(new Action1<JSONObject>() {
                                    @Override
                                    public void call(JSONObject jsonObject) {
                                        // Success notifies RecordEventBus with the container id,
                                        // tracks success and toasts; errors reach the second
                                        // action, which tracks a failure without a reason.
                                        RecordEventBus.notifyRecordDeleted(record.getContainerId()+"");
                                        ContentUploader.trackNoteSave("视频",
                                                "删除",  record.getContainerId()+"","成功","");
                                        ToastWrapper.success("已删除");
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ContentUploader.trackNoteSave("视频",
                                                "删除",  record.getContainerId()+"","失败","");
                                        ToastWrapper.warn(R.string.common_delete_failed);
                                    }
                                });
                            }

                            @Override
                            public void onLeftButtonClick() {

                            }
                        }).setCancellable(true).show();
                    }
                }).setDataSource(dataSource).IsaddCancelItem(true).show();
                // The click is reported to Sensors analytics as soon as the sheet is shown.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Converts seconds to a zero-padded mm:ss text. Minutes are taken modulo 60, so hours drop
     * out: 3725 gives sec 5 and min 62 % 60 = 2, hence 02:05.
     */
    private String getDurationStr(int duration) {
        int sec = duration % 60;
        int min = (duration - sec) / 60 % 60;

        StringBuilder stringBuilder = new StringBuilder();
        // Each part gets a leading zero when it is 9 or less, so 7 minutes and 3 seconds give
        // 07:03.
        stringBuilder.append(min > 9 ? "" : "0").append(min).append(":");
        stringBuilder.append(sec > 9 ? "" + sec : ("0" + sec));
        stringBuilder.toString();

        return stringBuilder.toString();
    }
}
