/*
 * Shows a text record in a list row and lets the user delete it from the row's more button.
 * setRecord lets RecordViewHold fill the time tag, shows the summary, then wires the button. A tap
 * opens a bottom sheet, then a confirm alert. Confirming checks the network, sends the delete
 * through RecordDataSource and reports the outcome by toast, RecordEventBus and ContentUploader
 * tracking.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.TextRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.R;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class RecordTextViewHold extends RecordViewHold {
    @BindView(R.id.content)
    TextView content;
    @BindView(com.drarorel.dossier.R.id.more)
    ImageView more;


    public RecordTextViewHold(View itemView) {
        super(itemView);
    }

    @Override
    public void setRecord(BasicRecord record) {
        super.setRecord(record);
        // The cast assumes only TextRecord items are bound to this holder; any other BasicRecord
        // throws ClassCastException here.
        TextRecord textRecord = (TextRecord) record;
        content.setText(textRecord.getSummary());
        // Each bind replaces the listener, so a recycled row deletes the record it now shows
        // rather than an earlier one.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> dataSource = new ArrayList<>();
                dataSource.add("删除");
                new BottomDialog(v.getContext()).setClick(new BottomDialog.ItemClick() {
                    @Override
                    public void onclick(int ppsition) {
                        // The alert can be dismissed because setCancellable(true) is set on it,
                        // and only the right button starts the delete.
                        XAlert.create(v.getContext()).setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... message) {
                                // Offline, no request is sent: a warning shows, the failure is
                                // tracked with a reason text, and the method returns.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(com.drarorel.dossier.R.string.common_check_network_delete_failed);
                                    ContentUploader.trackNoteSave("文本",
                                            "删除",  record.getContainerId()+"","失败","网络不畅,删除失败");
                                    return;
                                }
                                // deleteRecord takes the container id as a String, hence the
                                // concatenation, plus the record uid; RxUtils.applySchedulers is
                                // composed in before subscribing.
                                Observable<JSONObject> deleteResult = new RecordDataSource().deleteRecord(record.getContainerId()+"", record.getRecordUid()).compose(RxUtils.applySchedulers());
                                deleteResult.subscribe(new Action1<JSONObject>() {
                                    @Override
                                    public void call(JSONObject jsonObject) {
                                        // RecordEventBus is told which container changed before
                                        // the success is tracked and shown as a toast.
                                        RecordEventBus.notifyRecordDeleted(record.getContainerId()+"");
                                        ContentUploader.trackNoteSave("文本",
                                                "删除",  record.getContainerId()+"","成功","");
                                        ToastWrapper.success("已删除");
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Request errors are tracked as failures with an empty
                                        // reason, unlike the offline case, and a generic
                                        // delete-failed warning is shown.
                                        ContentUploader.trackNoteSave("文本",
                                                "删除",  record.getContainerId()+"","失败","");
                                        ToastWrapper.warn(com.drarorel.dossier.R.string.common_delete_failed);
                                    }
                                });
                            }

                            @Override
                            public void onLeftButtonClick() {

                            }
                        }).setCancellable(true).show();
                    }
                }).setDataSource(dataSource).IsaddCancelItem(true).show();
                // The click is reported to Sensors analytics right after the sheet is shown,
                // whether or not a delete follows.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


}
