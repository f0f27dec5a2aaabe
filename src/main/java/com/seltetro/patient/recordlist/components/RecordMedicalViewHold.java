/*
 * Shows a medical-record row and lets the user delete it. setRecord fills the title from the
 * patient name and installs a click handler on the more button. That handler opens a bottom sheet
 * with one delete item, then a confirm alert, then checks the network before asking the server to
 * delete. On success it announces the deletion by container id, logs an analytics event and shows
 * a toast. On failure it logs and warns. setRecord expects an OriginMedicalRecord.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.OriginMedicalRecord;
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

public class RecordMedicalViewHold extends RecordViewHold {
    @BindView(R.id.image_1)
    ImageView image1;
    @BindView(R.id.main_title)
    TextView mainTitle;
    @BindView(R.id.more)
    ImageView more;

    public RecordMedicalViewHold(View view) {
        super(view);
    }

    public void setRecord(final BasicRecord record) {

        super.setRecord(record);
        // The cast and the summary-to-patient chain assume an OriginMedicalRecord whose summary
        // carries a patient.
        String name = ((OriginMedicalRecord) record).getSummary().getPatient().getName();
        // A blank name gives the generic title. Otherwise the name fills the format string, so a
        // name "Li" shows the "somebody's record" text with Li in its placeholder.
        mainTitle.setText(StringUtils.isBlank(name) ? XSLApplicationLike.getInstance().getString(R.string.common_medical_record) : String.format(XSLApplicationLike.getInstance().getString(R.string.common_medical_record_somebody), name));

        // The listener is replaced on every setRecord, so a reused holder always deletes the
        // record it was last given.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                List<String> list = new ArrayList<>();
                list.add("删除");
                BottomDialog dialog = new BottomDialog(v.getContext());
                // The clicked index is not checked; delete is the only data item in the list.
                dialog.setClick(new BottomDialog.ItemClick() {
                    @Override
                    public void onclick(int i) {
                        XAlert.create(v.getContext()).setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... texts) {

                                // Offline, the delete is logged as failed with its reason and no
                                // request is sent.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                    ContentUploader.trackNoteSave("病历", "删除", record.getContainerId() + "", "失败", "网络不畅,删除失败");
                                    return;
                                }

                                // The container id is turned into a string by concatenation, and
                                // that same string also keys the event and the analytics calls.
                                new RecordDataSource().deleteRecord(record.getContainerId() + "", record.getRecordUid())
                                        .compose(RxUtils.applySchedulers())
                                        .subscribe(object -> {
                                                    // The event carries only the container id; listeners
                                                    // decide what to refresh.
                                                    RecordEventBus.notifyRecordDeleted(record.getContainerId() + "");
                                                    ContentUploader.trackNoteSave("病历", "删除", record.getContainerId() + "", "成功", "");
                                                    ToastWrapper.success("已删除");
                                                }
                                                , e -> {
                                                    ContentUploader.trackNoteSave("病历", "删除", record.getContainerId() + "", "失败", "");
                                                    ToastWrapper.warn(R.string.common_delete_failed);
                                                });
                            }

                            // Cancelling the alert does nothing further.
                            @Override
                            public void onLeftButtonClick() {

                            }
                        }).setCancellable(true).show();
                    }
                }).setDataSource(list).IsaddCancelItem(true).show();
                // The click is reported to analytics after the sheet is shown, whatever the user
                // picks.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


}
