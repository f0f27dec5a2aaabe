/*
 * Binds an order record into one row of a RecyclerView record list and offers a way to delete it.
 * The isScreen flag, set through setScreen and read by setRecord, picks one of two layouts. One is
 * a timeline with connector views, month-day time and a 32dp left margin. The other is a plain
 * list with a record divider, full year-month-day time and a 20dp margin. setRecord fills the
 * time, creator, icon, order number, title and status chip from the record's summary. It then
 * wires the more button to a bottom sheet, whose delete entry opens a confirmation alert that runs
 * the remote delete.
 */
package com.welveza.patient.record;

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

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.model.record.OrderRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;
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

/**
 * View lookups happen once in the constructor, so when a recycled row is bound again only its
 * content changes.
 */
public class RecordOrderViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder {
    private TextView timeTag;
    private ImageView image;
    private TextView cardTitle ,orderNum,creator,tvStatus;
    private RelativeLayout cardLayout;
    private View recordLine;
    /**
     * setRecord never resets this flag, so the value from the last setScreen call applies to every
     * later bind of this holder.
     */
    private boolean isScreen = false;
    private ImageView more;
    private View viewLine;
    private View viewLineTag;
    /**
     * Default text colours of the status chip, taken from the inflated layout before any bind
     * changes them, so each bind can restore them.
     */
    private ColorStateList statusTextColors;
    private Drawable statusBackground;

    public RecordOrderViewHolder(View view) {
        super(view);
        timeTag = view.findViewById(R.id.time_tag);
        creator = (TextView) view.findViewById(R.id.creator);
        cardLayout = view.findViewById(R.id.card_layout);
        image = view.findViewById(R.id.image);
        cardTitle = view.findViewById(R.id.card_title);
        orderNum = view.findViewById(R.id.order_num);
        tvStatus = view.findViewById(R.id.tv_status);
        // These must be read here, before the first bind, because setRecord later overwrites the
        // chip's colour and background with record-specific ones.
        statusTextColors = tvStatus.getTextColors();
        statusBackground = tvStatus.getBackground();
        image = view.findViewById(R.id.image);
        more = view.findViewById(R.id.more);
        viewLine = view.findViewById(R.id.view_line);
        viewLineTag = view.findViewById(R.id.view_line_tag);
        recordLine = view.findViewById(R.id.record_line);
    }

    @Override
    public void setScreen(boolean isScreen){
        this.isScreen = isScreen;
    }

    @Override
    public void setRecord(BasicRecord basicRecord) {
        // Screen mode shows only the record divider. Timeline mode shows the two connector views
        // instead.
        viewLine.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        viewLineTag.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        recordLine.setVisibility(isScreen ? View.VISIBLE : View.GONE);
        // Screen mode shows the full year-month-day of the last update. The timeline shows only
        // month and day.
        timeTag.setText(isScreen ? TimeUtil.getTimeYMD(basicRecord.getUpdatedTimestamp()) :
                TimeUtil.getTimeMMdd(basicRecord.getUpdatedTimestamp()));

        // Runs on every bind because the margin depends on isScreen, which can change between
        // binds of a recycled holder.
        setLayoutParams();

        try {
            // Format is "<author> <created date> 创建". If the author is missing, the exception is
            // swallowed and the creator text is cleared.
            creator.setText(basicRecord.getAuthor().getFullName() +" " + TimeUtil.getTimeYMD(basicRecord.getCreatedTimestamp())+" 创建");
        }catch (Exception ignore){
            creator.setText("");
        }

        try{
            // For a record that is not an OrderRecord, the cast throws and the catch below skips
            // the whole block. Icon, number, title and status then keep whatever the previous bind
            // set.
            OrderRecord orderRecord = (OrderRecord) basicRecord;
            // With a null summary, none of the card fields below are updated on this bind.
            if (orderRecord.getSummary() != null){
                // An icon is loaded only when its URL is non-empty. Otherwise the image view is
                // cleared.
                if (!TextUtils.isEmpty(orderRecord.getSummary().getIcon())){
                    GlideUrls.loadImage(image.getContext(), orderRecord.getSummary().getIcon())
                            .into(image);
                } else {
                    image.setImageDrawable(null);
                }
                // The number shown is the record's uid, not a field of the summary.
                orderNum.setText(orderRecord.getRecordUid());
                // A null or empty summary title falls back to the generic order title string
                // resource.
                if (TextUtils.isEmpty(orderRecord.getSummary().getTitle())){
                    cardTitle.setText(R.string.p_title_bar_title_order);
                }else {
                    cardTitle.setText(orderRecord.getSummary().getTitle());
                }
                // The status text is set before the colour is parsed. A null or malformed colour
                // makes Color.parseColor throw, and then the text keeps the default colour and background.
                tvStatus.setText(orderRecord.getSummary().getStatus());
                tvStatus.setTextColor(statusTextColors);
                tvStatus.setBackground(statusBackground);
                tvStatus.setTextColor(Color.parseColor(orderRecord.getSummary().getStatusColor()));
                // The chip background reuses the parsed status colour, passed through
                // ColorUtils.getAlphaColor with 15 so it is a translucent tint of the text colour.
                tvStatus.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(Color.parseColor(orderRecord.getSummary().getStatusColor()),15),100));
            }
        }catch (Exception e){

        }
        // The listener is replaced on each bind, so the lambda captures the record currently
        // shown, not one from an earlier bind.
        more.setOnClickListener(v -> {
            List<String> list = new ArrayList<>();
            list.add("删除");
            // The click callback ignores position. The sheet lists only the delete entry, and
            // IsaddCancelItem(true) adds a cancel item.
            BottomDialog bottomDialog = new BottomDialog(v.getContext()).setClick(position -> {

                XAlert xAlert = XAlert.create(v.getContext()).setRightDeleteConfirmStyle(
                        "确认删除该内容？",
                        "删除后，本地和云端将永久抹除该内容信息，无法找回。",
                        new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... args) {
                                // When offline, no request is sent. The user sees a network
                                // warning, and analytics records a failure with a fixed reason.
                                if (!NetworkUtils.isNetworkConnected()){
                                    ToastWrapper.warn(R.string.patient_check_network_failed);
                                    MedChartDataAnalyzer.trackNoteSave("服务订单","删除","" + basicRecord.getContainerId(),"失败","网络不畅,删除失败");
                                    return;
                                }
                                // The container id is turned into a String by concatenating it
                                // with "". The uid picks the record to delete inside that
                                // container.
                                PatientContentTools.deleteRecord(itemView.getContext(),""+basicRecord.getContainerId(),basicRecord.getRecordUid())
                                        .subscribe(object -> {
                                                    // The holder does not remove its own row. The
                                                    // deletion event carrying the uid is what lets
                                                    // listeners of PatientEventBus update the list.
                                                    PatientEventBus.notifyRecordOnlyDeleted(basicRecord.getRecordUid());
                                                    MedChartDataAnalyzer.trackNoteSave("服务订单","删除","" + basicRecord.getContainerId(),"成功","");
                                                    ToastWrapper.success("已删除");
                                                }, throwable -> {
                                                    // A non-blank server message is shown as is.
                                                    // Otherwise a generic delete-failed string is shown.
                                                    // The raw message, which may be null, also goes to
                                                    // analytics.
                                                    String desc = throwable.getMessage();
                                                    if (StringUtils.isNotBlank(desc)) {
                                                        XToast.makeWarn(v.getContext(), desc);
                                                    } else {
                                                        ToastWrapper.warn(R.string.p_common_delete_failed);
                                                    }
                                                    MedChartDataAnalyzer.trackNoteSave("服务订单","删除","" + basicRecord.getContainerId(),"失败",desc);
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
            // Reports this click to the Sensors Data auto-tracking helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Modifies the existing ConstraintLayout.LayoutParams objects in place, so the cast throws if
     * these views sit in another parent type. At density 2.0 the margin is 40px in screen mode and
     * 64px otherwise.
     */
    private void setLayoutParams() {
        ((ConstraintLayout.LayoutParams)timeTag.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(),20) : ScreenUtil.dip2px(timeTag.getContext(),32);
        ((ConstraintLayout.LayoutParams)creator.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(),20) : ScreenUtil.dip2px(timeTag.getContext(),32);
        ((ConstraintLayout.LayoutParams)cardLayout.getLayoutParams()).leftMargin = isScreen ? ScreenUtil.dip2px(timeTag.getContext(),20) : ScreenUtil.dip2px(timeTag.getContext(),32);
    }
}
