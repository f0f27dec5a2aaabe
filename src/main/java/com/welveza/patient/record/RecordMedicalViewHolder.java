/*
 * Binds a general medical-record row. setRecord applies the screen or timeline layout chosen by
 * isScreen, shows a fixed title, writes the creator line, and wires the overflow button to a
 * delete flow. The flow opens a bottom sheet and then a confirmation alert, checks connectivity
 * and calls the delete service. On success it publishes the removed record uid on the event bus.
 * Each outcome is logged with the analytics tracker under this holder's own category label.
 * setScreen must run before setRecord because the flag is read only while binding.
 */
package com.welveza.patient.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.track.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordMedicalViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder{

    private TextView timeTag;
    private TextView mainTitle;
    private TextView subTitle;
    private ImageView more;
    private TextView creator;

    private View viewLine;
    private View viewLineTag;
    private View recordLine;

    private boolean isScreen = false;
    public RecordMedicalViewHolder(View view){
        super(view);

        timeTag = view.findViewById(R.id.time_tag);
        mainTitle = view.findViewById(R.id.main_title);
        subTitle = view.findViewById(R.id.sub_title);
        more = view.findViewById(R.id.more);
        creator = view.findViewById(R.id.creator);

        viewLine = view.findViewById(R.id.view_line);
        viewLineTag = view.findViewById(R.id.view_line_tag);
        recordLine = view.findViewById(R.id.record_line);
    }


    /**
     * Implements the interface method by storing the flag for the next setRecord call. It has no
     * effect on a row that is already bound.
     */
    @Override
    public void setScreen(boolean isScreen) {
        this.isScreen = isScreen;
    }

    @Override
    public void setRecord(BasicRecord record) {
        // The two timeline connector views and the record line are toggled in opposite directions,
        // so exactly one style shows for any flag value.
        viewLine.setVisibility(isScreen?View.GONE:View.VISIBLE);
        viewLineTag.setVisibility(isScreen?View.GONE:View.VISIBLE);
        recordLine.setVisibility(isScreen?View.VISIBLE:View.GONE);

        timeTag.setText(isScreen?TimeUtil.getTimeYMD(record.getUpdatedTimestamp()):TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));
        setLayoutParams();
        // The title is fixed for every record. subTitle is neither filled nor hidden here, so its
        // text and visibility come from the layout.
        mainTitle.setText("通用病历");

        // Any failure, such as a missing author, clears the creator line.
        try{
            StringBuilder creatorSb = new StringBuilder();
            creatorSb.append(record.getAuthor().getFullName());
            creatorSb.append(" ");
            creatorSb.append(TimeUtil.getTimeYMD(record.getCreatedTimestamp()));
            creatorSb.append(" 创建");
            creator.setText(creatorSb.toString());
        }catch (Exception e){
            creator.setText("");
        }

        /**--------删除--------**/
        more.setOnClickListener(v-> {
            // The sheet lists a single delete item. The click handler ignores its argument, so
            // choosing it always opens the confirmation alert.
            List<String> list = new ArrayList<>();
            list.add("删除");
            new BottomDialog(v.getContext()).setClick(click->{
                // setCancellable(true) allows dismissal without a choice. The left-button callback
                // below does nothing.
                XAlert.create(v.getContext())
                        .setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick(String... value) {
                                // When offline, the code warns, logs a failure with a fixed reason
                                // and returns before any request is made.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(R.string.patient_check_network_failed);
                                    MedChartDataAnalyzer.trackNoteSave("病历", "删除", "" + record.getContainerId(), "失败", "网络不畅,删除失败");
                                    return;
                                }
                                // The lambda captures the record from this bind. Re-binding
                                // replaces the listener, so a click always targets the row's
                                // current record. The container id becomes text through
                                // concatenation with an empty string.
                                PatientContentTools.deleteRecord(itemView.getContext(), "" + record.getContainerId(), record.getRecordUid()).subscribe(ret -> {
                                    // The deleted uid is published on the event bus before the
                                    // success is logged and the toast appears.
                                    PatientEventBus.notifyRecordOnlyDeleted(record.getRecordUid());
                                    MedChartDataAnalyzer.trackNoteSave("病历", "删除", "" + record.getContainerId(), "成功", "");
                                    ToastWrapper.success("已删除");
                                }, t -> {
                                    // A non-blank error message is shown as is, and otherwise a
                                    // generic failure string is shown. Here the tracker receives
                                    // an empty reason in both cases.
                                    String msg = t.getMessage();
                                    if (StringUtils.isNotBlank(msg)) {
                                        XToast.makeWarn(v.getContext(), msg);
                                    } else {
                                        ToastWrapper.warn(R.string.p_common_delete_failed);
                                    }
                                    MedChartDataAnalyzer.trackNoteSave("病历", "删除", "" + record.getContainerId(), "失败", "");
                                });
                            }
                        })
                        .setCancellable(true)
                        .show();
            })
                    .setDataSource(list)
                    .IsaddCancelItem(true)
                    .show();
        });




    }

    /**
     * Sets the left margin of the time tag, main title and creator to 20 dp in screen mode or 32
     * dp on the timeline, converted through ScreenUtil.dip2px with the time tag's context.
     */
    private void setLayoutParams(){
        ConstraintLayout.LayoutParams timeTagParam = ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams());
        timeTagParam.leftMargin = isScreen? ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams mainTitleParam = ((ConstraintLayout.LayoutParams) mainTitle.getLayoutParams());
        mainTitleParam.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams creatorParam = ((ConstraintLayout.LayoutParams) creator.getLayoutParams());
        creatorParam.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

    }
}
