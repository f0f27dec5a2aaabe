/*
 * Binds an SMS record into one row of a RecyclerView record list. The row shows the summary title,
 * a preview of the first message built from a template and its parameters, a hint when more
 * entries exist, and the creator line. setScreen picks between the timeline and plain-list
 * visibility and date format that setRecord applies. The more button opens a bottom sheet, then a
 * confirmation alert. Confirming deletes the record remotely, posts a deletion event and reports
 * the outcome to analytics tagged 短信记录.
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
import com.welveza.baseService.model.record.FollowupSmsRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.followup.shortMessage.model.FillBlankContent;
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
import com.obleren.xDesign.views.FillBlankView.FillBlankView;

import java.util.ArrayList;
import java.util.List;

public class RecordSmsViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {

    private FillBlankView t1;
    private TextView tvMore,  state, creator ,timeTag;
    private View recordLine;
    private boolean isScreen = false;
    /**
     * Fallback name returned by getName for an empty name. It is set only through setPatientName.
     */
    private String patientName;
    private ImageView more;
    private View viewLine;
    private View viewLineTag;

    public RecordSmsViewHolder(View view) {
        super(view);
        this.patientName = patientName;
        timeTag = view.findViewById(R.id.time_tag);
        state = view.findViewById(R.id.state);
        t1 = view.findViewById(R.id.t1);
        tvMore = view.findViewById(R.id.tv_more);
        creator = view.findViewById(R.id.creator);
        more = view.findViewById(R.id.more);
        viewLine = view.findViewById(R.id.view_line);
        viewLineTag = view.findViewById(R.id.view_line_tag);
        recordLine = view.findViewById(R.id.record_line);
        // The blank colour is an ARGB int: black at alpha 0xCC, about 80% opaque.
        t1.setBlankColor(0xcc000000);
    }

    /**
     * Supplies the fallback name that getName uses when it is given a null or empty name.
     */
    public void setPatientName(String patientName){
        this.patientName = patientName;
    }

    @Override
    public void setScreen(boolean isScreen){
        this.isScreen = isScreen;
    }

    @Override
    public void setRecord(BasicRecord basicRecord) {
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(basicRecord.getUpdatedTimestamp()) :
                TimeUtil.getTimeMMdd(basicRecord.getUpdatedTimestamp()));

        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);

        // This cast sits outside any try, so a record that is not a FollowupSmsRecord throws out
        // of setRecord before the creator line and listener are set.
        FollowupSmsRecord followupRecord = (FollowupSmsRecord) basicRecord;
        // Cleared before the guarded block so that a null summary or an exception inside it does
        // not leave a recycled row showing the previous record's text.
        state.setText("");
        t1.setText("");
        tvMore.setVisibility(View.GONE);
        try{
            if (followupRecord.getSummary() != null){
                FollowupSmsRecord.ContentSummaryBean contentSummaryBean = followupRecord.getSummary();
                state.setText(contentSummaryBean.getTitle());
                // Only the first preview entry is rendered. A null or empty preview list leaves
                // the message text blank.
                if (contentSummaryBean.getPreView() != null && contentSummaryBean.getPreView().size() > 0){
                    FollowupSmsRecord.Preview preview = contentSummaryBean.getPreView().get(0);
                    // FillBlankContent merges the template text with its parameters and returns
                    // the content plus the ranges that setData passes to FillBlankView with it.
                    FillBlankContent fillBlankContent = FillBlankContent.getFillBlankContent(
                            preview.getSmsTemplateContent(),preview.getSmsParams());
                    t1.setData(fillBlankContent.getContent(), fillBlankContent.getAnswerRanges());
                }else {
                    t1.setText("");
                }
                // This checks the value list, not the preview list. For example, two values show
                // the more hint, while one value or a null list hides it.
                tvMore.setVisibility(contentSummaryBean.getValue() != null && contentSummaryBean.getValue().size() > 1 ? View.VISIBLE : View.GONE);
            }
        }catch (Exception e){

        }

        // Creator line is built separately so that a missing author clears only this text and
        // leaves the summary fields above intact.
        try{
            // Format is "<author>于 <created date> 从发送记录中添加". A missing author clears the
            // text.
            creator.setText(basicRecord.getAuthor().getFullName()+"于 " + TimeUtil.getTimeYMD(basicRecord.getCreatedTimestamp())+" 从发送记录中添加");
        }catch (Exception ignore){
            creator.setText("");
        }

        // 更多
        more.setOnClickListener(v -> {
            List<String> list = new ArrayList<>();
            list.add("删除");
            BottomDialog bottomDialog = new BottomDialog(v.getContext()).setClick(position -> {

                XAlert xAlert = XAlert.create(v.getContext()).setRightDeleteConfirmStyle(
                        "确认删除该内容？",
                        "删除后，本地和云端将永久抹除该内容信息，无法找回。",
                        new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... args) {
                                // When offline, no request is sent. The user is warned, and
                                // analytics logs a failure with a fixed reason.
                                if (!NetworkUtils.isNetworkConnected()){
                                    ToastWrapper.warn(R.string.patient_check_network_failed);
                                    MedChartDataAnalyzer.trackNoteSave("短信记录","删除","" + basicRecord.getContainerId(),"失败","网络不畅,删除失败");
                                    return;
                                }
                                // On success, the deletion event carrying the uid is what updates
                                // other listeners. This holder does not remove its own row.
                                PatientContentTools.deleteRecord(itemView.getContext(),""+basicRecord.getContainerId(),basicRecord.getRecordUid())
                                        .subscribe(object -> {
                                                    PatientEventBus.notifyRecordOnlyDeleted(basicRecord.getRecordUid());
                                                    MedChartDataAnalyzer.trackNoteSave("短信记录","删除","" + basicRecord.getContainerId(),"成功","");
                                                    ToastWrapper.success("已删除");
                                                }, throwable -> {
                                                    // A non-blank error message is shown directly,
                                                    // otherwise the generic delete-failed string. The
                                                    // same message, possibly null, is sent to analytics.
                                                    String desc = throwable.getMessage();
                                                    if (StringUtils.isNotBlank(desc)) {
                                                        XToast.makeWarn(v.getContext(), desc);
                                                    } else {
                                                        ToastWrapper.warn(R.string.p_common_delete_failed);
                                                    }
                                                    MedChartDataAnalyzer.trackNoteSave("短信记录","删除","" + basicRecord.getContainerId(),"失败",desc);
                                                }

                                        );
                            }

                            @Override
                            public void onLeftButtonClick() {

                            }
                        }).setCancellable(true);
                xAlert.show();
            }).setDataSource(list).IsaddCancelItem(true);
            bottomDialog.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Returns the given name unless it is null or empty, in which case patientName is used. For
     * example, "" gives patientName and "Li" gives "Li".
     */
    private String getName(String name) {
        return TextUtils.isEmpty(name) ? patientName : name;
    }


}
