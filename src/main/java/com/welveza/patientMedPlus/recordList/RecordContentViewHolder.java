/*
 * Binds one communication-content record into a timeline row of a RecyclerView list: a time tag, a
 * title with up to four preview lines, a creator line and an overflow button that deletes the
 * record. setScreen and setPatientName only store state that setRecord reads, so both must be
 * called before setRecord for the row to reflect them. setRecord lays out the row for one of two
 * modes, fills the text views from the record's summary, and wires the overflow button to a bottom
 * sheet, a confirmation alert and then an asynchronous delete through RecordDataSource. A
 * successful delete is announced on RecordEventBus, and every outcome of a confirmed delete is
 * reported through ContentUploader.trackNoteSave.
 */
package com.welveza.patientMedPlus.recordList;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.seltetro.patient.model.record.CommunicationContentRecord;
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

public class RecordContentViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {
    private TextView timeTag, state;
    private TextView t1, t2, t3, t4, creator, total;
    private View viewLine, viewLineTag, recordLine;
    private ImageView more;
    private String patientName;
    /**
     * Chooses between two layouts. True gives a year-month-day time tag, 20dp margins and the
     * record line. False gives a month-day tag, 32dp margins and the two timeline lines.
     */
    private boolean isScreen = false;
    private ViewGroup image_layout;
    private MediaThumbnailView[] images;


    public RecordContentViewHolder(View itemView) {
        super(itemView);
        this.patientName = patientName;
        timeTag = itemView.findViewById(R.id.time_tag);
        state = itemView.findViewById(R.id.state);
        t1 = itemView.findViewById(R.id.t1);
        t2 = itemView.findViewById(R.id.t2);
        t3 = itemView.findViewById(R.id.t3);
        t4 = itemView.findViewById(R.id.t4);
        creator = itemView.findViewById(R.id.creator);
        more = itemView.findViewById(R.id.more);
        image_layout = itemView.findViewById(com.welveza.followup.R.id.image_layout);
        images = new MediaThumbnailView[4];
        images[0] = itemView.findViewById(R.id.image_1);
        images[1] = itemView.findViewById(R.id.image_2);
        images[2] = itemView.findViewById(R.id.image_3);
        images[3] = itemView.findViewById(R.id.image_4);
        total = itemView.findViewById(R.id.total);

        // The image container starts hidden, and setRecord only adjusts its margin without
        // changing its visibility.
        image_layout.setVisibility(View.GONE);
        viewLine = itemView.findViewById(R.id.view_line);
        viewLineTag = itemView.findViewById(R.id.view_line_tag);
        recordLine = itemView.findViewById(R.id.record_line);
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @Override
    public void setScreen(boolean screen) {
        isScreen = screen;
    }

    public void setRecord(BasicRecord item) {
        // The updated timestamp drives the time tag and the created timestamp drives the creator
        // line.
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(item.getUpdatedTimestamp()) : TimeUtil.getTimeMMdd(item.getUpdatedTimestamp()));
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        setLayoutParams();
        // The cast sits outside both try blocks, so a BasicRecord of another subtype throws
        // ClassCastException to the caller.
        CommunicationContentRecord record = (CommunicationContentRecord) item;

        try {
            // When the summary is null, the title stays cleared. When it is null or its value list
            // is empty, t1 to t4 stay hidden.
            state.setText("");
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t3.setVisibility(View.GONE);
            t4.setVisibility(View.GONE);
            if (record.getSummary() != null) {
                CommunicationContentRecord.ContentSummaryBean summary = record.getSummary();
                state.setText(summary.getTitle());
                if (summary.getValue() != null && summary.getValue().size() > 0) {
                    // The row count follows the size of the value list. One entry gets t1 with up
                    // to three lines, two or three entries get one line each, and four or more
                    // show the first three entries plus an ellipsis row. For example, five values
                    // fill t1 to t3 from preview entries 0 to 2 and put "…" in t4.
                    if (summary.getValue().size() == 1) {
                        // Max lines is set in every branch because holders are recycled; otherwise
                        // t1 would keep three lines after showing a single entry.
                        t1.setMaxLines(3);
                        // Each row reads "name:description". getName substitutes patientName when
                        // the preview's full name is null or empty.
                        t1.setText(getName(summary.getPreView().get(0).getFullName()) + ":" + summary.getPreView().get(0).getDescription());
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.GONE);
                        t3.setVisibility(View.GONE);
                        t4.setVisibility(View.GONE);
                    } else if (summary.getValue().size() == 2) {
                        t1.setMaxLines(1);
                        t1.setText(getName(summary.getPreView().get(0).getFullName()) + ":" + summary.getPreView().get(0).getDescription());
                        t2.setText(getName(summary.getPreView().get(1).getFullName()) + ":" + summary.getPreView().get(1).getDescription());
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.VISIBLE);
                        t3.setVisibility(View.GONE);
                        t4.setVisibility(View.GONE);
                    } else if (summary.getValue().size() == 3) {
                        t1.setMaxLines(1);
                        t1.setText(getName(summary.getPreView().get(0).getFullName()) + ":" + summary.getPreView().get(0).getDescription());
                        t2.setText(getName(summary.getPreView().get(1).getFullName()) + ":" + summary.getPreView().get(1).getDescription());
                        t3.setText(getName(summary.getPreView().get(2).getFullName()) + ":" + summary.getPreView().get(2).getDescription());
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.VISIBLE);
                        t3.setVisibility(View.VISIBLE);
                        t4.setVisibility(View.GONE);
                    } else {
                        t1.setMaxLines(1);
                        t1.setText(getName(summary.getPreView().get(0).getFullName()) + ":" + summary.getPreView().get(0).getDescription());
                        t2.setText(getName(summary.getPreView().get(1).getFullName()) + ":" + summary.getPreView().get(1).getDescription());
                        t3.setText(getName(summary.getPreView().get(2).getFullName()) + ":" + summary.getPreView().get(2).getDescription());
                        t4.setText("…");
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.VISIBLE);
                        t3.setVisibility(View.VISIBLE);
                        t4.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while filling the rows, such as an index past the end of the preview
            // list, hides all four rows. A title already set above stays.
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t3.setVisibility(View.GONE);
            t4.setVisibility(View.GONE);
        }


        // A null author throws here. The exception is swallowed and the creator text is cleared.
        try {
            creator.setText(record.getAuthor().getFullName() + "于 " + TimeUtil.getTimeYMD(item.getCreatedTimestamp()) + " 从对话中添加");
        } catch (Exception e) {
            creator.setText("");

        }
        // The listener is replaced on every bind, so the lambdas capture the record currently
        // shown. The bottom sheet has a single delete entry plus a cancel item, so the clicked
        // position is not read, and picking the entry opens the confirmation alert.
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
                                // When offline, the user is warned and a failed delete is
                                // recorded, and the method returns before any request is made.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                    ContentUploader.trackNoteSave("病程", "删除", "" + item.getContainerId(), "失败", "网络不畅,删除失败");
                                    return;
                                }
                                // The container id is turned into a string by concatenation. The
                                // first subscribe callback handles success and the second handles
                                // failure.
                                new RecordDataSource().deleteRecord("" + item.getContainerId(), item.getRecordUid()).compose(RxUtils
                                        .applySchedulers()).subscribe(aBoolean -> {
                                    // Broadcasts the removed record's uid on RecordEventBus. This
                                    // holder does not change its own views after the delete.
                                    RecordEventBus.notifyRecordOnlyDeleted(item.getRecordUid());
                                    ContentUploader.trackNoteSave("病程", "删除", "" + item.getContainerId(), "成功", "");
                                    ToastWrapper.success("已删除");
                                }, throwable -> {
                                    // Shows the error message when it has non-blank text and a
                                    // generic failure string otherwise. The same message, possibly
                                    // null, is passed to the tracker.
                                    String errorMsg = throwable.getMessage();
                                    if (StringUtils.isNotBlank(errorMsg)) {
                                        XToast.makeWarn(v.getContext(), errorMsg);
                                    } else {
                                        ToastWrapper.warn(R.string.common_delete_failed);
                                    }
                                    ContentUploader.trackNoteSave("病程", "删除", "" + item.getContainerId(), "失败", errorMsg);
                                });
                            }
                        }).setCancellable(true).show();
            }).setDataSource(dataSource).IsaddCancelItem(true).show();
            // Reports the click to the analytics auto-track helper after the bottom sheet has been
            // shown.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Returns patientName for a null or empty name, so the fallback is only as good as the last
     * setPatientName call.
     */
    private String getName(String name) {
        return TextUtils.isEmpty(name) ? patientName : name;
    }

    /**
     * Sets the left margin of the time tag, the four text rows, the creator line and the image
     * container to 20dp in screen mode and 32dp otherwise, converting with ScreenUtil.dip2px. It
     * writes into the existing ConstraintLayout params, so each view's parent must be a
     * ConstraintLayout or the cast fails.
     */
    private void setLayoutParams() {
        ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) t1.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) t2.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) t3.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) t4.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) image_layout.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
    }

    /**
     * Joins the strings and ends each one with a full-width semicolon, including the last. ["a",
     * "b"] gives "a；b；", and a null or empty list gives an empty string.
     */
    private String getString(List<String> str) {
        if (str == null || str.size() < 1) return "";
        StringBuilder builder = new StringBuilder();
        for (String s : str) {
            builder.append(s);
            builder.append("；");
        }
        return builder.toString();
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private String getString(String str) {
        if (str == null) {
            return "";
        } else {
            return str;
        }
    }


}
