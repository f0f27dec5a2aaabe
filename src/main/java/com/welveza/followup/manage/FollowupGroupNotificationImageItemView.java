package com.welveza.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.FollowupImageFullViewActivity;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.utils.DateUtil;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.MemoryStore;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

/**
 * Static helpers that inflate and bind the list row for a notification whose content is images
 * without text.
 */
public class FollowupGroupNotificationImageItemView {

    /**
     * These format strings are read once, when the class loads, from the application context.
     */
    private static String count = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_count);

    private static String names = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_names);

    private static XSLImageDisplayOptions imageOptions = new XSLImageDisplayOptions.Builder()
            .showImageOnLoading(R.drawable.add_placeholder)
            .showPlaceHolderImage(R.drawable.add_placeholder)
            .showImageOnFail(R.drawable.add_placeholder)
            .cacheInMemory(true)
            .build();

    /**
     * Listeners are set again on every bind, so a recycled row always acts on the notification it
     * currently shows.
     */
    public static void setGroupNotification(Context context, FollowupGroupNotification notification, ImageViewHolder viewHolder) {

        viewHolder.imageItemTime.setText(DateUtil.formatDate(notification.getCreateTime(), "yyyy-MM-dd HH:mm"));

        viewHolder.imageItemReceiverCount.setText(String.format(count, notification.getPatients().size()));
        // Needs at least one patient, since get(0) throws on an empty list. Only the first
        // recipient's name is shown.
        viewHolder.imageItemReceivers.setText(String.format(names, notification.getPatients().get(0).getPatientName()));


        // The IMAGE_ITEM rule guarantees at least one image, so get(0) is in range. Only the first
        // image is displayed and opened.
        XSLImageLoader.getInstance().displayImage(viewHolder.imageItemContent, ImageUtil.getImgRedirectUrl(context, notification.getContent().getImages().get(0))
                , imageOptions, null);

        viewHolder.imageItemContent.setOnClickListener(v -> {
            Intent intent = new Intent(context, FollowupImageFullViewActivity.class);
            intent.putExtra("IMAGE_PATH", notification.getContent().getImages().get(0));
            context.startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        viewHolder.imageItemNew.setOnClickListener(v -> {
            // The recipients are put into MemoryStore under this key before the next activity
            // starts.
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", FollowupGroupNotificationPatientInfo.getFollowupPatientInfo(notification.getPatients()));
            FollowupGroupNotificationActivity.go(context, notification.isSelectAll(), "群发通知页");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Inflates the row and stores its holder as the view tag, which getView reads back when the
     * row is reused.
     */
    public static View init(Context context) {
        ImageViewHolder viewHolder = new ImageViewHolder();

        View convertView = LayoutInflater.from(context).inflate(R.layout.fu_followup_group_notification_image_item, null);
        viewHolder.imageItemTime = (TextView) convertView.findViewById(R.id.group_notification_image_item_time);
        viewHolder.imageItemReceiverCount = (TextView) convertView.findViewById(R.id.group_notification_image_item_receiver_count);
        viewHolder.imageItemReceivers = (TextView) convertView.findViewById(R.id.group_notification_image_item_receivers);
        viewHolder.imageItemNew = (TextView) convertView.findViewById(R.id.group_notification_image_item_new);
        viewHolder.imageItemContent = (ImageView) convertView.findViewById(R.id.group_notification_image_item_content);

        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ImageViewHolder {

        public TextView imageItemTime;

        public TextView imageItemReceiverCount;

        public TextView imageItemReceivers;

        public TextView imageItemNew;

        public ImageView imageItemContent;

    }
}
