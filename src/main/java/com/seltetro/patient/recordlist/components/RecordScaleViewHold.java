/*
 * Shows a scale record's row and lets the user delete it. setRecord casts to ScaleRecord, writes
 * the summary title into the main text and the summary view URL into the subtitle, and installs a
 * more-button handler. That handler runs the same flow as other deletable rows: a one-item bottom
 * sheet, a confirm alert, a network check, then a server delete. Analytics events here use the
 * label 音频. Success posts a deletion event and a toast; failure logs and warns.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.ScaleRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordScaleViewHold extends RecordViewHold {
    @BindView(R.id.imageView2)
    ImageView imageView;
    @BindView(R.id.main_title)
    TextView mainTitle;
    @BindView(R.id.sub_title)
    TextView subTitle;
    @BindView(R.id.more)
    ImageView more;

    public RecordScaleViewHold(View view) {
        super(view);
    }

    public void setRecord(final BasicRecord record) {
        super.setRecord(record);
        // The cast throws for any record that is not a ScaleRecord.
        ScaleRecord scaleRecord = (ScaleRecord) record;
        mainTitle.setText(scaleRecord.getSummary().getTitle());
        // The subtitle shows the view URL string itself.
        subTitle.setText(scaleRecord.getSummary().getViewUrl());

        // Set on each setRecord, so a reused holder acts on its latest record.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                List<String> list = new ArrayList<>();
                list.add("删除");
                BottomDialog dialog = new BottomDialog(v.getContext());
                dialog.setClick(new BottomDialog.ItemClick() {
                    @Override
                    public void onclick(int i) {
                        XAlert.create(v.getContext())
                                .setRightDeleteConfirmStyle(
                                        "确认删除该内容？",
                                        "删除后，本地和云端将永久抹除该内容信息，无法找回。",
                                        new XAlertCallback() {
                                            @Override
                                            public void onRightButtonClick(String... texts) {

                                                // Without a network the request is never made. The
                                                // failure is logged with a reason and the alert
                                                // handler returns.
                                                if (!NetworkUtils.isNetworkConnected()) {
                                                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                                    ContentUploader.trackNoteSave("音频", "删除", record.getContainerId() + "", "失败", "网络不畅,删除失败");
                                                    return;
                                                }

                                                // Container id plus the empty string gives the
                                                // string id the data source and event bus use. The
                                                // record uid names the entry to remove.
                                                new RecordDataSource().deleteRecord(record.getContainerId() + "", record.getRecordUid())
                                                        .compose(RxUtils.applySchedulers())
                                                        .subscribe(object -> {
                                                                    // Notified before the success analytics call and the
                                                                    // toast.
                                                                    RecordEventBus.notifyRecordDeleted(record.getContainerId() + "");
                                                                    ContentUploader.trackNoteSave("音频", "删除", record.getContainerId() + "", "成功", "");
                                                                    ToastWrapper.success("已删除");
                                                                }
                                                                , e -> {
                                                                    // The error itself is not shown or logged; only a
                                                                    // generic failure is reported.
                                                                    ContentUploader.trackNoteSave("音频", "删除", record.getContainerId() + "", "失败", "");
                                                                    ToastWrapper.warn(R.string.common_delete_failed);
                                                                });
                                            }

                                            // The left button only dismisses the alert.
                                            @Override
                                            public void onLeftButtonClick() {

                                            }
                                        }).setCancellable(true).show();
                    }
                }).setDataSource(list).IsaddCancelItem(true).show();
                // Reports the more-button click itself, not the later delete choice.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
