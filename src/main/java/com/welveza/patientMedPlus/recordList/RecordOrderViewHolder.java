/*
 * Binds one order record into a list row and wires its delete action. setScreen must be called
 * before setRecord for the mode to take effect, because setRecord reads isScreen to pick line
 * visibility, date format and left margins. setRecord fills the author line, icon, order number,
 * title and a coloured status badge from the record's summary. It then attaches a handler to the
 * more button: a bottom sheet opens a confirmation alert, and when the network is up the record is
 * deleted through RecordDataSource, with success announced on RecordEventBus and every outcome
 * reported through ContentUploader.trackNoteSave.
 */
package com.welveza.patientMedPlus.recordList;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.OrderRecord;
import com.seltetro.patient.recordlist.RecordDataSource;
import com.seltetro.patient.recordlist.RecordEventBus;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordOrderViewHolder extends RecyclerView.ViewHolder implements
        RecordViewHolder {

    private TextView timeTag, creator;
    private RelativeLayout cardLayout;
    private ImageView more, image;
    private TextView cardTitle, orderNum;
    private View viewLine, viewLineTag, recordLine;
    private TextView tvStatus;
    private ColorStateList statusTextColors;
    private Drawable statusBackground;

    /**
     * Layout mode flag, false by default, so rows render in the timeline style until
     * setScreen(true) is called. It is read only inside setRecord and setLayoutParams, so a change
     * shows on the next bind.
     */
    private boolean isScreen = false;

    public RecordOrderViewHolder(View itemView) {
        super(itemView);

        timeTag = itemView.findViewById(R.id.time_tag);
        creator = itemView.findViewById(R.id.creator);
        cardLayout = itemView.findViewById(R.id.card_layout);
        image = itemView.findViewById(com.obleren.R.id.image);
        cardTitle = itemView.findViewById(R.id.card_title);
        orderNum = itemView.findViewById(R.id.order_num);
        tvStatus = itemView.findViewById(R.id.tv_status);
        // The layout's own text colours and background are saved once here so every bind can
        // restore them before applying a record's status colour. Without this, a recycled row
        // would carry the previous record's badge colour.
        statusTextColors = tvStatus.getTextColors();
        statusBackground = tvStatus.getBackground();
        image = itemView.findViewById(com.obleren.R.id.image);
        more = itemView.findViewById(R.id.more);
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

        // Screen mode swaps the timeline connectors (viewLine, viewLineTag) for the plain
        // recordLine divider, so exactly one style is visible after each bind.
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);

        // Both branches format the updated timestamp: screen mode uses getTimeYMD, the timeline
        // uses getTimeMMdd.
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(record.getUpdatedTimestamp())
                : TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));

        // Margins are recomputed on every bind because a recycled holder may last have been bound
        // in the other mode.
        setLayoutParams();

        // If the author is missing or formatting throws, the creator text is cleared.
        try {
            creator.setText(record.getAuthor().getFullName() + " " + TimeUtil.getTimeYMD(record.getCreatedTimestamp()) + " 创建");
        } catch (Exception e) {
            creator.setText("");
        }

        try {
            // The cast is inside the try, so a record that is not an OrderRecord, or any failure
            // below, is swallowed and the remaining order views are not updated on this bind.
            OrderRecord orderRecord = (OrderRecord) record;
            if (orderRecord.getSummary() != null) {
                // With no icon, image is cleared on this bind.
                if (!TextUtils.isEmpty(orderRecord.getSummary().getIcon()))
                    XSLGlideUrls.loadImage(image.getContext(), orderRecord.getSummary().getIcon()).into(image);
                else
                    image.setImageDrawable(null);
                // The order number shown is the record UID itself.
                orderNum.setText(orderRecord.getRecordUid());
                // TextUtils.isEmpty treats null and empty alike, so either falls back to the
                // generic order title string.
                if (TextUtils.isEmpty(orderRecord.getSummary().getTitle()))
                    cardTitle.setText(com.welveza.followup.R.string.title_bar_title_order);
                else
                    cardTitle.setText(orderRecord.getSummary().getTitle());
                tvStatus.setText(orderRecord.getSummary().getStatus());
                // parseColor throws on a null or malformed color string. The status then keeps the
                // default colour and background.
                tvStatus.setTextColor(statusTextColors);
                tvStatus.setBackground(statusBackground);
                tvStatus.setTextColor(Color.parseColor(orderRecord.getSummary().getStatusColor()));
                tvStatus.setBackground(XSLDrawableUtils.getDrawable(
                        ColorUtils.getAlphaColor(Color.parseColor(orderRecord.getSummary().getStatusColor()), 15), 100));
            }
        } catch (Exception e) {
        }

        // The listener is replaced on each bind so the lambda captures the record now shown, and a
        // recycled holder never deletes the record it showed before.
        more.setOnClickListener(view -> {
            List<String> dataList = new ArrayList<>();
            dataList.add("删除");
            // The sheet lists a single delete item plus a cancel item, so the clicked position is
            // ignored and selecting the item opens the confirmation alert.
            new BottomDialog(view.getContext()).setClick(position -> XAlert.create(view.getContext())
                    .setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                        }

                        @Override
                        public void onRightButtonClick(final String... args) {
                            // Deletion is refused offline before any request is built, and the
                            // failure is still reported through trackNoteSave with a network
                            // reason.
                            if (!NetworkUtils.isNetworkConnected()) {
                                ToastWrapper.warn(R.string.common_check_network_delete_failed);
                                ContentUploader.trackNoteSave("服务订单", "删除", record.getContainerId()+"", "失败", "网络不畅,删除失败");
                                return;
                            }
                            // The container ID becomes a string by concatenation with an empty
                            // string, and the request runs with RxUtils.applySchedulers composed
                            // in.
                            new RecordDataSource().deleteRecord(record.getContainerId() + "", record.getRecordUid())
                                    .compose(RxUtils.applySchedulers()).subscribe(result -> {
                                // Other parts of the app learn of the removal through
                                // RecordEventBus, keyed by record UID; this holder does not remove
                                // its own row.
                                RecordEventBus.notifyRecordOnlyDeleted(record.getRecordUid());
                                ContentUploader.trackNoteSave("服务订单", "删除", record.getContainerId()+"", "成功","");
                                ToastWrapper.success("已删除");
                            }, e -> {
                                // A non-blank error message is shown as is, while a null or blank
                                // one falls back to the generic delete-failed string. The same
                                // message, possibly null, goes to tracking.
                                String err = e.getMessage();
                                if (StringUtils.isNotBlank(err)) {
                                    XToast.makeWarn(view.getContext(), err);
                                } else {
                                    ToastWrapper.warn(R.string.common_delete_failed);
                                }
                                ContentUploader.trackNoteSave("服务订单", "删除", record.getContainerId()+"", "失败",err);
                            });
                        }
                    }).setCancellable(true).show())
                    .setDataSource(dataList).IsaddCancelItem(true).show();
            // Reports the click to Sensors Data analytics after the sheet is shown.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    /**
     * Applies the same left margin to the time tag, creator line and card: 20 when isScreen is
     * true and 32 otherwise, each passed through ScreenUtil.dip2px with the time tag's context.
     * The values are written into the existing ConstraintLayout.LayoutParams, so each of these
     * views must have ConstraintLayout params or the cast throws.
     */
    private void setLayoutParams() {

        ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
        ((ConstraintLayout.LayoutParams) cardLayout.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(), 20) : ScreenUtil.dip2px(timeTag.getContext(), 32);
    }
}
