/*
 * Binds a call record row: the record's date, the call summary's title with up to three preview
 * lines, and a line naming who added it from the call log. Its more button opens a menu whose only
 * entry deletes the record after confirmation. The screen flag switches between the full date with
 * the record line and the month-day form with the timeline lines. Deletion checks the network
 * first, calls the delete service with the record's container id and uid, announces the removal on
 * PatientEventBus and logs each outcome through MedChartDataAnalyzer.trackNoteSave.
 */
package com.welveza.patient.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.model.record.FollowupCallRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.track.MedChartDataAnalyzer;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordCallViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {
    /**
     * Set through setScreen; it must be set before setRecord, which reads it.
     */
    private boolean isScreen = false;
    private String patientName;
    private TextView timeTag;
    private TextView state;
    private TextView t1;
    private TextView creator;
    private TextView tvMore;
    private ImageView more;
    private View viewLine;
    private View viewLineTag;
    private View recordLine;

    public RecordCallViewHolder(View itemView) {
        super(itemView);
        timeTag = itemView.findViewById(R.id.time_tag);
        state = itemView.findViewById(R.id.state);
        t1 = itemView.findViewById(R.id.t1);
        tvMore = itemView.findViewById(R.id.tv_more);
        creator = itemView.findViewById(R.id.creator);
        more = itemView.findViewById(R.id.more);
        viewLine = itemView.findViewById(R.id.view_line);
        viewLineTag = itemView.findViewById(R.id.view_line_tag);
        recordLine = itemView.findViewById(R.id.record_line);
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @Override
    public void setScreen(boolean isScreen) {
        this.isScreen = isScreen;
    }

    @Override
    public void setRecord(final BasicRecord record) {
        timeTag.setText(isScreen ?
                TimeUtil.getTimeYMD(record.getUpdatedTimestamp()) :
                TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);

        // The record must be a FollowupCallRecord; the cast sits outside the try blocks, so any
        // other type throws here.
        FollowupCallRecord followupCallRecord = (FollowupCallRecord) record;
        // When the summary or previews are absent, state, t1 and tvMore stay cleared, so a
        // recycled holder does not keep what it showed for its previous record.
        state.setText("");
        t1.setText("");
        tvMore.setVisibility(View.GONE);
        try {
            if (followupCallRecord.getSummary() != null) {
                FollowupCallRecord.ContentSummaryBean summary = followupCallRecord.getSummary();
                state.setText(summary.getTitle());
                if (summary.getPreView() != null && summary.getPreView().size() > 0) {
                    List<FollowupCallRecord.Preview> previews = summary.getPreView();
                    t1.setText("");
                    // At most three previews are shown, one per line; five previews give the first
                    // three joined by newlines.
                    for (int i = 0; i < previews.size() && i < 3; i++) {
                        FollowupCallRecord.Preview preview = previews.get(i);
                        t1.append(i == 0 ? preview.getContent() : ("\n" + preview.getContent()));
                    }
                    // The more label depends on the size of the summary's value list, not on the
                    // preview count, and shows only when that list has more than three entries.
                    tvMore.setVisibility(summary.getValue() != null && summary.getValue().size() > 3 ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
        }

        creator.setText("");
        try {
            // A missing author throws inside the try and leaves creator's text empty.
            creator.setText(record.getAuthor().getFullName() + "于 " + TimeUtil.getTimeYMD(record.getCreatedTimestamp()) + " 从拨打记录中添加");
        } catch (Exception e) {
        }

        more.setOnClickListener((view) -> {
            List<String> itemList = new ArrayList<>();
            itemList.add("删除");

            // The sheet lists only the delete entry, so any selection opens the confirmation
            // alert.
            new BottomDialog(view.getContext()).setClick((pos) -> {
                XAlert.create(view.getContext())
                        .setRightDeleteConfirmStyle("确认删除该内容？",
                                "删除后，本地和云端将永久抹除该内容信息，无法找回。",
                                new XAlertCallback() {
                                    @Override
                                    public void onRightButtonClick(String... extras) {
                                        // Offline deletion is refused before any request, and the
                                        // failure is still logged.
                                        if (!NetworkUtils.isNetworkConnected()) {
                                            ToastWrapper.warn(R.string.patient_check_network_failed);
                                            MedChartDataAnalyzer.trackNoteSave("电话记录", "删除", record.getContainerId() + "", "失败", "网络不畅,删除失败");
                                            return;
                                        }
                                        // This holder does not remove the row from the adapter
                                        // itself; the removal is announced through PatientEventBus
                                        // with the record uid.
                                        PatientContentTools.deleteRecord(itemView.getContext(), record.getContainerId() + "", record.getRecordUid())
                                                .subscribe((baseModel) -> {
                                                    PatientEventBus.notifyRecordOnlyDeleted(record.getRecordUid());
                                                    MedChartDataAnalyzer.trackNoteSave("电话记录", "删除", record.getContainerId() + "", "成功", "");
                                                    ToastWrapper.success("已删除");
                                                }, (throwable) -> {
                                                    // A non-blank error message from the service is
                                                    // shown as is; otherwise a generic delete-failed
                                                    // string is used, and the message is logged either
                                                    // way.
                                                    String message = throwable.getMessage();
                                                    if (StringUtils.isNotBlank(message)) {
                                                        XToast.makeWarn(view.getContext(), message);
                                                    } else {
                                                        ToastWrapper.warn(R.string.p_common_delete_failed);
                                                    }
                                                    MedChartDataAnalyzer.trackNoteSave("电话记录", "删除", record.getContainerId() + "", "失败", message);
                                                });
                                    }

                                    @Override
                                    public void onLeftButtonClick() {

                                    }
                                })
                        .setCancellable(true)
                        .show();
            }).setDataSource(itemList).IsaddCancelItem(true).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    private String getName(String fullName) {
        return TextUtils.isEmpty(fullName) ? patientName : fullName;
    }
}
