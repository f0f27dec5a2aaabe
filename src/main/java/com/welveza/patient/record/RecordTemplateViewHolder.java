/*
 * Binds a template record into one row of a RecyclerView record list. The row has a main title, an
 * optional coloured status chip and a creator line, and offers deletion. setScreen stores the
 * layout mode. setRecord then applies the matching connector visibility, date format and 20dp or
 * 32dp left margins before filling content. The more button opens a bottom sheet and a
 * confirmation alert. Confirming runs the remote delete, posts a deletion event and reports to
 * analytics tagged 病历.
 */
package com.welveza.patient.record;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.model.record.TemplateRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.track.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordTemplateViewHolder extends RecyclerView.ViewHolder implements
    RecordViewHolder {

    private TextView timeTag;
    private TextView mainTitle;
    private TextView subTitle;
    private TextView creator;
    private View recordLine;
    /**
     * setRecord reads this flag but never resets it, so the layout mode persists from the last
     * setScreen call.
     */
    private boolean isScreen = false;
    private ImageView more;
    private View viewLine;
    private View viewLineTag;

    public RecordTemplateViewHolder(View itemView) {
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
    public void setScreen(boolean isScreen) {
        this.isScreen = isScreen;
    }

    @Override
    public void setRecord(BasicRecord basicRecord) {
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        // The time shown is the update timestamp. Screen mode uses year-month-day and the timeline
        // uses month-day.
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(basicRecord.getUpdatedTimestamp()) : TimeUtil.getTimeMMdd(basicRecord.getUpdatedTimestamp()));
        // The cast and the summary access below are outside any try. A record of another type or a
        // null summary throws here, before margins, chip and creator are set.
        TemplateRecord templateRecord = (TemplateRecord) basicRecord;
        mainTitle.setText(templateRecord.getSummary().getTitleX());

        // Applied on every bind because the margin depends on the current isScreen value.
        setLayoutParams();

        // The chip is visible only when an extension exists and its colour parses. A missing
        // extension, or any exception such as a null or malformed colour, hides it.
        try {
            TemplateRecord.Extension extension = templateRecord.getSummary().getExtension();
            if (extension != null){
                // The colour is parsed before the text is set, so a bad colour skips setText. That
                // is harmless because the catch then hides the chip.
                subTitle.setTextColor(Color.parseColor(extension.getColor()));
                subTitle.setText(extension.getStatusStr());
                // Background is the same status colour passed through ColorUtils.getAlphaColor
                // with 15, giving a translucent tint behind the text.
                subTitle.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(Color.parseColor(extension.getColor()),15),100));
                subTitle.setVisibility(View.VISIBLE);
            }else {
                subTitle.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // The failure is printed and the chip hidden, so a bad status colour never stops the
            // rest of the bind.
            e.printStackTrace();
            subTitle.setVisibility(View.GONE);
        }

        // A missing author throws inside this try and only clears the creator text.
        try{
            // Format is "<author> <created date> 创建". A missing author clears the text.
            creator.setText(basicRecord.getAuthor().getFullName() +" " + TimeUtil.getTimeYMD(basicRecord.getCreatedTimestamp())+" 创建");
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
                                // When offline, no request is sent. A network warning is shown,
                                // and analytics logs a failure with a fixed reason.
                                if (!NetworkUtils.isNetworkConnected()){
                                    ToastWrapper.warn(R.string.patient_check_network_failed);
                                    MedChartDataAnalyzer.trackNoteSave("病历","删除","" + basicRecord.getContainerId(),"失败","网络不畅,删除失败");
                                    return;
                                }
                                // The numeric container id becomes a String through concatenation
                                // with "". The uid identifies the record within that container.
                                PatientContentTools.deleteRecord(itemView.getContext(),""+basicRecord.getContainerId(),basicRecord.getRecordUid())
                                        .subscribe(object -> {
                                                    // The row is not removed here. List updates depend
                                                    // on listeners of the deletion event that carries
                                                    // the uid.
                                                    PatientEventBus.notifyRecordOnlyDeleted(basicRecord.getRecordUid());
                                                    MedChartDataAnalyzer.trackNoteSave("病历","删除","" + basicRecord.getContainerId(),"成功","");
                                                    ToastWrapper.success("已删除");
                                                }, throwable -> {
                                                    // The server message is shown when it is not blank,
                                                    // otherwise the generic delete-failed text. This
                                                    // branch sends an empty reason to analytics, not the
                                                    // message.
                                                    String desc = throwable.getMessage();
                                                    if (StringUtils.isNotBlank(desc)) {
                                                        XToast.makeWarn(v.getContext(), desc);
                                                    } else {
                                                        ToastWrapper.warn(R.string.p_common_delete_failed);
                                                    }
                                                    MedChartDataAnalyzer.trackNoteSave("病历","删除","" + basicRecord.getContainerId(),"失败","");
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
     * Shifts time, main title and creator by the same margin, for example 20dp in screen mode,
     * which is 60px at density 3.0. The casts require ConstraintLayout parents.
     */
    private void setLayoutParams() {
        ((ConstraintLayout.LayoutParams)timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(),20) : ScreenUtil.dip2px(timeTag.getContext(),32);
        ((ConstraintLayout.LayoutParams)mainTitle.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(),20) : ScreenUtil.dip2px(timeTag.getContext(),32);
        ((ConstraintLayout.LayoutParams)creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(),20) : ScreenUtil.dip2px(timeTag.getContext(),32);
    }


}
