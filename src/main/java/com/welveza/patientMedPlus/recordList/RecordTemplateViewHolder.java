/*
 * Binds one template record into a list row and wires its delete action, following the same flow
 * as the order row. setScreen must precede setRecord, which reads isScreen for line visibility,
 * date format and margins. setRecord shows the summary's title, an optional coloured status label
 * from the summary extension and the author line. It then attaches a more-button handler that
 * confirms, deletes the record through RecordDataSource, posts success on RecordEventBus and
 * reports each outcome through trackNoteSave.
 */
package com.welveza.patientMedPlus.recordList;

import android.graphics.Color;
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
import com.seltetro.patient.model.record.TemplateRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordTemplateViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {

    private TextView timeTag, mainTitle, subTitle, creator;
    private ImageView more;
    private View viewLine, viewLineTag, recordLine;

    /**
     * False by default, so rows use the timeline layout until setScreen(true) is called.
     */
    private boolean isScreen = false;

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
    public void setRecord(BasicRecord record) {

        // isScreen picks which one is shown: the timeline connectors or the plain divider.
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(record.getUpdatedTimestamp())
                : TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));

        // Unlike the creator and status steps, this cast and the title lookup sit outside any try.
        // A record that is not a TemplateRecord, or one with a null summary, therefore throws out
        // of setRecord.
        TemplateRecord templateRecord = (TemplateRecord) record;
        mainTitle.setText(templateRecord.getSummary().getTitleX());

        // Margins are reset on every bind because a recycled holder may last have been bound in
        // the other mode.
        setLayoutParams();

        try {
            // A missing extension hides the status label, which becomes visible again only when a
            // later bind supplies one.
            TemplateRecord.Extension extension = templateRecord.getSummary().getExtension();
            if (null == extension) {
                subTitle.setVisibility(View.GONE);
            } else {
                // The colour is parsed before anything is set. A null or malformed colour string
                // therefore throws first, and the catch hides the label instead of showing the
                // previous record's text.
                int color = Color.parseColor(extension.getColor());
                subTitle.setTextColor(color);
                subTitle.setText(extension.getStatusStr());
                // The background tint is derived from the same parsed colour through
                // ColorUtils.getAlphaColor, so label text and tint always match.
                subTitle.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(color, 15), 100));
                subTitle.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            subTitle.setVisibility(View.GONE);
        }

        // If the author is missing or formatting throws, the creator text is cleared.
        try {
            creator.setText(record.getAuthor().getFullName() + " " + TimeUtil.getTimeYMD(record.getCreatedTimestamp()) + " 创建");
        } catch (Exception e) {
            creator.setText("");
        }

        // The listener is replaced on each bind so the lambda captures the record now shown, not
        // the one a recycled holder showed before.
        more.setOnClickListener(view -> {
            List<String> dataList = new ArrayList<>();
            dataList.add("删除");
            // The sheet lists a single delete item plus a cancel item, so the clicked position is
            // ignored.
            new BottomDialog(view.getContext()).setClick(position -> XAlert.create(view.getContext())
                    .setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                        }

                        @Override
                        public void onRightButtonClick(final String... args) {
                            // Offline deletes are refused before any request and still reported
                            // through trackNoteSave with a network reason.
                            if (!NetworkUtils.isNetworkConnected()) {
                                ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                ContentUploader.trackNoteSave("病历", "删除", record.getContainerId()+"", "失败", "网络不畅,删除失败");
                                return;
                            }
                            new RecordDataSource().deleteRecord(record.getContainerId() + "", record.getRecordUid())
                                    .compose(RxUtils.applySchedulers()).subscribe(result -> {
                                // On success the removal is announced by record UID on
                                // RecordEventBus; the row itself is not removed here.
                                RecordEventBus.notifyRecordOnlyDeleted(record.getRecordUid());
                                ContentUploader.trackNoteSave("病历", "删除", record.getContainerId()+"", "成功","");
                                ToastWrapper.success("已删除");
                            }, e -> {
                                // A non-blank message is shown as is, and a null or blank one
                                // falls back to the generic string. Unlike the order row, tracking
                                // here gets an empty reason.
                                String err = e.getMessage();
                                if (StringUtils.isNotBlank(err)) {
                                    XToast.makeWarn(view.getContext(), err);
                                } else {
                                    ToastWrapper.warn(R.string.common_delete_failed);
                                }
                                ContentUploader.trackNoteSave("病历", "删除", record.getContainerId()+"", "失败","");
                            });
                        }
                    }).setCancellable(true).show())
                    .setDataSource(dataList).IsaddCancelItem(true).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Applies a left margin of 20 in screen mode and 32 otherwise, via ScreenUtil.dip2px, to the
     * time tag, main title and creator line. Each must carry ConstraintLayout params or the cast
     * throws.
     */
    private void setLayoutParams() {

        ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) mainTitle.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);

    }
}
