/*
 * Shows a template record row and lets the user delete it. setRecord loads the placeholder image
 * or clears it, sets the title, and colours and fills the subtitle from the summary's extension.
 * It then installs the same more-button delete flow as other rows: a bottom sheet, a confirm
 * alert, a network check and a server delete. On failure it prefers the server's error message
 * over the generic warning.
 */
package com.seltetro.patient.recordlist.components;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.TemplateRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordTemplateViewHold extends RecordViewHold {
    @BindView(R.id.image_1)
    ImageView image1;
    @BindView(R.id.main_title)
    TextView mainTitle;
    @BindView(R.id.sub_title)
    TextView subTitle;
    @BindView(R.id.more)
    ImageView more;

    public RecordTemplateViewHold(View view) {
        super(view);
    }

    public void setRecord(final BasicRecord record) {

        super.setRecord(record);
        // The cast throws for any record that is not a TemplateRecord.
        TemplateRecord templateRecord = (TemplateRecord) record;
        String placeholderImage = templateRecord.getSummary().getPlaceholderImage();
        // With a blank placeholder nothing is loaded, and image1 is cleared.
        if (!StringUtils.isBlank(placeholderImage)) {
            // The placeholder is passed through AppUrls.getRedirectUrl before loading, with 10 as
            // the rounding argument.
            XSLImageLoader.getInstance().displayRoundImage(AppUrls.getRedirectUrl(image1.getContext(), placeholderImage), image1, 10);
        } else {
            // Clearing matters in a recycled holder, where the previous row's image would
            // otherwise stay visible.
            image1.setImageDrawable(null);
        }
        mainTitle.setText(templateRecord.getSummary().getTitleX());

        // Color.parseColor throws IllegalArgumentException on a malformed colour string. The catch
        // then blanks the subtitle text, though any colour set earlier stays.
        try {
            TemplateRecord.Extension temp = templateRecord.getSummary().getExtension();
            // When the extension is null, the subtitle keeps whatever text and colour it had
            // before.
            if (temp != null) {
                // The colour is set before the text, so a bad colour leaves the text unset until
                // the catch clears it.
                subTitle.setTextColor(Color.parseColor(temp.getColor()));
                subTitle.setText(temp.getStatusStr());
            }
        } catch (Exception e) {
            e.printStackTrace();
            subTitle.setText("");
        }


        // Replaced on each setRecord, so a reused holder deletes its current record.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                List<String> list = new ArrayList<>();
                list.add("删除");
                BottomDialog dialog = new BottomDialog(v.getContext());
                dialog.setClick(new BottomDialog.ItemClick() {
                    @Override
                    public void onclick(int i) {
                        XAlert.create(v.getContext()).setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... texts) {

                                // Offline, the delete is logged as failed and no request is sent.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                    ContentUploader.trackNoteSave("病历", "删除", record.getContainerId() + "", "失败", "网络不畅,删除失败");
                                    return;
                                }

                                // The string container id also keys the deletion event and the
                                // analytics calls below.
                                new RecordDataSource().deleteRecord(record.getContainerId() + "", record.getRecordUid())
                                        .compose(RxUtils.applySchedulers())
                                        .subscribe(object -> {
                                                    RecordEventBus.notifyRecordDeleted(record.getContainerId() + "");
                                                    ContentUploader.trackNoteSave("病历", "删除", record.getContainerId() + "", "成功", "");
                                                    ToastWrapper.success("已删除");
                                                }
                                                , e -> {
                                                    // A non-blank error message is shown as it is, and
                                                    // in that branch no failure analytics event is sent.
                                                    // Only a blank message logs failure and shows the
                                                    // generic warning.
                                                    String errorMsg = e.getMessage();
                                                    if (StringUtils.isNotBlank(errorMsg)) {
                                                        XToast.makeWarn(v.getContext(), errorMsg);
                                                    } else {
                                                        ContentUploader.trackNoteSave("病历", "删除", record.getContainerId() + "", "失败", "");
                                                        ToastWrapper.warn(R.string.common_delete_failed);
                                                    }
                                                });
                            }

                            // Cancelling the alert only dismisses it.
                            @Override
                            public void onLeftButtonClick() {

                            }
                        }).setCancellable(true).show();
                    }

                }).setDataSource(list).IsaddCancelItem(true).show();
                // Logs the more-button click for analytics after the sheet opens.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
