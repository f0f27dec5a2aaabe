/*
 * Binds a medical-record entry into a timeline row with a fixed title, a creator line and an
 * overflow button that deletes the record. setScreen stores the display mode that setRecord reads
 * for the time-tag format, the visible lines and the left margins, so it has to run before
 * setRecord. The delete path goes through a bottom sheet, a confirmation alert and a network
 * check, then an asynchronous RecordDataSource.deleteRecord call whose success is broadcast on
 * RecordEventBus. Offline, success and error outcomes are each reported through
 * ContentUploader.trackNoteSave under this holder's own category label.
 */
package com.welveza.patientMedPlus.recordList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordMedicalViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {
    private TextView timeTag, mainTitle, subTitle, creator;
    private View viewLine, viewLineTag, recordLine;
    private ImageView more;
    private boolean isScreen = false;

    public RecordMedicalViewHolder(View itemView) {
        super(itemView);
        timeTag = itemView.findViewById(R.id.time_tag);
        mainTitle = itemView.findViewById(R.id.main_title);
        subTitle = itemView.findViewById(R.id.sub_title);
        more = itemView.findViewById(R.id.more);
        creator = itemView.findViewById(R.id.creator);

        viewLine = itemView.findViewById(R.id.view_line);
        viewLineTag = itemView.findViewById(R.id.view_line_tag);
        recordLine = itemView.findViewById(R.id.record_line);

    }

    @Override
    public void setScreen(boolean screen) {
        isScreen = screen;
    }

    /**
     * Accepts any BasicRecord subtype since no cast is made. The title is a fixed string rather
     * than data from the record.
     */
    public void setRecord(BasicRecord item) {
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(item.getUpdatedTimestamp()) : TimeUtil.getTimeMMdd(item.getUpdatedTimestamp()));
        setLayoutParams();
        mainTitle.setText("通用病历");
        try {
            // If the author is null, the exception is swallowed and creator is cleared.
            creator.setText(item.getAuthor().getFullName() + " " + TimeUtil.getTimeYMD(item.getCreatedTimestamp()) + " 创建");
        } catch (Exception e) {
            creator.setText("");
        }
        // The listener is reset on each bind, so its lambdas capture the current item. The bottom
        // sheet lists one delete entry plus cancel, so the clicked position is ignored.
        more.setOnClickListener(v -> {
            List<String> dataSource = new ArrayList<>();
            dataSource.add("删除");
            new BottomDialog(v.getContext()).setClick(position -> {
                XAlert.create(v.getContext()).setRightDeleteConfirmStyle(
                        "确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                            // Cancelling the alert does nothing and is not tracked.
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick(String... args) {
                                // With no connection, the user is warned and a failed delete is
                                // tracked, and the method returns before any request is made.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                    ContentUploader.trackNoteSave("病历", "删除", "" + item.getContainerId(), "失败", "网络不畅,删除失败");
                                    return;
                                }
                                // The container id is converted to a string by concatenation. The
                                // two subscribe callbacks handle success and failure.
                                new RecordDataSource().deleteRecord("" + item.getContainerId(), item.getRecordUid()).compose(RxUtils
                                        .applySchedulers()).subscribe(aBoolean -> {
                                    // Broadcasts the deleted uid, and the row's own views are left
                                    // as they are.
                                    RecordEventBus.notifyRecordOnlyDeleted(item.getRecordUid());
                                    ContentUploader.trackNoteSave("病历", "删除", "" + item.getContainerId(), "成功", "");
                                    ToastWrapper.success("已删除");
                                }, throwable -> {
                                    // A non-blank error message is shown directly; otherwise a
                                    // generic failure string resource is shown.
                                    String errorMsg = throwable.getMessage();
                                    if (StringUtils.isNotBlank(errorMsg)) {
                                        XToast.makeWarn(v.getContext(), errorMsg);
                                    } else {
                                        ToastWrapper.warn(R.string.common_delete_failed);
                                    }
                                    // Unlike the offline branch, this failure is tracked with an
                                    // empty reason, so the error message is not recorded.
                                    ContentUploader.trackNoteSave("病历", "删除", "" + item.getContainerId(), "失败", "");
                                });
                            }
                        }).setCancellable(true).show();
            }).setDataSource(dataSource).IsaddCancelItem(true).show();
            // Click tracking runs after the bottom sheet has been shown.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Sets a 20dp left margin in screen mode and 32dp otherwise on the time tag, title and creator
     * line. The casts require each view's parent to be a ConstraintLayout.
     */
    private void setLayoutParams() {
        ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) mainTitle.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
    }
}
