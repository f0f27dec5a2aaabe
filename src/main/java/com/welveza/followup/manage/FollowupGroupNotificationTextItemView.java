package com.welveza.followup.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.utils.DateUtil;
import com.welveza.followup.utils.MemoryStore;

/**
 * Static helpers that inflate and bind the row for a message with non-blank text and no images or
 * voice.
 */
public class FollowupGroupNotificationTextItemView {

    private static final String count = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_count);

    private static String names = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_names);

    /**
     * Listeners are set again on every bind, so a recycled row acts on the notification it
     * currently shows.
     */
    public static void setGroupNotification(Context context, FollowupGroupNotification notification, TextViewHolder viewHolder) {

        viewHolder.textItemTime.setText(DateUtil.formatDate(notification.getCreateTime(), "yyyy-MM-dd HH:mm"));
        viewHolder.textItemReceiverCount.setText(String.format(count, notification.getPatients().size()));
        // Needs at least one patient, because get(0) throws on an empty list. Only the first name
        // is shown.
        viewHolder.textItemReceivers.setText(String.format(names, notification.getPatients().get(0).getPatientName()));

        viewHolder.textItemContent.setText(notification.getContent().getContent());
        viewHolder.textItemNew.setOnClickListener(v -> {
            // The recipients are put into MemoryStore under this key before the next activity
            // starts.
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", FollowupGroupNotificationPatientInfo.getFollowupPatientInfo(notification.getPatients()));
            FollowupGroupNotificationActivity.go(context, notification.isSelectAll(), "群发通知页");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Stores the holder as the view tag, which getView reads back when the row is reused.
     */
    public static View init(Context context) {
        TextViewHolder viewHolder = new TextViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.fu_followup_group_notification_text_item, null);
        viewHolder.textItemTime = (TextView) convertView.findViewById(R.id.group_notification_text_item_time);
        viewHolder.textItemReceiverCount = (TextView) convertView.findViewById(R.id.group_notification_text_item_receiver_count);
        viewHolder.textItemReceivers = (TextView) convertView.findViewById(R.id.group_notification_text_item_receivers);
        viewHolder.textItemNew = (TextView) convertView.findViewById(R.id.group_notification_text_item_new);
        viewHolder.textItemContent = (TextView) convertView.findViewById(R.id.group_notification_text_item_content);
        convertView.setTag(viewHolder);
        return convertView;
    }

    static class TextViewHolder {

        public TextView textItemTime;

        public TextView textItemReceiverCount;

        public TextView textItemReceivers;

        public TextView textItemNew;

        public TextView textItemContent;

    }
}
